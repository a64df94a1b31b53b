/*
 * Stand-in for a campus e-purse IC card (PBOC style), the card that sits in a BLE card reader, is
 * tapped by NFC or is built into a wristband; a real card can't be had here. It answers the APDUs the
 * app sends: SELECT by AID, READ BINARY of EF15 (public data), EF16 (holder), SFI 5 (control numbers,
 * offset 0x10) and SFI 4 (password and limits, after external authentication), UPDATE BINARY of SFI
 * 4, 5 and 0x15 (after external authentication), GET BALANCE, GET CHALLENGE, EXTERNAL AUTHENTICATE,
 * VERIFY, INITIALIZE FOR LOAD / PURCHASE, CREDIT FOR LOAD and READ RECORD of the trade log (SFI 0x18).
 * Its keys are the server stand-in's (appserver.CardKeys), so loads and writes the server authorises
 * really take.
 */
package devices;

import appserver.CardKeys;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PbocCard {
    public final String aid;
    public final String serial;
    /** EF15: [10..13] serial, [16..19] inside number (zeros until a TSM opens the card), [20..27] validity, [28] state. */
    public final byte[] ef15 = new byte[30];
    /** EF16: [2..21] name (GBK), [22..53] certificate number, [54] certificate type. */
    public final byte[] ef16 = new byte[55];
    /** SFI 5 from offset 0x10: [0..1] load control number, [2..3] subsidy control number, [15] check. */
    public final byte[] ef05 = new byte[32];
    /** SFI 4: [0..2] password, [3..6] single limit, [7..10] daily limit (fen), [15] check. */
    public final byte[] ef04 = new byte[16];
    public int balance;
    public int onlineAtc;
    public int offlineAtc;
    private final List<byte[]> records = new ArrayList<byte[]>();
    private final SecureRandom random = new SecureRandom();
    private boolean selected;
    private byte[] challenge;
    private boolean authed;
    private String[] pendingLoad;

    public PbocCard(String aid, String serial, String name, String certNo, int balanceFen) {
        this.aid = aid.toUpperCase();
        this.serial = serial.toUpperCase();
        this.balance = balanceFen;
        System.arraycopy(CardKeys.hex(this.serial), 0, ef15, 10, 4);
        System.arraycopy(CardKeys.hex("2024010120301231"), 0, ef15, 20, 8);
        try {
            byte[] n = name.getBytes("GBK");
            System.arraycopy(n, 0, ef16, 2, Math.min(20, n.length));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        byte[] c = certNo.getBytes();
        System.arraycopy(c, 0, ef16, 22, Math.min(32, c.length));
        ef16[54] = 0x01;
    }

    /** Adds a trade to the log as the newest record; type 02 load, 06 purchase; dateTime yyyyMMddHHmmss. */
    public void record(String type, int amountFen, String terminal, String dateTime) {
        String r = String.format("%04X000000%08X", onlineAtc + offlineAtc, amountFen) + type + terminal + dateTime;
        records.add(0, CardKeys.hex(r));
    }

    public String transmit(String apdu) {
        return CardKeys.hex(transmit(CardKeys.hex(apdu)));
    }

    public byte[] transmit(byte[] a) {
        if (a.length < 4) {
            return sw(0x6700);
        }
        int cla = a[0] & 0xFF, ins = a[1] & 0xFF, p1 = a[2] & 0xFF, p2 = a[3] & 0xFF;
        int lc = a.length > 5 ? a[4] & 0xFF : 0;
        int le = a.length == 5 ? a[4] & 0xFF : 0;
        if (a.length > 5 && a.length < 5 + lc) {
            return sw(0x6700);
        }
        byte[] data = a.length > 5 ? Arrays.copyOfRange(a, 5, 5 + lc) : new byte[0];
        if (cla == 0x00 && ins == 0xA4) {
            selected = p1 == 0x04 && CardKeys.hex(data).equals(aid);
            authed = false;
            return selected ? ok(CardKeys.hex("6F" + String.format("%02X", data.length + 2) + "84"
                    + String.format("%02X", data.length) + aid)) : sw(0x6A82);
        }
        if (!selected) {
            return sw(0x6985);
        }
        // Only SELECT checks CLA. Other commands are taken whatever their class, where a real card
        // answers 6E00 to a class it does not support.
        switch (ins) {
            case 0xB0:
                return readBinary(p1, p2, le);
            case 0xD6:
                return updateBinary(p1, p2, data);
            case 0x5C:
                return ok(CardKeys.hex(String.format("%08X", balance)));
            case 0x84:
                challenge = new byte[8];
                random.nextBytes(challenge);
                authed = false;
                return ok(challenge);
            case 0x82:
                if (challenge == null) {
                    return sw(0x6984);
                }
                authed = CardKeys.hex(data).equals(CardKeys.encRandom(serial, CardKeys.hex(challenge)));
                challenge = null;
                return authed ? ok(new byte[0]) : sw(0x6300);
            case 0x20:
                // Every wrong PIN answers 63C2 and nothing is counted, whereas a real card lowers
                // its remaining tries and blocks at zero.
                return CardKeys.hex(data).equals(CardKeys.pin(serial)) ? ok(new byte[0]) : sw(0x63C2);
            case 0x50:
                return initialize(p1, data);
            case 0x52:
                return creditForLoad(data);
            case 0xB2:
                if ((p2 >> 3) != 0x18 || p1 < 1 || p1 > records.size()) {
                    return sw(0x6A83);
                }
                return ok(records.get(p1 - 1));
            // DEBIT FOR PURCHASE (54) is not handled, so a purchase gets 6D00 and never lowers the
            // balance, unlike a real e-purse.
            default:
                return sw(0x6D00);
        }
    }

    private byte[] file(int sfi) {
        switch (sfi) {
            case 0x15: return ef15;
            case 0x16: return ef16;
            case 0x05: return ef05;
            case 0x04: return authed ? ef04 : null;
            default: return new byte[0];
        }
    }

    private byte[] readBinary(int p1, int off, int le) {
        if ((p1 & 0x80) == 0) {
            return sw(0x6981);
        }
        byte[] f = file(p1 & 0x1F);
        if (f == null) {
            return sw(0x6982);
        }
        if (f.length == 0) {
            return sw(0x6A82);
        }
        // Le 00 reads the rest of the file here, while ISO 7816 takes it as 256 bytes.
        int len = le == 0 ? f.length - off : le;
        if (off + len > f.length) {
            return sw(0x6B00);
        }
        return ok(Arrays.copyOfRange(f, off, off + len));
    }

    private byte[] updateBinary(int p1, int off, byte[] data) {
        int sfi = p1 & 0x1F;
        if (sfi != 0x04 && sfi != 0x05 && sfi != 0x15) {
            return sw(0x6981);
        }
        if (!authed) {
            return sw(0x6982);
        }
        byte[] f = sfi == 0x04 ? ef04 : sfi == 0x05 ? ef05 : ef15;
        if (off + data.length > f.length) {
            return sw(0x6B00);
        }
        System.arraycopy(data, 0, f, off, data.length);
        return ok(new byte[0]);
    }

    private byte[] initialize(int p1, byte[] d) {
        if (d.length != 11) {
            return sw(0x6700);
        }
        String amount = CardKeys.hex(Arrays.copyOfRange(d, 1, 5));
        String terminal = CardKeys.hex(Arrays.copyOfRange(d, 5, 11));
        byte[] rnd = new byte[4];
        random.nextBytes(rnd);
        String bal = String.format("%08X", balance);
        if (p1 == 0x01) {
            pendingLoad = null;
            return ok(CardKeys.hex(bal + String.format("%04X", offlineAtc) + "000000" + "0100" + CardKeys.hex(rnd)));
        }
        String atc = String.format("%04X", onlineAtc);
        String r = CardKeys.hex(rnd);
        pendingLoad = new String[] {r, atc, amount, terminal};
        return ok(CardKeys.hex(bal + atc + "0100" + r + CardKeys.loadMac1(serial, r, atc, bal, amount, terminal)));
    }

    private byte[] creditForLoad(byte[] d) {
        if (pendingLoad == null) {
            return sw(0x6985);
        }
        if (d.length != 11) {
            return sw(0x6700);
        }
        String[] p = pendingLoad;
        pendingLoad = null;
        String dateTime = CardKeys.hex(Arrays.copyOfRange(d, 0, 7));
        String mac2 = CardKeys.hex(Arrays.copyOfRange(d, 7, 11));
        if (!mac2.equals(CardKeys.loadMac2(serial, p[0], p[1], p[2], p[3], dateTime))) {
            return sw(0x9302);
        }
        int amount = Integer.parseInt(p[2], 16);
        balance += amount;
        record("02", amount, p[3], dateTime);
        onlineAtc++;
        return ok(CardKeys.hex(CardKeys.loadTac(serial, String.format("%08X", balance), p[1], p[2], p[3], dateTime)));
    }

    private static byte[] ok(byte[] data) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) 0x90;
        return r;
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }
}
