/*
 * Provides Java Card SHA-1 and MD5 digests backed by JDK MessageDigest engines created in the
 * constructor. ALG_SHA selects SHA-1, and any other algorithm value selects MD5. update feeds data
 * to the chosen JDK engine, and doFinal feeds the last chunk and writes the digest out, so the
 * running hash state lives in sha or md. reset resets both engines and zeroes two bytes of Buff.
 */
package com.seltarix.javacardx.crypto;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.MessageDigest;

public class MessageDigestPK extends MessageDigest {
    static final byte MD5_OUT_BLOCK_SIZE = 16;
    static final short SHA1_OUT_BLOCK_SIZE = 20;
    static final short DATA_POOL_SIZE = 65;
    static final short STATE_SIZE = 28;
    static final short IN_BLOCK_SIZE = 64;
    public static final short MD_SIZE = IN_BLOCK_SIZE + 29;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_UPDATE = 1;
    static final byte MODE_MD5_PKCS1 = 1;
    static final byte MODE_SHA_PKCS1 = 2;
    private byte transformation;
    private boolean externalAccess;
    private byte[] Buff;
    //这里使用java自带的md5和sha1来实现计算
    public java.security.MessageDigest sha, md;

    public MessageDigestPK(byte theAlgorithm, boolean externalAccess) {
        try {
            // If an engine cannot be created, the failure is only printed and the field stays
            // null.
            sha = java.security.MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            md = java.security.MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        transformation = theAlgorithm;
        this.externalAccess = externalAccess;
    }

    /**
     * The caller's buffer must hold at least MD_SIZE + 1 = 94 bytes. Both JDK digests are created on
     * this path too.
     */
    public MessageDigestPK(byte theAlgorithm, byte[] baSHA) {
        this(theAlgorithm, false);
        if (baSHA.length < MD_SIZE + 1) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.Buff = baSHA;
    }

    public byte getAlgorithm() {
        return transformation;
    }

    public byte getLength() {
        // 20 bytes for SHA-1, 16 for MD5.
        return (transformation == ALG_SHA) ? (byte) (SHA1_OUT_BLOCK_SIZE) : MD5_OUT_BLOCK_SIZE;
    }

    public short doFinal(byte[] inBuff, short inOffset, short length, byte[] outBuff, short outOffset) {
        // A fresh buffer is sized to the digest length, so the byte count copied out and returned
        // equals the digest length.
        byte[] digest = new byte[getLength()];
        if (transformation == ALG_SHA) {
            sha1Engine(digest, (short) 0, inBuff, inOffset, length, (short) 1);
        } else {
            md5Engine(digest, (short) 0, inBuff, inOffset, length, (short) 1);
        }

        System.arraycopy(digest, 0, outBuff, outOffset, digest.length);
        return getLength();
    }

    public void update(byte[] input, short inOffset, short inLength) {
        if (Buff == null) {
            try {
                // Allocated on the first update. The array is cleared on reset when externalAccess
                // is set, otherwise on deselect. If transient allocation throws anything, a
                // persistent 94-byte array is used instead.
                Buff = JCSystem.makeTransientByteArray((short) (STATE_SIZE + DATA_POOL_SIZE + 1),
                        externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
            } catch (Exception e) {
                Buff = new byte[STATE_SIZE + DATA_POOL_SIZE + 1];
            }
        }
        if (transformation == ALG_SHA) {
            // With lastBlock 0 the engines only call update on the JDK digest, so Buff's contents
            // are not changed here.
            sha1Engine(Buff, (short) 0, input, inOffset, inLength, (short) 0);
        } else {
            md5Engine(Buff, (short) 0, input, inOffset, inLength, (short) 0);
        }

    }


    public void reset() {
        if (Buff != null) {
            // Index 93 is the last byte of the 94-byte buffer.
            Buff[STATE_SIZE + DATA_POOL_SIZE] = (byte) 0;
            Buff[0] = (byte) 0;
        }
        if (sha != null) {
            // Resetting the JDK engines is what discards the data fed in by update.
            sha.reset();
        }
        if (md != null) {
            md.reset();
        }
    }

    /**
     * 使用JAVA的实现来模拟native的功能，提供下面两个接口支持
     * */
    public void sha1Engine(byte[] state, short stOfs, byte[] data, short offset, short length, short lastBlock) {
        try {
            // Copies the range into a new array so the whole array can be passed to update.
            byte[] temp = new byte[length];
            System.arraycopy(data, offset, temp, 0, length);
            sha.update(temp);
            // digest() also resets the JDK engine. It needs at least 20 bytes of room in state,
            // otherwise ILLEGAL_USE is thrown.
            if (lastBlock != 0) {
                sha.digest(state, stOfs, state.length - stOfs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
    }

    void md5Engine(byte[] state, short stOfs, byte[] data, short offset, short length, short lastBlock) {
        try {
            // A DigestException here is printed but not turned into a CryptoException. digest
            // needs at least 16 bytes of room in state.
            md.update(data, offset, length);
            if (lastBlock != 0) {
                md.digest(state, stOfs, state.length - stOfs);
            }
        } catch (DigestException e) {
            e.printStackTrace();
        }
    }

}
