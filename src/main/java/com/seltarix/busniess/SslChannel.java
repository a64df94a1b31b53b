package com.seltarix.busniess;

import com.seltarix.enc.util.HexBinary;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure channel to the terminal: APDUs go out and replies come back 3DES-ECB encrypted under the
 * session key; without an established session key both calls give null.
 */
public final class SslChannel {
    private static final SslChannel INSTANCE = new SslChannel();
    /**
     * null until a session is set up. A length DESede rejects makes crypt give null.
     */
    byte[] sessionKey;

    public static SslChannel getInstance() {
        return INSTANCE;
    }

    /** Encrypts the hex APDU, padded with 80 00.. to whole blocks. */
    public String SSLEnApdu(String apdu) {
        byte[] plain = HexBinary.decode(apdu);
        // Always adds at least the 80 byte: 5 bytes pad to 8, and 8 bytes pad to 16.
        byte[] padded = new byte[(plain.length / 8 + 1) * 8];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        padded[plain.length] = (byte) 0x80;
        byte[] out = crypt(Cipher.ENCRYPT_MODE, padded);
        return out == null ? null : HexBinary.encode(out);
    }

    /** Decrypts the hex reply and takes off the 80 00.. padding. */
    public String SSLDecryptRes(String res) {
        byte[] out = crypt(Cipher.DECRYPT_MODE, HexBinary.decode(res));
        if (out == null) {
            return null;
        }
        int end = out.length - 1;
        // Strips trailing zeros. The last non-zero byte must then be 80, or the result is null.
        while (end >= 0 && out[end] == 0) {
            end--;
        }
        if (end < 0 || out[end] != (byte) 0x80) {
            return null;
        }
        // The copy stops before the 80 marker.
        byte[] plain = new byte[end];
        System.arraycopy(out, 0, plain, 0, end);
        return HexBinary.encode(plain);
    }

    private byte[] crypt(int mode, byte[] data) {
        // NoPadding needs whole 8-byte blocks. Other lengths give null.
        if (sessionKey == null || data.length % 8 != 0) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(sessionKey, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
