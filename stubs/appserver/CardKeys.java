/*
 * Stand-in for the card-issuing key system of the app's server (an HSM in real life): the keys of the
 * campus e-purse cards the server issues and the PBOC-style cryptograms made with them. Shared by the
 * cloud-card paths (CloudCardRoutes: the keys it personalises a cloud card with) and the deposit_url
 * operations (CardRoutes: MAC2 of a load, checking the card's TAC, encrypting the card's challenge).
 * All values are hex strings; a card is named by its serial (the 4-byte UID at offset 10 of EF15).
 *
 * Card key = 3DES(master, uid || ~uid) || 3DES(master, ~(uid || ~uid)), one master per key type.
 * Session keys: load 3DES(DLK, random || online ATC || 8000); purchase 3DES(DPK, random || offline ATC
 * || last 2 bytes of the terminal transaction number). MACs: single DES, ISO 9797-1 algorithm 1,
 * padding 80 00.., zero IV, first 4 bytes. The TAC key is the XOR of the two halves of the card's DTK.
 */
package appserver;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CardKeys {
    /** Key types as PUT KEY (80D4) takes them. */
    public static final int DTK = 0x25, DLK = 0x26, DPK = 0x27, DEAK = 0x39, PIN = 0x3A;

    private CardKeys() {
    }

    private static String master(int type) {
        switch (type) {
            case DTK: return "2525A1B2C3D4E5F60718293A4B5C6D7E";
            case DLK: return "2626F1E2D3C4B5A69788796A5B4C3D2E";
            case DPK: return "27270F1E2D3C4B5A69788796A5B4C3D2";
            default: return "3939A0B1C2D3E4F5061728394A5B6C7D";
        }
    }

    /** The 16-byte card key of a type (DTK, DLK, DPK, DEAK) for the card with this serial. */
    public static String cardKey(String serial, int type) {
        byte[] d = hex(serial + not(serial));
        return hex(ecb(hex(master(type)), d)) + hex(ecb(hex(master(type)), hex(not(hex(d)))));
    }

    /** A dated purchase key (pushed as an offline LUK) valid from date (yyyyMMdd). */
    public static String purchaseKey(String serial, String date) {
        byte[] d = hex(date + serial);
        return hex(ecb(hex(master(DPK)), d)) + hex(ecb(hex(master(DPK)), hex(not(hex(d)))));
    }

    /** The card's PIN (key type 3A, 6 bytes BCD) as the app derives it from the UID. */
    public static String pin(String uid) {
        byte[] t = hex(uid);
        return six(t[2], t[1], t[0]) + six(t[1], t[0], t[3]);
    }

    private static String six(byte a, byte b, byte c) {
        String s = "00000" + ((a & 0xFF) | (b & 0xFF) << 8 | (c & 0xFF) << 16);
        return s.substring(s.length() - 6);
    }

    /** Data of EXTERNAL AUTHENTICATE (0082): the card's 8-byte challenge under the card's DEAK. */
    public static String encRandom(String serial, String random) {
        return hex(ecb(hex(cardKey(serial, DEAK)), hex(random)));
    }

    public static String loadMac1(String serial, String random, String onlineAtc, String balance, String amount,
                                  String terminal) {
        return mac(loadSession(serial, random, onlineAtc), balance + amount + "02" + terminal);
    }

    public static String loadMac2(String serial, String random, String onlineAtc, String amount, String terminal,
                                  String dateTime) {
        return mac(loadSession(serial, random, onlineAtc), amount + "02" + terminal + dateTime);
    }

    public static String loadTac(String serial, String newBalance, String onlineAtc, String amount, String terminal,
                                 String dateTime) {
        return mac(tacKey(serial), newBalance + onlineAtc + amount + "02" + terminal + dateTime);
    }

    /** MAC1 a POS sends in DEBIT FOR PURCHASE (8054), made with the purchase key dpk. */
    public static String purchaseMac1(String dpk, String random, String offlineAtc, String termTransNo,
                                      String amount, String terminal, String dateTime) {
        return mac(purchaseSession(dpk, random, offlineAtc, termTransNo), amount + "06" + terminal + dateTime);
    }

    public static String purchaseMac2(String dpk, String random, String offlineAtc, String termTransNo,
                                      String amount) {
        return mac(purchaseSession(dpk, random, offlineAtc, termTransNo), amount);
    }

    public static String purchaseTac(String serial, String amount, String terminal, String termTransNo,
                                     String dateTime) {
        return mac(tacKey(serial), amount + "06" + terminal + termTransNo + dateTime);
    }

    static String loadSession(String serial, String random, String onlineAtc) {
        return hex(ecb(hex(cardKey(serial, DLK)), hex(random + onlineAtc + "8000")));
    }

    private static String purchaseSession(String dpk, String random, String offlineAtc, String termTransNo) {
        return hex(ecb(hex(dpk), hex(random + offlineAtc + termTransNo.substring(4))));
    }

    private static String tacKey(String serial) {
        String k = cardKey(serial, DTK);
        return hex(xor(hex(k.substring(0, 16)), hex(k.substring(16))));
    }

    private static String mac(String key, String data) {
        byte[] d = hex(data + "80");
        byte[] m = new byte[(d.length + 7) / 8 * 8];
        System.arraycopy(d, 0, m, 0, d.length);
        byte[] v = new byte[8];
        for (int i = 0; i < m.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                v[j] ^= m[i + j];
            }
            v = ecb(hex(key), v);
        }
        return hex(v).substring(0, 8);
    }

    private static byte[] ecb(byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            }
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    private static String not(String h) {
        return not(hex(h));
    }

    private static String not(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) ~b[i];
        }
        return hex(r);
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
