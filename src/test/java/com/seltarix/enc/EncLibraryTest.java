/*
 * Checks each encryption, MAC, hash and signature entry point of the crypto library against a
 * result computed independently with javax.crypto, java.security or BouncyCastle. The keys of the
 * local utilities come from the key file, and those of the HSM facades are addressed by number.
 * Small static helpers rebuild the expected values: jce encrypts one buffer, zeroPadded and
 * lastBlock shape CBC-MAC input and output, and posMac redoes the POS MAC step by step. Signatures
 * are checked both ways, by the facade and by an outside verifier, and errorPaths checks that
 * wrong indexes, key lengths and padding fail with the expected message.
 */
package com.seltarix.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltarix.crypto.CryptoUtil;
import com.seltarix.enc.hsm.AesHsmUtil;
import com.seltarix.enc.hsm.DesEdeHsmUtil;
import com.seltarix.enc.hsm.DesHsmUtil;
import com.seltarix.enc.hsm.FileEncHsmUtil;
import com.seltarix.enc.hsm.HashHsmUtil;
import com.seltarix.enc.hsm.KeyGeneratorHsmUtil;
import com.seltarix.enc.hsm.MacHsmUtil;
import com.seltarix.enc.hsm.RsaHsmUtil;
import com.seltarix.enc.hsm.Sm2HsmUtil;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.util.DESUtil;
import com.seltarix.enc.util.DESedeUtil;
import com.seltarix.enc.util.HexBinary;
import com.seltarix.enc.util.MACUtil;
import com.seltarix.enc.util.RSAUtil;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The crypto library: local utilities with keys from the shipped key file, the HSM facades over
 * the HSM stand-in (its keys in encHsmTassConn.properties), and CryptoUtil; expected values come
 * from javax.crypto and BouncyCastle. Run under Robolectric for Android's crypto providers (which take
 * 16-byte 3DES keys).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncLibraryTest {
    /**
     * Eighteen bytes, so DATA is not a whole number of 8-byte blocks; every padded path must add 6
     * bytes, and NoPadding calls use its first 16 bytes instead.
     */
    private static final byte[] DATA = HexBinary.decode("0123456789ABCDEF00112233445566778899");
    private static final byte[] IV = HexBinary.decode("0102030405060708");
    /** Key 1 of encKey.properties, key 3 of encHsmTassConn.properties. */
    private static final byte[] LOCAL_DES = HexBinary.decode("0123456789ABCDEF");
    /**
     * The single-DES key that HSM key number 3 is expected to hold; every facade call below made
     * with index 3 is compared with it.
     */
    private static final byte[] HSM_DES = HexBinary.decode("1122334455667788");
    /**
     * Key number 1 of the HSM 3DES facade: three different 8-byte parts. errorPaths also uses it
     * as a 24-byte key that a single-DES MAC must refuse.
     */
    private static final byte[] HSM_3DES = HexBinary.decode("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");

    /**
     * Reference encryption only: a null iv takes the init without parameters, which the ECB
     * transformations need, and any other iv is passed as an IvParameterSpec for CBC.
     */
    private static byte[] jce(String transformation, String alg, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        if (iv == null) {
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
        } else {
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }

    private static byte[] zeroPadded(byte[] data) {
        // Rounds the length up to a multiple of 8, and copyOf fills the new bytes with zeros: 18
        // bytes give (18 + 7) / 8 * 8 = 24, a length of 16 stays 16, and 0 stays 0.
        return Arrays.copyOf(data, (data.length + 7) / 8 * 8);
    }

    private static byte[] lastBlock(byte[] b) {
        // The final 8-byte cipher block, which is the CBC-MAC; the input must hold at least 8
        // bytes.
        return Arrays.copyOfRange(b, b.length - 8, b.length);
    }

    /** UnionPay POS MAC: XOR of the blocks, then DES over its hex text as the two halves chain. */
    private static byte[] posMac(byte[] key, byte[] data) throws Exception {
        // The XOR starts from IV, so the IV is folded into the first block rather than used as a
        // CBC vector.
        byte[] x = IV.clone();
        byte[] d = zeroPadded(data);
        for (int i = 0; i < d.length; i++) {
            // The index i % 8 folds every block into the same 8 bytes: the 24 padded bytes of DATA
            // are XORed as three blocks.
            x[i % 8] ^= d[i];
        }
        // The 8 XOR bytes become 16 hex characters; the first 8 are DES-encrypted and the second 8
        // are XORed into that result.
        byte[] hex = HexBinary.encode(x).getBytes();
        byte[] left = jce("DES/ECB/NoPadding", "DES", key, null, Arrays.copyOf(hex, 8));
        for (int i = 0; i < 8; i++) {
            left[i] ^= hex[8 + i];
        }
        // The MAC is the first 8 characters of the hex text of the second DES result, as ASCII
        // bytes, not the raw cipher bytes.
        return Arrays.copyOf(HexBinary.encode(jce("DES/ECB/NoPadding", "DES", key, null, left)).getBytes(), 8);
    }

    @Test
    public void localCryptoWithKeysFromTheKeyFile() throws Exception {
        byte[] block = Arrays.copyOf(DATA, 16);
        // Index "1" of the key file must hold LOCAL_DES for this to match.
        assertArrayEquals(jce("DES/ECB/NoPadding", "DES", LOCAL_DES, null, block),
                DESUtil.encryptWithKeyIndex("1", block, FeedBack.ECB, Padding.NoPadding, null));
        // A 24-byte key whose third part repeats the first, so it is the two-key form written out
        // in full.
        byte[] key2 = HexBinary.decode("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        assertArrayEquals(jce("DESede/CBC/NoPadding", "DESede", key2, IV, block),
                DESedeUtil.encryptWithKeyIndex("2", block, FeedBack.CBC, Padding.NoPadding, IV));
        assertArrayEquals(lastBlock(jce("DES/CBC/NoPadding", "DES", LOCAL_DES, IV, zeroPadded(DATA))),
                MACUtil.ansiX99WithKeyIndex("1", IV, DATA));
        assertArrayEquals(posMac(LOCAL_DES, DATA), MACUtil.unionPayPOSWithKeyIndex("1", IV, DATA));
        // GP 3DES MAC: DES chain under the left key half, the last block through 3DES, 80-padded
        byte[] padded = Arrays.copyOf(DATA, 24);
        padded[DATA.length] = (byte) 0x80;
        // Only the first two padded blocks go through single DES under the left 8 bytes of key2,
        // with a zero CBC vector.
        byte[] x = lastBlock(jce("DES/CBC/NoPadding", "DES", Arrays.copyOf(key2, 8), new byte[8], Arrays.copyOf(padded, 16)));
        for (int i = 0; i < 8; i++) {
            // The CBC result is XORed with the third padded block before the final full 3DES step.
            x[i] ^= padded[16 + i];
        }
        assertArrayEquals(jce("DESede/ECB/NoPadding", "DESede", key2, null, x), MACUtil.gp3DesWithKeyIndex(DATA, "2", null, false));
        // RSA is checked only by a round trip through key index 5; there is no fixed ciphertext to
        // compare.
        byte[] cipher = RSAUtil.encryptByPublicKeyIndex("5", DATA);
        assertArrayEquals(DATA, RSAUtil.decryptByPrivateKeyIndex("5", cipher));
    }

    @Test
    public void tripleDesFileEncryptionInCbcMode() throws Exception {
        byte[] key2 = HexBinary.decode("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        File dir = Files.createTempDirectory("des").toFile();
        File plain = new File(dir, "plain");
        Files.write(plain.toPath(), DATA);
        // PKCS5 padding turns the 18-byte file into 24 bytes, the same as the reference
        // encryption.
        DESedeUtil.encryptFileWithKeyIndex("2", plain.getPath(), dir + "/enc", FeedBack.CBC, Padding.PKCS5Padding, IV);
        assertArrayEquals(jce("DESede/CBC/PKCS5Padding", "DESede", key2, IV, DATA), Files.readAllBytes(new File(dir, "enc").toPath()));
        DESedeUtil.decryptFileWithKeyIndex("2", dir + "/enc", dir + "/dec", FeedBack.CBC, Padding.PKCS5Padding, IV);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "dec").toPath()));
    }

    @Test
    public void hsmFacadesEncryptAndMac() throws Exception {
        byte[] block = Arrays.copyOf(DATA, 16);
        // HSM DES key 3 must equal HSM_DES; NOPADDING needs the 16-byte block, since 18 bytes are
        // refused (see errorPaths).
        assertArrayEquals(jce("DES/ECB/NoPadding", "DES", HSM_DES, null, block), DesHsmUtil.encrypt(AlgonrithMode.ECB, 3,
                null, SessionKeyType.NO_SESSION_KEY, null, PaddingType.NOPADDING, block, null));
        byte[] cbc = DesEdeHsmUtil.encrypt(AlgonrithMode.CBC, 1, null, SessionKeyType.NO_SESSION_KEY, null,
                PaddingType.NOPADDING, block, IV);
        assertArrayEquals(jce("DESede/CBC/NoPadding", "DESede", HSM_3DES, IV, block), cbc);
        // Decrypting the CBC result with the same key and IV must give back the block.
        assertArrayEquals(block, DesEdeHsmUtil.decrypt(AlgonrithMode.CBC, 1, null, SessionKeyType.NO_SESSION_KEY,
                null, PaddingType.NOPADDING, cbc, IV));
        byte[] aesKey = HexBinary.decode("00CF3BA3E3CC6CC2887CA4115725F521");
        // AES key 6 with PKCS_5: the 18 bytes are padded to 32, two AES blocks.
        assertArrayEquals(jce("AES/ECB/PKCS5Padding", "AES", aesKey, null, DATA), AesHsmUtil.encrypt(AlgonrithMode.ECB,
                6, null, SessionKeyType.NO_SESSION_KEY, null, PaddingType.PKCS_5, DATA, null));
        assertArrayEquals(lastBlock(jce("DES/CBC/NoPadding", "DES", HSM_DES, IV, zeroPadded(DATA))),
                MacHsmUtil.ansiX99(3, KeyType.ZAK, IV, DATA));
        assertArrayEquals(posMac(HSM_DES, DATA), MacHsmUtil.unionPayPOS(3, IV, DATA));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), HashHsmUtil.genHash(HashType.SHA_256, DATA));

        File dir = Files.createTempDirectory("hsm").toFile();
        File plain = new File(dir, "plain");
        Files.write(plain.toPath(), DATA);
        // The file facade is compared with DES/ECB/PKCS5Padding, so it encrypts under key 3 in ECB
        // mode with no IV.
        FileEncHsmUtil.encrypt(3, PaddingType.PKCS_5, plain.getPath(), dir + "/enc");
        assertArrayEquals(jce("DES/ECB/PKCS5Padding", "DES", HSM_DES, null, DATA), Files.readAllBytes(new File(dir, "enc").toPath()));
        FileEncHsmUtil.decrypt(3, PaddingType.PKCS_5, dir + "/enc", dir + "/dec");
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "dec").toPath()));
    }

    @Test
    public void hsmSignaturesWithGeneratedKeys() throws Exception {
        List<byte[]> sm2 = KeyGeneratorHsmUtil.generateSM2Keypair();
        byte[] userId = "1234567812345678".getBytes();
        // Signs with the pair's private key (entry 1) and public key (entry 2) under the 16-byte
        // user ID.
        byte[] sig = Sm2HsmUtil.genSm2Signature(userId, DATA, sm2.get(1), sm2.get(2), 0);
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        byte[] point = new byte[65];
        point[0] = 4;
        // Entry 2 is the 64-byte x||y coordinate pair; the 0x04 prefix makes it the 65-byte
        // uncompressed point that decodePoint accepts.
        System.arraycopy(sm2.get(2), 0, point, 1, 64);
        // PlainDSAEncoding expects the signature as raw r||s rather than DER, which is what the
        // facade must return.
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(curve.getCurve().decodePoint(point),
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN())), userId));
        verifier.update(DATA, 0, DATA.length);
        assertTrue(verifier.verifySignature(sig));
        assertTrue(Sm2HsmUtil.verifySM2Signature(userId, DATA, sig, sm2.get(2), 0));

        List<byte[]> rsa = KeyGeneratorHsmUtil.generateRsaKeyPair(1024, 65537);
        // Signs with entry 2 of the RSA pair; entries 0 and 1 serve as the modulus and public
        // exponent in the spec below.
        byte[] rsaSig = RsaHsmUtil.genRsaSignature(HashType.SHA_256, PaddingType.PKCS1_V1_5, DATA, rsa.get(2));
        // SHA256withRSA is PKCS#1 v1.5 over SHA-256, matching the HashType and PaddingType passed
        // to the facade.
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, rsa.get(0)), new BigInteger(1, rsa.get(1)))));
        s.update(DATA);
        assertTrue(s.verify(rsaSig));
        assertTrue(RsaHsmUtil.verifyRsaSignature(HashType.SHA_256, PaddingType.PKCS1_V1_5, DATA, rsaSig,
                rsa.get(0), rsa.get(1)));
    }

    @Test
    public void cryptoUtilTripleDesPadsWithZeros() throws Exception {
        byte[] key = HexBinary.decode("0123456789ABCDEFFEDCBA9876543210");
        // The 16-byte key extended with its own first 8 bytes; CryptoUtil is expected to use a
        // double-length key as K1 K2 K1.
        byte[] key3 = HexBinary.decode("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        assertEquals(HexBinary.encode(jce("DESede/ECB/NoPadding", "DESede", key3, null, zeroPadded(DATA))),
                CryptoUtil.tripleDesEncrypt(HexBinary.encode(key), HexBinary.encode(DATA), true, false, false));
        // With the last flag set, the expected result is CBC with an 8-byte zero vector instead of
        // ECB; in both cases the 18 bytes are zero-padded to 24.
        assertEquals(HexBinary.encode(jce("DESede/CBC/NoPadding", "DESede", key3, new byte[8], zeroPadded(DATA))),
                CryptoUtil.tripleDesEncrypt(HexBinary.encode(key), HexBinary.encode(DATA), true, false, true));
    }

    private static void assertFails(String message, Block block) {
        try {
            block.run();
            // fail throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it when the call succeeds.
            fail("expected: " + message);
        } catch (Exception e) {
            // A match is by substring, so only the key phrase of the message has to appear.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /**
     * Unlike Runnable, this lets the lambdas throw checked exceptions.
     */
    interface Block {
        void run() throws Exception;
    }

    @Test
    public void errorPaths() throws Exception {
        // Index "99" is not in the key file.
        assertFails("密钥索引不存在", () -> DESUtil.encryptWithKeyIndex("99", DATA, FeedBack.ECB, Padding.NoPadding, null));
        // A 24-byte key passed to the single-DES ANSI X9.9 MAC must be refused on its length.
        assertFails("key's length must be 8", () -> MACUtil.ansiX99(HSM_3DES, IV, DATA));
        byte[] longDes = new byte[17];
        longDes[0] = 'Z';
        // A 17-byte key is refused by the POS MAC facade.
        assertFails("此密钥长度不正确", () -> MacHsmUtil.unionPayPOS(longDes, IV, DATA));
        // NOPADDING with the 18-byte DATA, which is not a whole number of blocks, is refused.
        assertFails("无填充方式时", () -> DesHsmUtil.encrypt(AlgonrithMode.ECB, 3, null, SessionKeyType.NO_SESSION_KEY,
                null, PaddingType.NOPADDING, DATA, null));
        // PKCS_5 gets past the padding check, so this call reaches the lookup of key 99 instead.
        assertFails("no key at index 99", () -> DesHsmUtil.encrypt(AlgonrithMode.ECB, 99, null,
                SessionKeyType.NO_SESSION_KEY, null, PaddingType.PKCS_5, DATA, null));

        List<byte[]> sm2 = KeyGeneratorHsmUtil.generateSM2Keypair();
        // Mode 1 with no user ID; the signature is then verified with entry 0 of the pair instead
        // of entry 2.
        byte[] sig = Sm2HsmUtil.genSm2Signature(null, DATA, sm2.get(1), sm2.get(2), 1);
        assertTrue(Sm2HsmUtil.verifySM2Signature(null, DATA, sig, sm2.get(0), 1));
        byte[] other = DATA.clone();
        // Flipping one bit of the message must make verification fail.
        other[0] ^= 1;
        assertFalse(Sm2HsmUtil.verifySM2Signature(null, other, sig, sm2.get(0), 1));
        // The public key of a freshly generated pair must not verify this signature.
        assertFalse(Sm2HsmUtil.verifySM2Signature(null, DATA, sig, KeyGeneratorHsmUtil.generateSM2Keypair().get(2), 1));
    }
}
