/*
 * Exercises the Java Card crypto objects (DES keys, MACs, ciphers, random data, digests and Util
 * copies) by checking their output against the JDK's javax.crypto and java.security computing the
 * same thing. The private helpers build the reference values: jce encrypts with a JCE cipher,
 * jceDecrypt undoes one single-DES block, pad applies 0x80-then-zeros padding, cat joins arrays
 * and hex parses the test vectors. Misuse cases run through assertReason, which requires a
 * CryptoException carrying one exact reason code.
 */
package com.seltarix.javacardx.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.MessageDigest;
import javacard.security.RandomData;
import javacard.security.Signature;
import javacardx.crypto.Cipher;

/** The card crypto objects the EDV3 applet uses, checked against javax.crypto. */
public class CardCryptoTest {
    /**
     * Double-length key; the JCE references treat bytes 0 to 7 as the first DES key and bytes 8 to
     * 15 as the second.
     */
    static final byte[] KEY16 = hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] IV = hex("A1B2C3D400000000");
    /**
     * 17 bytes, not a multiple of 8, so pad adds 7 bytes and the MAC input is three blocks.
     */
    static final byte[] MSG = hex("0000006400000102030405060708091011");

    @Test
    public void desAndRetailMacsAndCiphersAsTheAppletUsesThem() throws Exception {
        // A 64-bit key loaded from the 16-byte array; the JCE check below expects only its first 8
        // bytes to be used.
        DESKey des = (DESKey) KeyBuilder.buildKey((byte) 2, (short) 64, false);
        des.setKey(KEY16, (short) 0);
        Signature mac = Signature.getInstance((byte) 6, true);
        mac.init(des, Signature.MODE_SIGN, IV, (short) 0, (short) 8);
        byte[] out = new byte[8];
        assertEquals(8, mac.sign(MSG, (short) 0, (short) MSG.length, out, (short) 0));
        byte[] cbc = jce("DES/CBC/NoPadding", Arrays.copyOf(KEY16, 8), IV, pad(MSG));
        // The MAC must equal the last 8-byte block of single-DES CBC over the padded message,
        // chained from IV.
        assertArrayEquals(Arrays.copyOfRange(cbc, cbc.length - 8, cbc.length), out);

        DESKey des16 = (DESKey) KeyBuilder.buildKey((byte) 2, (short) 128, false);
        des16.setKey(KEY16, (short) 0);
        Signature retail = Signature.getInstance((byte) 20, true);
        retail.init(des16, Signature.MODE_SIGN, IV, (short) 0, (short) 8);
        retail.sign(MSG, (short) 0, (short) MSG.length, out, (short) 0);
        // The retail MAC runs CBC with the first key half only, then finishes the last block with
        // the second half.
        byte[] h = jce("DES/CBC/NoPadding", Arrays.copyOf(KEY16, 8), IV, pad(MSG));
        h = Arrays.copyOfRange(h, h.length - 8, h.length);
        // K1 K2 K1 as 24 bytes, the form DESede needs to reproduce the card's two-key triple DES;
        // used by the cipher checks further down.
        byte[] k3 = cat(KEY16, Arrays.copyOf(KEY16, 8));
        // E1(D2(E1(x))) over the last block
        byte[] last = jce("DES/ECB/NoPadding", Arrays.copyOf(KEY16, 8), null,
                jceDecrypt(Arrays.copyOfRange(KEY16, 8, 16), h));
        assertArrayEquals(last, out);

        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        byte[] enc = new byte[16];
        Cipher ecb = Cipher.getInstance(Cipher.ALG_DES_ECB_NOPAD, false);
        ecb.init(des16, Cipher.MODE_ENCRYPT);
        ecb.doFinal(data, (short) 0, (short) 16, enc, (short) 0);
        // With the 128-bit key, the card's DES ECB cipher has to match three-key DESede with the
        // first key repeated.
        assertArrayEquals(jce("DESede/ECB/NoPadding", k3, null, data), enc);
        ecb.init(des16, Cipher.MODE_DECRYPT);
        byte[] back = new byte[16];
        ecb.doFinal(enc, (short) 0, (short) 16, back, (short) 0);
        assertArrayEquals(data, back);
        ecb.init(des, Cipher.MODE_ENCRYPT);
        ecb.doFinal(data, (short) 0, (short) 8, enc, (short) 0);
        assertArrayEquals(jce("DES/ECB/NoPadding", Arrays.copyOf(KEY16, 8), null, Arrays.copyOf(data, 8)),
                Arrays.copyOf(enc, 8));

        Cipher cbcCipher = Cipher.getInstance(Cipher.ALG_DES_CBC_NOPAD, false);
        cbcCipher.init(des16, Cipher.MODE_ENCRYPT);
        cbcCipher.doFinal(data, (short) 0, (short) 16, enc, (short) 0);
        // No IV was passed to init, so the reference chains from an all-zero IV.
        assertArrayEquals(jce("DESede/CBC/NoPadding", k3, new byte[8], data), enc);
        cbcCipher.init(des16, Cipher.MODE_DECRYPT);
        // Decrypts in place, with input and output in the same array at the same offset.
        cbcCipher.doFinal(enc, (short) 0, (short) 16, enc, (short) 0);
        assertArrayEquals(data, enc);

        byte[] r1 = new byte[8], r2 = new byte[8];
        RandomData rnd = RandomData.getInstance(RandomData.ALG_SECURE_RANDOM);
        rnd.generateData(r1, (short) 0, (short) 8);
        rnd.generateData(r2, (short) 0, (short) 8);
        // Only checks that two draws differ, not the quality of the bytes.
        assertFalse(Arrays.equals(r1, r2));
    }

    @Test
    public void misuseIsRefusedWithTheCryptoReason() {
        DESKey des16 = (DESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES, KeyBuilder.LENGTH_DES3_2KEY, false);
        assertFalse(des16.isInitialized());
        Signature mac = Signature.getInstance(Signature.ALG_DES_MAC8_ISO9797_M2, false);
        // Signing with a key whose value was never set is refused at init, before any data is
        // seen.
        assertReason(CryptoException.UNINITIALIZED_KEY, () -> mac.init(des16, Signature.MODE_SIGN));
        des16.setKey(KEY16, (short) 0);
        assertTrue(des16.isInitialized());
        // Mode 3 is neither MODE_SIGN nor MODE_VERIFY.
        assertReason(CryptoException.ILLEGAL_VALUE, () -> mac.init(des16, (byte) 3));
        mac.init(des16, Signature.MODE_VERIFY);
        // An object initialised for verifying refuses sign.
        assertReason(CryptoException.INVALID_INIT, () -> mac.sign(MSG, (short) 0, (short) 8, new byte[8], (short) 0));
        assertReason(CryptoException.ILLEGAL_VALUE, () -> Cipher.getInstance(Cipher.ALG_DES_CBC_NOPAD, false)
                .init(des16, Cipher.MODE_ENCRYPT, IV, (short) 0, (short) 4));
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> KeyBuilder.buildKey(KeyBuilder.TYPE_DES, (short) 100, false));
        assertReason(CryptoException.ILLEGAL_VALUE,
                () -> RandomData.getInstance(RandomData.ALG_PSEUDO_RANDOM).generateData(new byte[1], (short) 0, (short) 0));
        des16.clearKey();
        assertFalse(des16.isInitialized());
    }

    @Test
    public void digestsHashTheWholeMessage() throws Exception {
        byte[] msg = new byte[100];
        for (int i = 0; i < msg.length; i++) msg[i] = (byte) i;
        byte[] out = new byte[20];
        MessageDigest sha = MessageDigest.getInstance(MessageDigest.ALG_SHA, false);
        sha.update(msg, (short) 0, (short) 30);
        // Digest state carries over from update, so doFinal over bytes 30 to 99 must give the hash
        // of all 100 bytes.
        assertEquals(20, sha.doFinal(msg, (short) 30, (short) 70, out, (short) 0));
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-1").digest(msg), out);
        sha.reset();
        MessageDigest md5 = MessageDigest.getInstance(MessageDigest.ALG_MD5, false);
        assertEquals(16, md5.doFinal(msg, (short) 0, (short) 100, out, (short) 0));
        // MD5 writes 16 of the 20 output bytes, so only that prefix is compared.
        assertArrayEquals(java.security.MessageDigest.getInstance("MD5").digest(msg), Arrays.copyOf(out, 16));
    }

    @Test
    public void nonAtomicCopiesChainOnTheOffsetEachReturns() {
        byte[] out = new byte[6];
        // The copy returns destination offset plus length, here 1 + 3 = 4, which the next copy
        // uses as its start.
        short next = Util.arrayCopyNonAtomic(MSG, (short) 0, out, (short) 1, (short) 3);
        Util.arrayCopyNonAtomic(KEY16, (short) 0, out, next, (short) 2);
        // out[0] is never written, three zero bytes of MSG fill 1 to 3, and 0x01 0x23 from KEY16
        // fill 4 and 5.
        assertArrayEquals(hex("000000000123"), out);
    }

    private static void assertReason(short reason, Runnable r) {
        try {
            r.run();
            // fail throws an AssertionError, which this catch does not take, so a call that
            // returns normally fails the test; any exception other than CryptoException also
            // escapes.
            fail();
        } catch (CryptoException e) {
            assertEquals(reason, e.getReason());
        }
    }

    /**
     * Always encrypts; a null iv selects the IV-less init for ECB, and the key type follows the
     * algorithm prefix.
     */
    private static byte[] jce(String alg, byte[] key, byte[] iv, byte[] data) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(alg);
        SecretKeySpec k = new SecretKeySpec(key, alg.startsWith("DESede") ? "DESede" : "DES");
        if (iv == null) c.init(javax.crypto.Cipher.ENCRYPT_MODE, k);
        else c.init(javax.crypto.Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] jceDecrypt(byte[] key, byte[] block) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
        c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return c.doFinal(block);
    }

    private static byte[] pad(byte[] data) {
        // Rounds up to the next multiple of 8 after at least one extra byte, with zeros filling:
        // 17 bytes become 24, and 16 bytes become 24, adding a full block.
        byte[] p = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        p[data.length] = (byte) 0x80;
        return p;
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        // Two hex digits per byte; an odd trailing digit is dropped, and values above 0x7F wrap
        // negative in the byte cast.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
