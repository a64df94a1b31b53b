/*
 * Holds per-transaction cryptographic state for card emulation: DES and triple-DES CBC ciphers,
 * RSA ciphers, a SHA-1 digest, a session key and two challenge buffers. initSession derives a new
 * session key and processes data in place through the DesMacEngine. consumeLuk loads a limited-use
 * key into challenge16, marks it consumed and checks the transaction counter against its limit.
 * The constructor must run with a non-null engine before initSession is used.
 */
package com.hb.hce.trade;

import android.annotation.SuppressLint;

import com.hb.hce.trade.bean.LukModel;
import com.hb.hce.trade.bean.PBOCData;
import com.hb.hce.util.pbocutil.ByteArrayUtil;
import com.hb.hce.util.pbocutil.DesMacEngine;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TradeSession {

    /**
     * Static, so every construction replaces the cipher shared by all sessions.
     */
    public static Cipher desCipher;//DES/CBC/NoPadding
    public static Cipher desedeCipher;//DESede/CBC/NoPadding
    public Cipher rsaCipher;//加密方式RSA/ECB/NOPADDING
    public Cipher rsaCipherAlt;
    public MessageDigest sha1Digest;


    public Key sessionKey;
    public byte[] challenge8;
    public byte[] challenge16;


    public DesMacEngine pbocConfig;


    @SuppressLint("TrulyRandom")
    public TradeSession(DesMacEngine engine) {
        // A null engine leaves pbocConfig null, and initSession then cannot run.
        if (engine != null) {
            this.pbocConfig = engine;
        }


        this.challenge8 = BufferUtil.newByteArray((short) 8, (byte) 2);//当前挑战值(8数组)
        this.challenge16 = BufferUtil.newByteArray((short) 16, (byte) 2);//当前挑战值(16数组)

        // A placeholder key that initSession replaces.
        this.sessionKey = new SecretKeySpec(new byte[24], "DESede");

        try {
            desCipher = Cipher.getInstance("DES/CBC/NoPadding");
            desedeCipher = Cipher.getInstance("DESede/CBC/NoPadding");

            this.rsaCipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            this.rsaCipherAlt = Cipher.getInstance("RSA/ECB/NOPADDING");

            this.sha1Digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ignored) {
        }


    }

    public void initSession(byte[] data, short offset, short length, byte[] keyBytes) {
        // Clears challenge8 before each new session.
        ByteArrayUtil.fill(this.challenge8, (short) 0, (short) 8, (byte) 0);
        this.sessionKey = new SecretKeySpec(keyBytes, "DESede");
        // The IV is eight zero bytes, so each call starts the CBC chain from the same IV.
        this.pbocConfig.initCipher(desCipher, 1, 2, this.sessionKey, new IvParameterSpec(new byte[8]));
        // 原地加密，结果写回 data
        this.pbocConfig.computeMacAndStore(desCipher, data, offset, length, data, offset);
    }


    public boolean consumeLuk(int atc, PBOCData pbocData, boolean flag, LukModel luk) {
        // The zeroed array is then replaced by the luk.luk reference, not filled, so a null luk
        // leaves challenge16 all zero.
        ByteArrayUtil.fill(this.challenge16, (short) 0, (short) 16, (byte) 0);
        if (luk != null) {
            try {
                this.challenge16 = luk.luk;
                // The LUK is marked consumed before the counter check, so it stays consumed even
                // when false is returned.
                pbocData.updateLukStatus(luk.lukId, PBOCData.LukStatus.CONSUMED);
                // luk.atc is parsed as hex; for example, "00FF" gives 255, so atc 200 returns true
                // and atc 300 returns false. A parse failure falls to the catch and returns false.
                if (atc <= Integer.parseInt(luk.atc, 16)) {
                    return true;
                }
            } catch (Exception ignored) {

            }
        }
        return false;
    }
}
