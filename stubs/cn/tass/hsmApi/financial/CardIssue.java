/*
 * Stand-in for the Tass hardware security module and its client library
 * (cn.tass.hsmApi.financial.CardIssue), which can't be had here. A small working replacement with
 * only the members the com.seltarix.enc.hsm *Tass classes call. It takes the client's
 * configuration (a file path, or an inline "{...}" text) with its [HOST] section, and does the
 * HSM's work in this process with javax.crypto and BouncyCastle (SM2, SM3, SM4) instead of on a
 * device. Keys are held by index (the config's key.<index> = algorithm char + hex key) or come as
 * key blobs: byte 0 the algorithm (Z DES, X/Y 2/3-key 3DES, L/M/N AES-128/192/256, R SM4), then
 * the key bytes. Unlike a real HSM, blobs are not encrypted under a master key. RSA private keys
 * are PKCS#8 blobs, RSA public keys PKCS#1 DER; SM2 private keys the 32-byte scalar, SM2 public
 * keys DER SubjectPublicKeyInfo.
 */
package cn.tass.hsmApi.financial;

import cn.tass.exceptions.TAException;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSAEncoding;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CardIssue {
    private static final String[] MODES = {"ECB", "CBC", "CFB", "OFB"};
    private static final String SM2_DER_PREFIX = "3059301306072A8648CE3D020106082A811CCF5501822D034200";
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN =
            new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final Map<String, String> settings = new HashMap<String, String>();
    private final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
    private final SecureRandom random = new SecureRandom();

    public CardIssue(String config) throws TAException {
        String text = config.trim();
        if (text.startsWith("{")) {
            text = text.substring(1, text.endsWith("}") ? text.length() - 1 : text.length());
        } else {
            File file = new File(config);
            if (!file.isFile()) {
                throw new TAException("config file not found: " + config);
            }
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new TAException("config file unreadable: " + config, e);
            }
        }
        for (String item : text.split("[;\r\n]")) {
            item = item.trim();
            int eq = item.indexOf('=');
            if (item.startsWith("#") || eq < 0) {
                continue;
            }
            String name = item.substring(0, eq).trim();
            String value = item.substring(eq + 1).trim();
            if (name.startsWith("key.")) {
                byte[] hex = Hex.decode(value.substring(1));
                byte[] blob = new byte[hex.length + 1];
                blob[0] = (byte) value.charAt(0);
                System.arraycopy(hex, 0, blob, 1, hex.length);
                keys.put(Integer.valueOf(name.substring(4)), blob);
            } else {
                settings.put(name, value);
            }
        }
        if (!settings.containsKey("host")) {
            throw new TAException("no HSM host in config");
        }
    }

    // ---- symmetric keys ----

    private byte[] key(int index) throws TAException {
        byte[] blob = keys.get(index);
        if (blob == null) {
            throw new TAException("no key at index " + index);
        }
        return blob;
    }

    private static String alg(byte[] blob) throws TAException {
        switch (blob.length == 0 ? 0 : (char) blob[0]) {
            case 'Z': return "DES";
            case 'X': case 'Y': return "DESede";
            case 'L': case 'M': case 'N': return "AES";
            case 'R': return "SM4";
            default: throw new TAException("unsupported key algorithm");
        }
    }

    private static SecretKeySpec spec(byte[] blob) throws TAException {
        String alg = alg(blob);
        int expected = "ZXYLMNR".indexOf((char) blob[0]);
        expected = new int[] {8, 16, 24, 16, 24, 32, 16}[expected];
        byte[] raw = Arrays.copyOfRange(blob, 1, blob.length);
        if (raw.length != expected) {
            throw new TAException("wrong key length " + raw.length + " for algorithm " + (char) blob[0]);
        }
        if (blob[0] == 'X') {
            raw = Arrays.copyOf(raw, 24);
            System.arraycopy(raw, 0, raw, 16, 8);
        }
        return new SecretKeySpec(raw, alg);
    }

    private static int blockSize(byte[] blob) throws TAException {
        return alg(blob).startsWith("DES") ? 8 : 16;
    }

    private static byte[] blob(char alg, byte[] raw) {
        byte[] blob = new byte[raw.length + 1];
        blob[0] = (byte) alg;
        System.arraycopy(raw, 0, blob, 1, raw.length);
        return blob;
    }

    private byte[] cipher(int opmode, int mode, byte[] blob, byte[] data, byte[] iv) throws TAException {
        try {
            String alg = alg(blob);
            Cipher c = "SM4".equals(alg) ? Cipher.getInstance(alg + "/" + MODES[mode] + "/NoPadding", BC)
                    : Cipher.getInstance(alg + "/" + MODES[mode] + "/NoPadding");
            if (mode == 0) {
                c.init(opmode, spec(blob));
            } else {
                c.init(opmode, spec(blob), new IvParameterSpec(iv));
            }
            return c.doFinal(data);
        } catch (TAException e) {
            throw e;
        } catch (Exception e) {
            throw new TAException("cipher failed: " + e.getMessage(), e);
        }
    }

    /** Each 16-byte piece of the factor derives the next key: the piece encrypted (ECB) under the key. */
    private byte[] derive(byte[] blob, byte[] factor) throws TAException {
        if (factor == null) {
            return blob;
        }
        for (int i = 0; i + 16 <= factor.length; i += 16) {
            byte[] raw = cipher(Cipher.ENCRYPT_MODE, 0, blob, Arrays.copyOfRange(factor, i, i + 16), null);
            String alg = alg(blob);
            blob = blob("DES".equals(alg) || "DESede".equals(alg) ? 'X' : "AES".equals(alg) ? 'L' : 'R', raw);
        }
        return blob;
    }

    /** Session key: mode 1 from an 8-byte factor (factor and its complement), modes 2 and 5 from 16 bytes. */
    private byte[] session(byte[] blob, int type, byte[] factor) throws TAException {
        if (type == 0) {
            return blob;
        }
        if (type == 1 && factor != null && factor.length == 8) {
            byte[] f = Arrays.copyOf(factor, 16);
            for (int i = 0; i < 8; i++) {
                f[8 + i] = (byte) ~factor[i];
            }
            return derive(blob, f);
        }
        if ((type == 2 || type == 5) && factor != null && factor.length == 16) {
            return derive(blob, factor);
        }
        throw new TAException("unsupported session key mode " + type);
    }

    private static byte[] pad(byte[] data, int type, int bs) throws TAException {
        int rest = data.length % bs;
        switch (type) {
            case 5:
                if (rest != 0) {
                    throw new TAException("data length must be a multiple of " + bs);
                }
                return data;
            case 2:
                return rest == 0 && data.length > 0 ? data : Arrays.copyOf(data, data.length + bs - rest);
            case 0: case 1: {
                byte[] out = Arrays.copyOf(data, data.length + bs - rest);
                out[data.length] = (byte) 0x80;
                return out;
            }
            case 3: case 4: {
                byte[] out = Arrays.copyOf(data, data.length + bs - rest);
                out[out.length - 1] = (byte) (bs - rest);
                if (type == 4) {
                    Arrays.fill(out, data.length, out.length, (byte) (bs - rest));
                }
                return out;
            }
            default:
                throw new TAException("unsupported padding " + type);
        }
    }

    /** Takes off the padding that pad puts on; zero padding (2) can't be told from data and stays. */
    private static byte[] unpad(byte[] data, int type) throws TAException {
        int end = data.length;
        if (type == 0 || type == 1) {
            while (end > 0 && data[end - 1] == 0) {
                end--;
            }
            if (end == 0 || data[end - 1] != (byte) 0x80) {
                throw new TAException("bad padding");
            }
            end--;
        } else if (type == 3 || type == 4) {
            int n = end == 0 ? 0 : data[end - 1] & 0xFF;
            if (n == 0 || n > end) {
                throw new TAException("bad padding");
            }
            end -= n;
        }
        return Arrays.copyOf(data, end);
    }

    private byte[] crypt(int opmode, int mode, byte[] blob, byte[] factor, int sessType, byte[] sessFactor,
                         int pad, byte[] data, byte[] iv) throws TAException {
        blob = session(derive(blob, factor), sessType, sessFactor);
        if (opmode == Cipher.ENCRYPT_MODE) {
            return cipher(opmode, mode, blob, pad(data, pad, blockSize(blob)), iv);
        }
        return unpad(cipher(opmode, mode, blob, data, iv), pad);
    }

    public byte[] dataEncrypt(int mode, int index, byte[] factor, int sessType, byte[] sessFactor, int pad,
                              byte[] data, byte[] iv) throws TAException {
        return crypt(Cipher.ENCRYPT_MODE, mode, key(index), factor, sessType, sessFactor, pad, data, iv);
    }

    public byte[] dataEncrypt(int mode, byte[] key, int keyType, byte[] factor, int sessType, byte[] sessFactor,
                              int pad, byte[] data, byte[] iv) throws TAException {
        return crypt(Cipher.ENCRYPT_MODE, mode, key, factor, sessType, sessFactor, pad, data, iv);
    }

    public byte[] dataDecrypt(int mode, int index, byte[] factor, int sessType, byte[] sessFactor, int pad,
                              byte[] data, byte[] iv) throws TAException {
        return crypt(Cipher.DECRYPT_MODE, mode, key(index), factor, sessType, sessFactor, pad, data, iv);
    }

    public byte[] dataDecrypt(int mode, byte[] key, int keyType, byte[] factor, int sessType, byte[] sessFactor,
                              int pad, byte[] data, byte[] iv) throws TAException {
        return crypt(Cipher.DECRYPT_MODE, mode, key, factor, sessType, sessFactor, pad, data, iv);
    }

    /** Algorithm 1: CBC-MAC (ANSI X9.9 with a DES key) over the padded data, from iv. */
    public byte[] calcDadaMAC(int alg, int index, byte[] factor, int sessType, byte[] sessKey, int pad,
                              byte[] data, byte[] iv) throws TAException {
        return calcDadaMAC(alg, key(index), 0, factor, sessType, sessKey, pad, data, iv);
    }

    public byte[] calcDadaMAC(int alg, byte[] key, int keyType, byte[] factor, int sessType, byte[] sessKey,
                              int pad, byte[] data, byte[] iv) throws TAException {
        if (alg != 1) {
            throw new TAException("unsupported MAC algorithm " + alg);
        }
        byte[] blob = session(derive(key, factor), sessType, sessKey);
        byte[] out = cipher(Cipher.ENCRYPT_MODE, 1, blob, pad(data, pad, blockSize(blob)), iv);
        return Arrays.copyOfRange(out, out.length - blockSize(blob), out.length);
    }

    private byte[] checkValue(byte[] blob) throws TAException {
        return Arrays.copyOf(cipher(Cipher.ENCRYPT_MODE, 0, blob, new byte[blockSize(blob)], null), 4);
    }

    /** [0] the new key's blob, [1] its check value. */
    public List<byte[]> generateWorkKey(char alg, int keyType, int flag) throws TAException {
        int at = "ZXYLMNR".indexOf(alg);
        if (at < 0) {
            throw new TAException("unsupported key algorithm " + alg);
        }
        byte[] raw = new byte[new int[] {8, 16, 24, 16, 24, 32, 16}[at]];
        random.nextBytes(raw);
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(blob(alg, raw));
        out.add(checkValue(out.get(0)));
        return out;
    }

    /** [0] the derived key encrypted (ECB) under the protect key, [1] the derived key's check value. */
    private List<byte[]> deriveUnder(byte[] src, byte[] factor, byte[] protect) throws TAException {
        byte[] derived = derive(src, factor);
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(cipher(Cipher.ENCRYPT_MODE, 0, protect, Arrays.copyOfRange(derived, 1, derived.length), null));
        out.add(checkValue(derived));
        return out;
    }

    public List<byte[]> generalDeriveKey(int src, byte[] factor, int protect) throws TAException {
        return deriveUnder(key(src), factor, key(protect));
    }

    public List<byte[]> generalDeriveKey(int src, byte[] factor, byte[] protect, int protectType) throws TAException {
        return deriveUnder(key(src), factor, protect);
    }

    public List<byte[]> generalDeriveKey(byte[] src, int srcType, byte[] factor, int protect) throws TAException {
        return deriveUnder(src, factor, key(protect));
    }

    public List<byte[]> generalDeriveKey(byte[] src, int srcType, byte[] factor, byte[] protect, int protectType)
            throws TAException {
        return deriveUnder(src, factor, protect);
    }

    // ---- hashes ----

    public byte[] genHash(int type, byte[] data) throws TAException {
        String[] names = {null, "SHA-1", "MD5", null, null, "SHA-224", "SHA-256", "SHA-384", "SHA-512"};
        if (type == 0x14) {
            return sm3(data);
        }
        if (type < 0 || type >= names.length || names[type] == null) {
            throw new TAException("unsupported hash " + type);
        }
        try {
            return MessageDigest.getInstance(names[type]).digest(data);
        } catch (Exception e) {
            throw new TAException("hash failed", e);
        }
    }

    /** SM3 of Z(userId, public key) followed by the data, as SM2 signing hashes. */
    public byte[] genHash(byte[] userId, byte[] data, byte[] publicKey) throws TAException {
        ECPoint q = sm2Public(publicKey).getQ().normalize();
        SM3Digest z = new SM3Digest();
        int bits = userId.length * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(userId, 0, userId.length);
        for (BigInteger v : new BigInteger[] {SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(),
                q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()}) {
            z.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
        }
        byte[] zValue = new byte[32];
        z.doFinal(zValue, 0);
        byte[] all = Arrays.copyOf(zValue, 32 + data.length);
        System.arraycopy(data, 0, all, 32, data.length);
        return sm3(all);
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    // ---- RSA ----

    private static byte[] rsaPublicDer(BigInteger n, BigInteger e) throws TAException {
        try {
            return new org.bouncycastle.asn1.pkcs.RSAPublicKey(n, e).getEncoded();
        } catch (Exception ex) {
            throw new TAException("RSA key encoding failed", ex);
        }
    }

    private static PublicKey rsaPublic(byte[] der) throws TAException {
        try {
            org.bouncycastle.asn1.pkcs.RSAPublicKey k = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(der);
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        } catch (Exception e) {
            throw new TAException("not an RSA public key", e);
        }
    }

    private static RSAPrivateCrtKey rsaPrivate(byte[] blob) throws TAException {
        try {
            return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(blob));
        } catch (Exception e) {
            throw new TAException("not an RSA private key", e);
        }
    }

    /** [0] the public key (PKCS#1 DER), [1] the private key blob. */
    public List<byte[]> genRsaKeypair(int bits, int exponent, int flag) throws TAException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(new RSAKeyGenParameterSpec(bits, BigInteger.valueOf(exponent)), random);
            KeyPair kp = g.generateKeyPair();
            RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
            List<byte[]> out = new ArrayList<byte[]>();
            out.add(rsaPublicDer(priv.getModulus(), priv.getPublicExponent()));
            out.add(priv.getEncoded());
            return out;
        } catch (TAException e) {
            throw e;
        } catch (Exception e) {
            throw new TAException("RSA key generation failed", e);
        }
    }

    /**
     * [0] public key DER, [1] private key encrypted under the protect key, [2] the protect key's
     * index (none for a blob), [3] its check value, [4] modulus, [5] private exponent encrypted
     * under the protect key, [6] modulus.
     */
    private List<byte[]> exportRsa(byte[] privBlob, byte[] protect, byte[] index, byte[] factor) throws TAException {
        RSAPrivateCrtKey priv = rsaPrivate(privBlob);
        protect = derive(protect, factor);
        byte[] modulus = BigIntegers.asUnsignedByteArray(priv.getModulus());
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(rsaPublicDer(priv.getModulus(), priv.getPublicExponent()));
        out.add(cipher(Cipher.ENCRYPT_MODE, 0, protect, pad(privBlob, 0, blockSize(protect)), null));
        out.add(index);
        out.add(checkValue(protect));
        out.add(modulus);
        out.add(cipher(Cipher.ENCRYPT_MODE, 0, protect,
                pad(BigIntegers.asUnsignedByteArray(priv.getPrivateExponent()), 0, blockSize(protect)), null));
        out.add(modulus);
        return out;
    }

    public List<byte[]> exportRsaKey(byte[] privBlob, int protect, byte[] factor) throws TAException {
        return exportRsa(privBlob, key(protect), new byte[] {(byte) (protect >> 8), (byte) protect}, factor);
    }

    public List<byte[]> exportRsaKey(byte[] privBlob, byte[] protect, int protectType, byte[] factor) throws TAException {
        return exportRsa(privBlob, protect, new byte[0], factor);
    }

    private static String signatureAlg(int hashType) throws TAException {
        switch (hashType) {
            case 1: return "SHA1withRSA";
            case 2: return "MD5withRSA";
            case 5: return "SHA224withRSA";
            case 6: return "SHA256withRSA";
            case 7: return "SHA384withRSA";
            case 8: return "SHA512withRSA";
            default: throw new TAException("unsupported hash " + hashType);
        }
    }

    public byte[] genRsaSignature(int hashType, int padType, byte[] data, int index) throws TAException {
        return genRsaSignature(hashType, padType, data, key(index));
    }

    public byte[] genRsaSignature(int hashType, int padType, byte[] data, byte[] privBlob) throws TAException {
        try {
            Signature s = Signature.getInstance(signatureAlg(hashType));
            s.initSign(rsaPrivate(privBlob));
            s.update(data);
            return s.sign();
        } catch (TAException e) {
            throw e;
        } catch (Exception e) {
            throw new TAException("RSA signing failed", e);
        }
    }

    public boolean verifyRsaSignature(int hashType, int padType, byte[] data, int index, byte[] signature)
            throws TAException {
        return verifyRsaSignature(hashType, padType, data, key(index), signature);
    }

    public boolean verifyRsaSignature(int hashType, int padType, byte[] data, byte[] publicDer, byte[] signature)
            throws TAException {
        try {
            Signature s = Signature.getInstance(signatureAlg(hashType));
            s.initVerify(rsaPublic(publicDer));
            s.update(data);
            return s.verify(signature);
        } catch (TAException e) {
            throw e;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] rsa(int opmode, int pad, java.security.Key key, byte[] data) throws TAException {
        try {
            Cipher c = Cipher.getInstance(pad == 1 ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/NoPadding");
            c.init(opmode, key);
            return c.doFinal(data);
        } catch (Exception e) {
            throw new TAException("RSA operation failed: " + e.getMessage(), e);
        }
    }

    public byte[] RsaPublicKeyEnc(int pad, byte[] data, int index) throws TAException {
        return RsaPublicKeyEnc(pad, data, key(index));
    }

    public byte[] RsaPublicKeyEnc(int pad, byte[] data, byte[] publicDer) throws TAException {
        return rsa(Cipher.ENCRYPT_MODE, pad, rsaPublic(publicDer), data);
    }

    public byte[] RsaPrivateKeyDec(int pad, int index, byte[] data) throws TAException {
        return RsaPrivateKeyDec(pad, key(index), data);
    }

    public byte[] RsaPrivateKeyDec(int pad, byte[] privBlob, byte[] data) throws TAException {
        PrivateKey key = rsaPrivate(privBlob);
        return rsa(Cipher.DECRYPT_MODE, pad, key, data);
    }

    // ---- SM2 ----

    private static ECPublicKeyParameters sm2Public(byte[] der) throws TAException {
        if (der == null || der.length < 65) {
            throw new TAException("not an SM2 public key");
        }
        try {
            return new ECPublicKeyParameters(SM2.getCurve().decodePoint(
                    Arrays.copyOfRange(der, der.length - 65, der.length)), SM2_DOMAIN);
        } catch (Exception e) {
            throw new TAException("not an SM2 public key", e);
        }
    }

    private static ECPrivateKeyParameters sm2Private(byte[] d) throws TAException {
        if (d == null || d.length != 32) {
            throw new TAException("wrong SM2 private key length");
        }
        return new ECPrivateKeyParameters(new BigInteger(1, d), SM2_DOMAIN);
    }

    private static DSAEncoding encoding(int format) {
        return format == 0 ? PlainDSAEncoding.INSTANCE : StandardDSAEncoding.INSTANCE;
    }

    /** [0] the public key (DER SubjectPublicKeyInfo), [1] the private key. */
    public List<byte[]> genSM2Keypair(int flag) {
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(Hex.decode(SM2_DER_PREFIX + Hex.toHexString(SM2.getG().multiply(d).normalize().getEncoded(false))));
        out.add(BigIntegers.asUnsignedByteArray(32, d));
        return out;
    }

    /** [0] the public key, [1] the private key encrypted under the protect key. */
    private List<byte[]> exportSm2(byte[] pub, byte[] priv, byte[] protect, byte[] factor) throws TAException {
        protect = derive(protect, factor);
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(pub);
        out.add(cipher(Cipher.ENCRYPT_MODE, 0, protect, priv, null));
        return out;
    }

    public List<byte[]> exportSM2Key(byte[] pub, byte[] priv, int protect, byte[] factor) throws TAException {
        return exportSm2(pub, priv, key(protect), factor);
    }

    public List<byte[]> exportSM2Key(byte[] pub, byte[] priv, byte[] protect, int protectType, byte[] factor)
            throws TAException {
        return exportSm2(pub, priv, protect, factor);
    }

    public byte[] genSM2Signature(byte[] userId, int format, byte[] data, int index) throws TAException {
        return genSM2Signature(userId, format, data, null, key(index));
    }

    /** Format 0: r||s (64 bytes); 1: DER. */
    public byte[] genSM2Signature(byte[] userId, int format, byte[] data, byte[] publicKey, byte[] privateKey)
            throws TAException {
        try {
            SM2Signer signer = new SM2Signer(encoding(format));
            signer.init(true, new ParametersWithID(new ParametersWithRandom(sm2Private(privateKey), random), userId));
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        } catch (TAException e) {
            throw e;
        } catch (Exception e) {
            throw new TAException("SM2 signing failed", e);
        }
    }

    public boolean verifySM2Signature(byte[] userId, int format, byte[] data, int index, byte[] signature)
            throws TAException {
        return verifySM2Signature(userId, format, data, signature, key(index));
    }

    public boolean verifySM2Signature(byte[] userId, int format, byte[] data, byte[] signature, byte[] publicKey)
            throws TAException {
        SM2Signer signer = new SM2Signer(encoding(format));
        signer.init(false, new ParametersWithID(sm2Public(publicKey), userId));
        signer.update(data, 0, data.length);
        try {
            return signer.verifySignature(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] sm2(boolean encrypt, CipherParameters key, byte[] data) throws TAException {
        try {
            SM2Engine engine = new SM2Engine();
            engine.init(encrypt, key);
            return engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw new TAException("SM2 " + (encrypt ? "encryption" : "decryption") + " failed", e);
        }
    }

    public byte[] SM2PublicKeyEnc(byte[] data, int index) throws TAException {
        return SM2PublicKeyEnc(data, key(index));
    }

    public byte[] SM2PublicKeyEnc(byte[] data, byte[] publicKey) throws TAException {
        return sm2(true, new ParametersWithRandom(sm2Public(publicKey), random), data);
    }

    public byte[] SM2PrivateKeyDec(byte[] data, int index) throws TAException {
        return SM2PrivateKeyDec(data, key(index));
    }

    public byte[] SM2PrivateKeyDec(byte[] data, byte[] privateKey) throws TAException {
        return sm2(false, sm2Private(privateKey), data);
    }
}
