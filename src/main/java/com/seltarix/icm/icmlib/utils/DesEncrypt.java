package com.seltarix.icm.icmlib.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/3DES MAC：数据补80 00..，CBC链；16字节密钥按ANSI X9.19（末块3DES）
 */
public class DesEncrypt {

    public String Mac(String data, String iv, String key) {
        try {
            byte[] k = PubUtils.StrToHex(key);
            byte[] kl = new byte[8];
            System.arraycopy(k, 0, kl, 0, 8);
            byte[] d = PubUtils.StrToHex(data + "80");
            byte[] padded = new byte[(d.length + 7) / 8 * 8];
            System.arraycopy(d, 0, padded, 0, d.length);
            byte[] block = PubUtils.StrToHex(iv);
            for (int off = 0; off < padded.length; off += 8) {
                for (int i = 0; i < 8; i++) {
                    block[i] ^= padded[off + i];
                }
                block = des(Cipher.ENCRYPT_MODE, kl, block);
            }
            if (k.length >= 16) {
                byte[] kr = new byte[8];
                System.arraycopy(k, 8, kr, 0, 8);
                block = des(Cipher.ENCRYPT_MODE, kl, des(Cipher.DECRYPT_MODE, kr, block));
            }
            return PubUtils.HexTostr(block, 4);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, "DES"));
        return c.doFinal(data);
    }
}
