/*
 * Wraps the Java cryptography APIs behind hex-string interfaces: SHA-1, MD5 and HMAC-SHA1 digests,
 * DES and triple-DES block encryption, a DES MAC through MacCalculator, and RSA key building,
 * encryption, decryption, signing and verification. Keys, data and results mostly travel as hex
 * strings that are converted with HexUtil at the edges. RSA keys are built by buildRsaKeySpec from
 * hex components selected by a numeric flag. The two export methods write the same components back
 * out as hex under fixed map names that other code can parse again. Most failures are printed and
 * turned into a null or false return rather than thrown.
 */
package com.seltarix.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.seltarix.util.HexUtil;

public final class CryptoUtil {
    private final static String HMAC_ALGORITHM = "HmacSHA1";
    /**
     * Eight zero bytes, one DES block; every CBC call in this class starts from this same IV.
     */
    private final static byte[] IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, };

    private static String sha1Hex(String s) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across machines.
            md5.update(s.getBytes());
            return toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String sha1HexBytes(String sHex) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("SHA-1");
            // Unlike sha1Hex, the input is hex text, which is decoded to raw bytes before hashing.
            md5.update(HexUtil.hexToBytes(sHex));
            return toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] randomBytes(int iLen) {
        SecureRandom sr = null;
        try {
            // Uses the SHA1PRNG algorithm by name.
            sr = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bytesRandom = new byte[iLen];
        sr.nextBytes(bytesRandom);
        return bytesRandom;
    }

    private static byte[] randomBytesMath(int iLen) {
        byte[] bytesRandom = new byte[iLen];
        for (int i = 0; i < iLen; i++) {
            // Math.random() is below 1, so iR lies in 0..255; the cast folds 128..255 into
            // negative bytes.
            int iR = (int) (Math.random() * 256);
            bytesRandom[i] = (byte) iR;
        }
        return bytesRandom;
    }

    private static String desMacHex(String sData, String sKey) {
        MacCalculator macc = new MacCalculator();
        String sMAC = "0000000000000000";
        // All three hex inputs are decoded to bytes; the sixteen-zero hex string is passed as the
        // IV argument.
        return toHex(macc.computeMac(HexUtil.hexToBytes(sMAC), HexUtil.hexToBytes(sKey), HexUtil.hexToBytes(sData)));
    }

    private static String desMacBytesHex(byte[] IV, byte[] Key, byte[] Msg) {
        MacCalculator macc = new MacCalculator();
        // Argument order is IV, key, message, matching desMacHex.
        return toHex(macc.computeMac(IV, Key, Msg));
    }

    private static String desCrypt(String sKey, String sMsg, boolean bEnc,
            Boolean bCBC) {
        String sInstance = "DES/ECB/NoPadding";
        byte[] bytesMsg = null;
        // 2 and 1 are the values of Cipher.DECRYPT_MODE and Cipher.ENCRYPT_MODE.
        int model = 2;
        if (bCBC) {
            sInstance = "DES/CBC/NoPadding";
        }
        if (bEnc) {
            // Pads to a multiple of 8 bytes and always adds at least one byte. For example 5 bytes
            // give 3 more, and 8 bytes give a full extra block.
            int iEven = 8 - sMsg.length() / 2 % 8;
            bytesMsg = new byte[iEven + sMsg.length() / 2];
            System.arraycopy(HexUtil.hexToBytes(sMsg), 0, bytesMsg, 0, sMsg.length() / 2);
            // The 0x80 marker goes right after the data and the remaining pad bytes stay zero.
            // Decryption does not strip it.
            bytesMsg[(sMsg.length() / 2)] = (byte) 0x80;
            model = 1;
        }
        else
        {
            // With NoPadding the decoded length must already be a multiple of 8, or doFinal throws
            // and null is returned.
            bytesMsg = HexUtil.hexToBytes(sMsg);
        }

        IvParameterSpec iv = new IvParameterSpec(IV);

        byte[] bytesRet = new byte[bytesMsg.length];
        try {
            Cipher c = Cipher.getInstance(sInstance);
            SecretKeySpec mySecretKey = new SecretKeySpec(HexUtil.hexToBytes(sKey),
                    "DES");
            if(bCBC)
            {
                c.init(model, mySecretKey, iv);
            }
            else
            {
                c.init(model, mySecretKey);
            }
            int iPos = c.doFinal(bytesMsg, 0, bytesMsg.length, bytesRet);
            // A zero-length result or any exception yields null.
            if (iPos != 0) {
                return HexUtil.bytesToHex(bytesRet, iPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String tripleDesEncrypt(String sKey, String sData,
            boolean padding, boolean cbcflag, Boolean isBatch) {
        String instance = "DESede/ECB/NoPadding";
        String sRet = null;
        byte ibuf[] = null;
        byte output[] = null;
        IvParameterSpec iv = null;

        // isBatch alone selects CBC with the zero IV; otherwise ECB is used.
        if (isBatch) {
            instance = "DESede/CBC/NoPadding";
            iv = new IvParameterSpec(IV);
        }
        int blockLen = sData.length() / 2;
        int i = 8 - blockLen % 8;
        // Zero-fills up to the next 8-byte boundary. For example 10 bytes give i = 6 and 16 in
        // total, while 8 bytes give i = 8, so no extra bytes are added.
        int extraLen = (i == 8 ? 0 : i);
        ibuf = new byte[extraLen + blockLen];
        if (blockLen == 0) {
            // Empty data is encrypted as the single block 80 00 00 00 00 00 00 00.
            ibuf = HexUtil.hexToBytes("8000000000000000");
        } else {
            byte data[] = HexUtil.hexToBytes(sData);
            System.arraycopy(data, 0, ibuf, 0, blockLen);
        }
        output = new byte[ibuf.length];

        try {
            Cipher cipher = Cipher.getInstance(instance);

            // The hex key is decoded and given to the DESede cipher; its byte length must suit
            // that algorithm or the exception path returns null.
            SecretKeySpec mySecretKey = new SecretKeySpec(HexUtil.hexToBytes(sKey),
                    "DESede");
            if (isBatch) {
                cipher.init(Cipher.ENCRYPT_MODE, mySecretKey, iv);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, mySecretKey);
            }

            int outputLen = cipher.doFinal(ibuf, 0, ibuf.length, output);
            if (outputLen != 0) {
                sRet = HexUtil.bytesToHex(output, outputLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sRet;
    }

    private static String toHex(byte[] bytes) {
        if (bytes != null) {
            StringBuilder ret = new StringBuilder(bytes.length << 1);
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two lowercase hex digits, with a leading zero added below 16.
                String s = Integer.toString((int) (bytes[i] & 0xFF), 16);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                ret.append(s);
            }
            return ret.toString();
        }
        return null;
    }

    private static String hmacSha1Hex(byte[] msg, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(msg);
        return HexUtil.bytesToHex(rawHmac, rawHmac.length);
    }

    private static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] byteDigest = md.digest(s.getBytes());
            String resultMD5 = "";
            int j;
            for (int i = 0; i < byteDigest.length; i++) {
                j = byteDigest[i];
                // Adding 256 turns a signed byte into 0..255 before hex formatting.
                if (byteDigest[i] < 0)
                    j += 256;

                String tmp = Integer.toHexString(j);
                if (tmp.length() < 2)
                    tmp = "0" + tmp;

                resultMD5 += tmp;
            }
            return resultMD5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String rsaPublicCrypt(String sModulus, byte[] bytesData,
            Boolean bEncrypt) {
        String rawHmac = null;
        // These bytes form the fixed public exponent 0x010001, that is 65537; only the modulus
        // comes from the caller.
        byte[] pubExpBytes = { 0x01, 0x00, 0x01 };
        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(
                sModulus, 16), new BigInteger(pubExpBytes));
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey pubKey = (RSAPublicKey) keyFactory
                    .generatePublic(pubKeySpec);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (bEncrypt) {
                c.init(Cipher.ENCRYPT_MODE, pubKey);
            } else {
                c.init(Cipher.DECRYPT_MODE, pubKey);
            }
            // Input longer than the modulus byte length returns null before doFinal runs. For
            // example a 1024-bit modulus allows at most 128 bytes.
            int blockSize = (pubKey.getModulus().bitLength() + 7) / 8;
            int inputLen = bytesData.length;
            if (inputLen > blockSize) {
                return rawHmac;
            }
            byte[] r = c.doFinal(bytesData, 0, inputLen);
            if (r.length != 0) {
                return HexUtil.bytesToHex(r, r.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static KeyPair generateRsaKeyPair(int bits) {
        KeyPairGenerator kpg = null;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns null when no RSA generator is available.
        if (kpg != null) {
            kpg.initialize(bits);
            KeyPair kp = kpg.generateKeyPair();
            return kp;
        }
        return null;
    }

    private static KeySpec buildRsaKeySpec(int iFlag, String sPriModulus,
            String sPriExp, String sPriP, String sPriQ, String sPriExpP,
            String sPriExpQ, String sPriQInv, String sPubModulus, String sPubExp) {
        KeySpec keySpec = null;
        // iFlag 3 builds a CRT private key, 1 a public key and 2 a plain private key. Any other
        // flag, or a missing required component, returns null. All components are parsed as hex,
        // so malformed text throws NumberFormatException, which is not caught here.
        if (iFlag == 3) {
            if (sPriExpP != null && sPriExpQ != null && sPriExp != null
                    && sPriModulus != null && sPriP != null && sPriQ != null
                    && sPriQInv != null && sPubExp != null) {
                BigInteger bigpriP = new BigInteger(sPriP, 16);
                BigInteger bigpriQ = new BigInteger(sPriQ, 16);
                BigInteger bigpriExpP = new BigInteger(sPriExpP, 16);
                BigInteger bigpriExpQ = new BigInteger(sPriExpQ, 16);
                BigInteger bigpriQInv = new BigInteger(sPriQInv, 16);
                BigInteger bigpriExp = new BigInteger(sPriExp, 16);
                BigInteger bigpriModulus = new BigInteger(sPriModulus, 16);
                BigInteger bigPubExp = new BigInteger(sPubExp, 16);
                // The spec takes its arguments in the order modulus, public exponent, private
                // exponent, p, q, dp, dq, q inverse.
                keySpec = new RSAPrivateCrtKeySpec(bigpriModulus, bigPubExp,
                        bigpriExp, bigpriP, bigpriQ, bigpriExpP, bigpriExpQ,
                        bigpriQInv);
            }
        } else if (iFlag == 1) { // 公玥
            if (sPubExp != null && sPubModulus != null) {
                BigInteger bigPubExp = new BigInteger(sPubExp, 16);
                BigInteger bigPubModulus = new BigInteger(sPubModulus, 16);
                keySpec = new RSAPublicKeySpec(bigPubModulus, bigPubExp);
            }
        } else if (iFlag == 2) { // 私玥,不带CRT参数
            if (sPriModulus != null && sPriExp != null) {
                BigInteger bigpriExp = new BigInteger(sPriExp, 16);
                BigInteger bigpriModulus = new BigInteger(sPriModulus, 16);
                keySpec = new RSAPrivateKeySpec(bigpriModulus, bigpriExp);
            }
        }
        return keySpec;
    }

    private static byte[] rsaPrivateDecrypt(byte[] data, String sInst,
            String sModulus, String sExp) {
        byte[] resultData = null;
        // A null key spec makes generatePrivate throw inside the try below, which also ends in a
        // null return.
        KeySpec keySpec = buildRsaKeySpec(2, sModulus, sExp, null, null, null,
                null, null, null, null);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e3) {
            e3.printStackTrace();
        }

        if (keyFactory != null) {
            try {
                PrivateKey privatePublicKey = keyFactory
                        .generatePrivate(keySpec);
                // sInst is the full cipher transformation string, so the caller chooses the
                // padding.
                Cipher c = Cipher.getInstance(sInst);
                c.init(Cipher.DECRYPT_MODE, privatePublicKey);
                resultData = c.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultData;
    }

    private static byte[] rsaCrtDecrypt(byte[] dataBytes, String sInst,
            String sModulus, String sExp, String sExpP, String sExpQ,
            String sP, String sQ, String sQinv, String sPubExp) {
        byte[] resultData;

        // Checking every component first means buildRsaKeySpec is guaranteed to return a CRT spec
        // here.
        if (sModulus == null || sExp == null || sExpP == null || sExpQ == null
                || sP == null || sQ == null || sQinv == null || sPubExp == null
                || dataBytes == null) {
            return null;
        }
        // The positions of p, q, dp and dq differ between this method's parameters and
        // buildRsaKeySpec; the call maps them by name.
        KeySpec keySpec = buildRsaKeySpec(3, sModulus, sExp, sP, sQ, sExpP,
                sExpQ, sQinv, null, sPubExp);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e3) {
            e3.printStackTrace();
        }

        if (keyFactory == null) {
            return null;
        }

        try {
            PrivateKey privatePublicKey = keyFactory.generatePrivate(keySpec);
            Cipher c = Cipher.getInstance(sInst);
            c.init(Cipher.DECRYPT_MODE, privatePublicKey);
            resultData = c.doFinal(dataBytes);
            return resultData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] rsaPublicEncrypt(byte[] data, String sInst,
            String sModulus, String sExp) {
        byte[] resultData = null;
        KeySpec keySpec = buildRsaKeySpec(1, null, null, null, null, null,
                null, null, sModulus, sExp);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e3) {
            e3.printStackTrace();
        }

        if (keyFactory != null) {
            PublicKey privatePublicKey = null;
            // A key-spec failure is printed and leaves the key null; the cipher step still runs
            // and its failure is caught below.
            try {
                privatePublicKey = keyFactory.generatePublic(keySpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
            // Only the listed checked exceptions are caught, so runtime exceptions still reach the
            // caller.
            try {
                Cipher c = Cipher.getInstance(sInst);
                c.init(Cipher.ENCRYPT_MODE, privatePublicKey);

                resultData = c.doFinal(data);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }
        return resultData;
    }

    private static byte[] rsaSign(byte[] b, String sAlgorithm, int iFlag,
            String sPriModulus, String sPriExp, String sCrtExp, String sCrtS,
            String sCrtP, String sCrtQ, String sQinv, String sPubExp) {
        PrivateKey signingKey = null;
        byte[] rawHmac = null;
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        KeySpec pKeySpec = null;
        // For the CRT case sCrtExp is passed as dp and sCrtS as dq. For flag 2 only the modulus
        // and private exponent are used.
        if (iFlag == 3) { // CRT
            pKeySpec = buildRsaKeySpec(iFlag, sPriModulus, sPriExp, sCrtP,
                    sCrtQ, sCrtExp, sCrtS, sQinv, null, sPubExp);

            try {
                signingKey = keyFactory.generatePrivate(pKeySpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        } else if (iFlag == 2) { // 私玥
            pKeySpec = buildRsaKeySpec(iFlag, sPriModulus, sPriExp, sCrtP,
                    sCrtQ, sCrtExp, sCrtS, sQinv, null, sPubExp);

            try {
                signingKey = keyFactory.generatePrivate(pKeySpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        } else {
            // Flags other than 2 and 3 cannot sign and return null.
            return null;
        }

        Signature rsa = null;
        try {
            rsa = Signature.getInstance(sAlgorithm);
            rsa.initSign(signingKey);
            rsa.update(b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        try {
            // Returns the raw signature bytes, or null if signing fails.
            rawHmac = rsa.sign();
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        return rawHmac;
    }

    /**
     * modulusBytes is the signed data fed to update, and pin is the signature checked against it.
     */
    private static boolean rsaVerify(byte[] modulusBytes, byte[] pin,
            String sAlgorithm, String sPubModulus, String sPubExp) {
        KeySpec pKeySpec = buildRsaKeySpec(1, null, null, null, null, null,
                null, null, sPubModulus, sPubExp);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        PublicKey sigKey = null;
        try {
            sigKey = keyFactory.generatePublic(pKeySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        boolean rc = false;
        Signature sigEngine = null;
        try {
            sigEngine = Signature.getInstance(sAlgorithm);
            sigEngine.initVerify(sigKey);
            sigEngine.update(modulusBytes);
            rc = sigEngine.verify(pin);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        // Stays false whenever any caught step fails.
        return rc;
    }

    private static void exportRsaKeys(KeyPair key, Map bundle) {
        RSAPrivateKey privateKey = (RSAPrivateKey) key.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
        BigInteger e = publicKey.getPublicExponent();
        BigInteger n = publicKey.getModulus();
        // BigInteger.toString(16) gives lowercase hex with no leading zeros, which buildRsaKeySpec
        // can parse back with radix 16.
        bundle.put("RSA_Pub_Modulus", n.toString(16));
        bundle.put("RSA_Pub_Exponent", e.toString(16));
        n = privateKey.getModulus();
        BigInteger d = privateKey.getPrivateExponent();
        bundle.put("RSA_Pri_Modulus", n.toString(16));
        bundle.put("RSA_Pri_Exponent", d.toString(16));
    }

    private static void exportRsaKeysCrt(KeyPair key, Map bundle) {
        // Throws ClassCastException when the private key does not carry CRT components.
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) key.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
        BigInteger n = publicKey.getModulus();
        BigInteger e = publicKey.getPublicExponent();
        bundle.put("RSA_Pub_Modulus", n.toString(16));
        bundle.put("RSA_Pub_Exponent", e.toString(16));
        n = privateKey.getModulus();
        BigInteger d = privateKey.getPrivateExponent();
        BigInteger p = privateKey.getPrimeP();
        BigInteger q = privateKey.getPrimeQ();
        BigInteger dp = privateKey.getPrimeExponentP();
        BigInteger dq = privateKey.getPrimeExponentQ();
        BigInteger qi = privateKey.getCrtCoefficient();
        // The private modulus is read again from the private key rather than reusing the public
        // one.
        bundle.put("RSA_Pri_Modulus", n.toString(16));
        bundle.put("RSA_Pri_P", p.toString(16));
        bundle.put("RSA_Pri_Q", q.toString(16));
        bundle.put("RSA_Pri_DP", dp.toString(16));
        bundle.put("RSA_Pri_DQ", dq.toString(16));
        bundle.put("RSA_Pri_QINV", qi.toString(16));
        bundle.put("RSA_Pri_Exponent", d.toString(16));
    }
}
