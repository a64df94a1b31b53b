/*
 * Drives the card OS secure channel through Session with APDUs built here, and checks the
 * cryptograms, MACs and ciphertexts it produces against values computed independently with
 * javax.crypto. setUp wires a security domain whose key set chains the encryption, MAC and
 * data-encryption keys with a sequence counter of 0105, and derives the matching session keys from
 * that same counter. The channel tests call initializeUpdate first, which records the card
 * challenge that both cryptograms depend on. They then call externalAuthenticate, whose C-MAC
 * becomes the chaining value for later secured commands. Other tests feed a bad cryptogram, MAC,
 * length or key and check the ISOException reason.
 */
package com.seltarix.javacard.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import com.seltarix.icm.icmapp.HBApplication;

import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.security.KeyBuilder;

/** SCP02 secure channel of the card OS, checked against javax.crypto. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionTest {
    /**
     * Two-key triple-DES values: jce expands each 16-byte key to K1 K2 K1, matching the
     * KeyBuilder.LENGTH_DES3_2KEY keys that key() builds.
     */
    static final byte[] K_ENC = hex("404142434445464748494A4B4C4D4E4F");
    static final byte[] K_MAC = hex("505152535455565758595A5B5C5D5E5F");
    static final byte[] K_DEK = hex("606162636465666768696A6B6C6D6E6F");
    /**
     * Eight-byte host challenge; it enters both cryptograms, first in the card cryptogram and last
     * in the host cryptogram.
     */
    static final byte[] HOST = hex("1122334455667788");

    Session session;
    CoreDES dek;
    /**
     * Expected session keys and counter, recomputed in every setUp; cardChallenge is overwritten
     * by each initializeUpdate call.
     */
    byte[] sEnc, sMac, sDek, seq, cardChallenge;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        OPApplet sd = new OPApplet();
        sd.sTryCounter = OPApplet.TRY_COUNTER_INIT;
        sd.oKeyRoot = new KeySet();
        // Its low byte 0x21 is the key version the INITIALIZE UPDATE response must carry at offset
        // 15.
        sd.oKeyRoot.sID = (short) 0xFF21;
        CoreDES enc = key(K_ENC), mac = key(K_MAC);
        dek = key(K_DEK);
        // Must match seq below, because derive builds the expected session keys from seq while the
        // card derives them from this counter.
        dek.sCounter = 0x0105;
        // The key set is a linked list starting at oRoot: enc, then mac, then dek.
        enc.setNext(mac);
        mac.setNext(dek);
        sd.oKeyRoot.oRoot = enc;
        session.oSD = sd;
        // TLVCM and OPApplet hold static state, so it is reset here for each test running in the
        // same JVM.
        TLVCM.baCPLC = new byte[TLVCM.SIZE];
        OPApplet.oCMContext.sUserID = 0;
        seq = new byte[] { 0x01, 0x05 };
        // Each constant becomes the second byte of derive's input block: 0x82 yields the
        // encryption key, 0x01 the C-MAC key and 0x81 the data-encryption key.
        sEnc = derive(K_ENC, 0x82);
        sMac = derive(K_MAC, 0x01);
        sDek = derive(K_DEK, 0x81);
    }

    @Test
    @Config(application = HBApplication.class)
    public void appStartBuildsTheSessionStatics() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HBApplication);
        assertNotNull(HBApplication.session);
        assertNotNull(Session.oMac);
        assertNotNull(Session.oMac_scp2);
        assertNotNull(Session.oDerivation);
        assertNotNull(Session.oCipher);
        assertEquals(192, Session.oKeyVerify.getSize());
        assertEquals(128, Session.oKeyMac.getSize());
        assertEquals(KeyBuilder.TYPE_DES_TRANSIENT_RESET, Session.oKeyKek.getType());
    }

    @Test
    public void scp02OpenAuthenticateUnwrapAndDataEncryption() throws Exception {
        byte[] resp = initializeUpdate();
        // Response layout as read here: key version at 15, SCP identifier at 16, counter at 17–18,
        // six-byte card challenge at 19–24, card cryptogram at 25–32.
        assertEquals(0x21, resp[15]);
        assertEquals(Session.SCP_VALUE_02, resp[16]);
        assertArrayEquals(seq, Arrays.copyOfRange(resp, 17, 19));
        byte[] expected = fullMac(sEnc, cat(HOST, seq, cardChallenge));
        assertArrayEquals(expected, Arrays.copyOfRange(resp, 25, 33));

        // P1 = 3 must give security level 0x83, and a successful authentication advances the DEK
        // counter from 0x0105 to 0x0106.
        byte[] cmac = externalAuthenticate(3, hostCryptogram(), null);
        assertEquals((byte) 0x83, session.getSecurityLevel());
        assertEquals(0x0106, dek.getCounter());

        // two secured commands: C-MAC over the plain command (ICV: the previous C-MAC, the first
        // time that of EXTERNAL AUTHENTICATE), then C-DECRYPTION
        byte[] enc = jce("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, sEnc, new byte[8], pad(hex("4F00")));
        for (byte p1 : new byte[] { (byte) 0x80, 0x40 }) {
            // Lc 0x0A counts the 2 plain bytes plus the 8-byte MAC, and the MAC covers this plain
            // form. The sent Lc becomes 0x10: 8 cipher bytes plus 8 MAC bytes.
            byte[] head = hex("84F200000A4F00");
            head[2] = p1;
            // Each MAC uses the previous one as its ICV, so swapping the two commands would change
            // both MACs.
            cmac = retailMac(sMac, cmac, head);
            APDU.apdu.setBuffer(cat(Arrays.copyOf(head, 4), hex("10"), enc, cmac));
            session.unwrap((byte) 1, APDU.apdu);
            byte[] buf = APDU.apdu.getBuffer();
            // After unwrapping, CLA is 80 with the secure-messaging bit cleared, Lc is 02 and the
            // plain 4F00 is back in the buffer.
            assertArrayEquals(cat(hex("80F2"), new byte[] { p1 }, hex("00024F00")), Arrays.copyOf(buf, 7));
        }

        byte[] plain = hex("000102030405060708090A0B0C0D0E0F");
        byte[] data = plain.clone();
        session.encryptData(data, (short) 0, (short) 16);
        assertArrayEquals(jce("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, sDek, null, plain), data);
        session.decryptData(data, (short) 0, (short) 16);
        assertArrayEquals(plain, data);

        session.resetSecurity();
        assertEquals(0, session.getSecurityLevel());
        // a new session gets a new card challenge
        byte[] first = cardChallenge;
        // No new setUp is needed: after resetSecurity the same Session accepts a fresh INITIALIZE
        // UPDATE.
        initializeUpdate();
        assertFalse(Arrays.equals(first, cardChallenge));
    }

    @Test
    public void wrongHostCryptogramClosesTheChannel() throws Exception {
        initializeUpdate();
        byte[] bad = hostCryptogram();
        bad[0] ^= 1;
        try {
            externalAuthenticate(1, bad, null);
            fail();
        } catch (ISOException e) {
            assertEquals((short) 0x6300, e.getReason());
        }
        // A failed authentication also drops the security level to 0 and leaves the MAC key
        // uninitialized.
        assertEquals(0, session.sSecureLevel);
        assertFalse(Session.oKeyMac.isInitialized());
    }

    @Test
    public void wrongCMacOrWrongLengthIsRefused() throws Exception {
        initializeUpdate();
        try {
            // The cryptogram is correct here and only the all-zero MAC is wrong, so the reason is
            // 6982, not 6300.
            externalAuthenticate(1, hostCryptogram(), new byte[8]);
            fail();
        } catch (ISOException e) {
            assertEquals((short) 0x6982, e.getReason());
        }
        // INITIALIZE UPDATE with a host challenge that is not 8 bytes
        APDU.apdu.setBuffer(hex("805000000411223344"));
        try {
            session.processSecurity(APDU.apdu);
            fail();
        } catch (ISOException e) {
            assertEquals((short) 0x6700, e.getReason());
        }
    }

    @Test
    public void putKeyWithWrongKeyLengthIsWrongData() throws Exception {
        initializeUpdate();
        externalAuthenticate(1, hostCryptogram(), null);
        // key type, key length 12, key data, check value length 3, check value
        APDU.apdu.setBuffer(cat(hex("80D8010119"), hex("810C"), new byte[12], hex("03000000")));
        try {
            session.decryptVerifyKey((byte) 1, APDU.apdu, (short) 5);
            fail();
        } catch (ISOException e) {
            assertEquals((short) 0x6A80, e.getReason());
        }
    }

    @Test
    public void unwrapLeavesACommandWithoutSecureMessagingAsItIs() {
        // no secure channel open, CLA 80 without the secure messaging bit, 144 data bytes
        byte[] command = cat(hex("80E2000090"), new byte[0x90]);
        APDU.apdu.setBuffer(command.clone());
        // The returned length is the whole command, 5 + 0x90 = 149, unchanged.
        assertEquals(5 + 0x90, session.unwrap(APDU.apdu.getBuffer(), (short) 0, (short) command.length));
        assertArrayEquals(command, Arrays.copyOf(APDU.apdu.getBuffer(), command.length));
    }

    private byte[] initializeUpdate() {
        APDU.apdu.setBuffer(cat(hex("8050000008"), HOST));
        // The response is copied and its card challenge stored, so that hostCryptogram always uses
        // the latest one.
        assertEquals(28, session.processSecurity(APDU.apdu));
        byte[] resp = APDU.apdu.getBuffer().clone();
        cardChallenge = Arrays.copyOfRange(resp, 19, 25);
        return resp;
    }

    private byte[] hostCryptogram() throws Exception {
        // Order is counter, card challenge, host: 16 bytes, padded to 24.
        return fullMac(sEnc, cat(seq, cardChallenge, HOST));
    }

    private byte[] externalAuthenticate(int level, byte[] cryptogram, byte[] mac) throws Exception {
        // Header 84 82 P1 00 10 plus the 8-byte cryptogram; a null mac means the correct retail
        // MAC with a zero ICV.
        byte[] head = cat(hex("8482000010"), cryptogram);
        head[2] = (byte) level;
        byte[] cmac = mac != null ? mac : retailMac(sMac, new byte[8], head);
        APDU.apdu.setBuffer(cat(head, cmac));
        session.processSecurity(APDU.apdu);
        return cmac;
    }

    private static CoreDES key(byte[] value) {
        CoreDES k = new CoreDES(KeyBuilder.LENGTH_DES3_2KEY);
        k.setKey(value, (short) 0);
        return k;
    }

    private byte[] derive(byte[] key, int constant) throws Exception {
        // Input block: 01, constant, two counter bytes and twelve zeros. It is encrypted by
        // 3DES-CBC with a zero IV, giving a 16-byte session key.
        byte[] data = new byte[16];
        data[0] = 0x01;
        data[1] = (byte) constant;
        data[2] = seq[0];
        data[3] = seq[1];
        return jce("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, new byte[8], data);
    }

    private static byte[] jce(String alg, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg);
        // An 8-byte key means single DES; any other key is treated as 16 bytes and extended to 24.
        SecretKeySpec k = key.length == 8 ? new SecretKeySpec(key, "DES")
                : new SecretKeySpec(cat(key, Arrays.copyOf(key, 8)), "DESede");
        // A null IV is only used with ECB modes.
        if (iv == null) c.init(mode, k);
        else c.init(mode, k, new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] pad(byte[] data) {
        // Always adds at least one byte: 2 bytes pad to 8 with 0x80 at index 2, and 8 bytes pad to
        // 16 with 0x80 at index 8.
        byte[] p = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        p[data.length] = (byte) 0x80;
        return p;
    }

    static byte[] fullMac(byte[] key, byte[] data) throws Exception {
        byte[] out = jce("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, new byte[8], pad(data));
        // The MAC is the last cipher block.
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    static byte[] retailMac(byte[] key, byte[] icv, byte[] data) throws Exception {
        // ISO 9797-1 retail MAC: single-DES CBC over the padded data with the left key half and
        // icv as IV. The last block is then decrypted with the right half and encrypted again with
        // the left half.
        byte[] out = jce("DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(key, 8), icv, pad(data));
        byte[] h = Arrays.copyOfRange(out, out.length - 8, out.length);
        h = jce("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, Arrays.copyOfRange(key, 8, 16), null, h);
        return jce("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(key, 8), null, h);
    }

    static byte[] cat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] r = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    static byte[] hex(String s) {
        // Reads hex pairs; an odd trailing character is ignored, and a non-hex pair throws
        // NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
