package com.seltarix.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES CBC-MAC (ANSI X9.9) over the message padded with 80 00..; a 16-byte key gives the ANSI X9.19
 * retail MAC (last block through the right key half as well).
 */
final class MacCalculator {

    byte[] computeMac(byte[] iv, byte[] key, byte[] msg) {
        try {
            // Always one 80 byte, then zeros: an 8-byte message pads to 16 bytes.
            byte[] data = new byte[(msg.length / 8 + 1) * 8];
            System.arraycopy(msg, 0, data, 0, msg.length);
            data[msg.length] = (byte) 0x80;
            Cipher left = Cipher.getInstance("DES/ECB/NoPadding");
            // Uses the first 8 key bytes. iv must be 8 bytes.
            left.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
            // Cloned so the caller's iv is left unchanged.
            byte[] block = iv.clone();
            for (int i = 0; i < data.length; i += 8) {
                for (int j = 0; j < 8; j++) {
                    block[j] ^= data[i + j];
                }
                block = left.doFinal(block);
            }
            if (key.length >= 16) {
                Cipher right = Cipher.getInstance("DES/ECB/NoPadding");
                right.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 8, 8, "DES"));
                // X9.19 final step: decrypt with the right half, then encrypt with the left again.
                block = left.doFinal(right.doFinal(block));
            }
            return block;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
