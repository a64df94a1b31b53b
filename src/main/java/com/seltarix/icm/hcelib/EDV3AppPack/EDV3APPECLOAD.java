/*
 * Emulates the card side of an online e-purse load on an Android device, working on a byte image
 * of the card file system (EDV3App.MF) and on keys kept in a SQLCipher database. A load goes in
 * two phases. AirQuanCunInit builds and runs an initialize APDU that checks the new balance and
 * returns MAC1. AirQuancunResultRequest then runs the host's credit APDU, verifies MAC2, and
 * writes the balance, counter and a log record. Each public entry point loads the image through
 * initTagValue and the transient arrays through initRamBytes. Command handlers report their status
 * word as the message of a thrown Exception, and the two phases share state through fields, with
 * ramByte[3] set to 1 by a successful initialize. Changes to the image reach the database through
 * saveInEnd, which rewrites the whole MF row.
 */
package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.util.Log;

import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.javacard.HCEsecurity.DesAlgorthm;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.hcelib.util.UtilTool;
import com.seltarix.icm.icmapp.HBApplication;

import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.RandomData;
import javacard.security.Signature;

import javax.crypto.Cipher;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Used as a single shared instance from getInstance, so the transient arrays and cipher objects
 * created once by initRamBytes keep their contents between the initialize call and the later
 * credit call.
 */
public class EDV3APPECLOAD {
    /**
     * MAC engine keyed with the 8-byte session key in SESKEY; DEA_MAC uses it when called with
     * FLAG_ONLINE.
     */
    private Signature MACcalculate;
    /**
     * MAC engine keyed with a 16-byte key taken straight from the file image; DEA_MAC uses it for
     * any flag other than FLAG_ONLINE.
     */
    private Signature MACcalculate16;
    private DESKey deskey;
    private DESKey deskey16;
    private RandomData randomData;
    private Cipher cipherECB;

    /**
     * Database handle opened by each public entry point; initTagValue, saveInEnd, ReadBalance,
     * FindloadKey and updataSQL all run their own SQLite transactions on it, so it must be opened
     * before any of them.
     */
    private SQLiteDatabase sqliteDB;

    DBManager.DBOpenCloseHelper helper = null;

	/*----------------------------------------
     *内存变量
	 *----------------------------------------
	 */

    public static String MachineNUM = "000000000000";
    /**
     * Scratch area of 286 bytes (6 + 12 + 256 + 12). Bytes 0..23 hold MAC and TAC input, 64..79
     * the 16-byte initialize response, and 96..99 the computed new balance.
     */
    private byte[] buffer;
    private byte[] machineNUM;
    private byte[] overDrawLimit;
    /**
     * Per-transaction flags: [0] transaction type (1 or 2 from P2), [2] key index from the
     * command, [3] set to 1 once an initialize passes its checks, [6] which purse file is read (0
     * for EP, 1 for ED).
     */
    private byte[] ramByte;
    /**
     * [1] holds the address of the 4-byte balance ceiling checked by IntializeLoad, and [2] the
     * address of the purse file located by GetEDEPETBalance.
     */
    private short[] ramShort;
    /**
     * Directory state for searchFileAddrByFID: [0] current DF address, [1] current EF address, [4]
     * previous DF address.
     */
    private short[] ramShort1;
    /**
     * 8-byte key for FLAG_ONLINE MACs: first the decrypted load session key (FindloadKey), later
     * replaced by the TAC key (CalculateTACSESKEY).
     */
    private byte[] SESKEY;
    private byte[] transSum;
    private byte[] transNO;
    private byte[] dateandTime;
    private byte[] VarCurrentRec;
    private byte[] balance;
    private short[] big1;
    private short[] big2;
    /**
     * 16-byte triple-DES key used to encrypt the stored balance block and decrypt it in
     * ReadBalance; initTagValue replaces it with the database value when one exists.
     */
    private byte[] tokenKey;
    /**
     * MAC output lands in bytes 0..3; creditForLoad keeps the host's MAC2 in bytes 8..11 for the
     * comparison.
     */
    private byte[] MAC_BUF;
    /**
     * Initial vector for every MAC; it is zero-filled before each MAC sequence.
     */
    private byte[] init;
    /**
     * Byte 0 is set to 0x04 and bytes 1..4 hold the 4 random bytes from the selected load record,
     * which go out in the initialize response.
     */
    private byte[] Random;
    /**
     * Pending-write record built by creditForLoad and applied by AirProcess8052. [0] and [1] are
     * the pending and ready flags, [2..3] the purse file address, [4..15] the 12 proof bytes,
     * [16..17] the counter, [18..21] the balance, [23..24] the log file address, [25..47] the
     * 23-byte log record and [48..55] the encrypted balance block.
     */
    private byte[] Buf8052;

    /*----------------------------------------------
    * Static objects
    *---------------------------------------------
    */
    private static EDV3APPECLOAD ecLoad = null;


    /**
     * [0] records the key-table address whose error counter DeduceCounter has just brought to
     * zero.
     */
    public short[] keySer;


    /*----------------------------------------------
    *Final  Fields
    *----------------------------------------------
    */
    private final String TAG = "EDV3APPECLOAD";

    /**
     * Added to a key-table address plus 3 to reach the error-counter byte (offset 5) that
     * DeduceCounter and RestoreCounter use in mode 0.
     */
    private final short KeyIndexOff = 2;

    private final short MaxBalanceOff = 1;

    private final byte FLAG_ONLINE = 0x01;

    private final short transStatusOff = 3;

    /**
     * Length of every file header in the image; a file's data starts at its address plus 0x12.
     */
    private final byte EFHeadLen = 0x12;

    private final short EP0ED1ET2FLAGOff = 6;

    private final byte FLAG_ED = 0x01;

    private final byte EDL = 0x01;

    private final byte EPL = 0x02;

    private final byte G_TranStatus_L = 0x01;


    private final byte KeyHeadLength = 0x07;

    private final byte ramShortLen = 0x06;

    private final byte ramByteLenEDEP = 0x0F;

    private final short EDEPETFileAddressOff = 0x0002;

    private final short EDFID = (short) 0xEF01;

    private final short EPFID = (short) 0xEF02;

    private final byte DTK_TYPE = 0x25;

    private final byte FLAG_WRITE = 0x01;

    /**
     * Header byte holding the slot index of the most recently written record in a cyclic file.
     */
    private final byte NRecAddrOff = 0x0A;

    /**
     * Header byte holding the fixed record length of a cyclic file.
     */
    private final byte FixedRecLenOff = 0x0B;

    private final byte NEFAddrOff = 0x01;

    private final byte NxtAIDAddrOff = 0x02;

    private final byte DFRestFileNumOff = 0x03;

    private final byte NDFParentAddrOff = 0x04;

    /**
     * Directory link offsets: a DF entry points to its first child DF at 0x20, its next sibling DF
     * at 0x22 and its first EF at 0x26, while an EF points to the next EF at 0x10. A zero link
     * ends each chain.
     */
    private final byte DF_SonDF_Off = 0x20;

    private final byte DF_BrotherDF_Off = 0x22;

    private final byte DF_FatherDF_Off = 0x24;

    private final byte DF_EF_Off = 0x26;

    private final byte EF_EF_Off = 0x10;

    private final byte FileLenOff = 0x03;

    private final byte ReadCompeOff = 0x05;

    private final byte CreatCompeOff = 0x05;

    private final byte WriteCompeOff = 0x06;

    private final byte EraseCompeOff = 0x06;

    private final byte LockAttrOff = 0x07;

    private final byte SecuAttrOff = 0x08;

    private final byte FileNumOff = 0x08;

    /**
     * Header byte holding the number of records written so far in a cyclic file.
     */
    private final byte RecNumOff = 0x09;

    private final byte CardStatusFlagOff = 0x09;

    /**
     * A non-zero byte at this offset in the key table makes a MAC2 failure also decrement the
     * key's error counter.
     */
    public final byte KeyNextStateOff = 6;

    private final short COMM_WARNING_ERROR = (short) 0x9403;

    private final short TRANS_STATUS_NOT_SATISFIED = (short) 0x6901;

    private final short MAC_ERROR = (short) 0x9302;

    public final byte KeyErrorCountOff = 5;

    public String Now_atc = null;

    /**
     * Default load record inserted as "load1". Bytes 0..1 are the counter it is valid for, 2..5
     * the random value, and 6..13 the encrypted session key, as FindloadKey reads them.
     */
    private byte[] load1data = new byte[]{
            0x00, 0x00,  //交易流水号
            0x22, 0x22, 0x22, 0x22, //随机数
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00     //过程密钥密文
    };

    /**
     * Lazily creates the single instance on first use; the check is not synchronized.
     */
    public static EDV3APPECLOAD getInstance() {
        if (ecLoad == null) {
            ecLoad = new EDV3APPECLOAD();
        }
        return ecLoad;
    }


    /**
     * Returns "FTA#EP#ED#random#MAC1" in hex on success. It returns a "needs data update" message
     * when no matching load record is stored, and an "unknown error" message otherwise.
     */
    public String AirQuanCunInit(Context context, String TRANS_AMOUNT) {
        Log.i(TAG, "Airquancun ->" + TRANS_AMOUNT);
        String resultData = "";
        String resultMsg = null;
        byte[] FTA = new byte[4];
        byte[] ED = new byte[2];
        byte[] EP = new byte[2];
        short lRecData;
        APDU apdu = APDU.apdu;
        helper = new DBManager.DBOpenCloseHelper();
        sqliteDB = helper.openDB(context);
        if (sqliteDB != null) {
            Log.i("tag", "数据库打开了！");
        }
        initTagValue();

        initRamBytes();

        // Word 44 of the image is the address of the purse file that holds the counters and
        // balance; 0xFFFF means it is absent.
        short TransTableAddr = Util.getShort(EDV3App.MF, (short) 44);
        if (TransTableAddr == (short) 0xffff) {
            resultMsg = "未知错误";
        } else {
            // Data layout used here: bytes 0..1 and 2..3 are two 2-byte counters and bytes 4..7
            // the 4-byte balance.
            lRecData = (short) (TransTableAddr + EFHeadLen);
            Util.arrayCopyNonAtomic(EDV3App.MF, lRecData, EP, (short) 0, (short) 2);
            Util.arrayCopyNonAtomic(EDV3App.MF, (short) (lRecData + 2), ED, (short) 0, (short) 2);
            Util.arrayCopyNonAtomic(EDV3App.MF, (short) (lRecData + 4), FTA, (short) 0, (short) 4);
            //直接从数据库中查询相关数据
            Log.i("TAG", "走到EDV3APP 628");
            short lEPValue = Util.getShort(ED, (short) 0);
            // Picks which of the five stored load records applies, using the unsigned counter at
            // data+2. For example, 0x0007 gives 7 % 5 + 1 = 3, so "load3" is used, and 0xFFFF
            // gives 65535 % 5 + 1 = 1.
            lEPValue = (short) ((0xFFFF & lEPValue) % 5 + 1);
            String updataData = "load" + lEPValue;
            Log.i("TAG", "走到EDV3APP 629");
            byte[] EDEPloadDate = helper.getDBManager().queryData(updataData);
            if (EDEPloadDate == null) {
                resultMsg = "需要更新数据";
                return resultMsg;
            } else {
                // The record is only usable for the counter it was issued for; a stale record
                // means new data must be fetched first.
                if (Util.getShort(EDEPloadDate, (short) 0) != Util.getShort(ED, (short) 0)) {
                    resultMsg = "需要更新数据";
                    return resultMsg;
                }
            }
            Log.i("TAG", "走到EDV3APP 650");
            byte[] EPrandom = new byte[4];
            Util.arrayCopyNonAtomic(EDEPloadDate, (short) 2, EPrandom, (short) 0, (short) 4);
            // Command header 80 50 00 02 0B followed by key index 01, the amount (expected as 8
            // hex digits) and the 12-digit terminal number, giving the 11 data bytes that
            // initTrans expects with P1 0 and P2 2.
            String airQiancunApdu = "805000020B01" + TRANS_AMOUNT + MachineNUM;
            byte[] AirQiancunApdu = HandleData.HexStringAPDU2Bytes(airQiancunApdu);
            apdu.commandApdu = AirQiancunApdu;
            apdu.setBuffer(apdu.commandApdu);
            Log.i("TAG", "走到EDV3APP 651");
            try {
                // CMD_8050 never returns normally. Success is the message "9000" and any failure
                // carries its status code, so resultData holds the outcome.
                CMD_8050(apdu);
            } catch (Exception e) {
                e.printStackTrace();
                resultData = e.getMessage();
            }
            // The 16-byte response carries MAC1 in its last 4 bytes (bytes 12..15), as
            // PrepareSendData lays it out.
            if ("9000".equals(resultData) && apdu.responseLen == 16) {
                byte[] MAC1 = new byte[4];
                Util.arrayCopyNonAtomic(apdu.commandApdu, (short) (apdu.responseOff + 12), MAC1, (short) 0, (short) 4);
                resultMsg = HandleData.bytesToHexString1(FTA);
                resultMsg = resultMsg + "#";
                resultMsg = resultMsg + HandleData.bytesToHexString1(EP);
                resultMsg = resultMsg + "#";
                resultMsg = resultMsg + HandleData.bytesToHexString1(ED);
                resultMsg = resultMsg + "#";
                resultMsg = resultMsg + HandleData.bytesToHexString1(EPrandom);
                resultMsg = resultMsg + "#";
                resultMsg = resultMsg + HandleData.bytesToHexString1(MAC1);
            } else {
                resultMsg = "未知错误";
            }
        }
        return resultMsg;
    }


    /**
     * Returns "cardNumber#balance#counterAt0#counterAt2" in hex, read straight from the file image
     * without any command processing.
     */
    public String ReadCardInfo(Context context) {  //卡号#余额#消费次数#充值次数

        String resultMsg = "";
        byte[] CardNum = new byte[8];
        byte[] TRANS_BEGIN_AMOUNT = new byte[4];
        byte[] CONSUME_TIMES = new byte[2];
        byte[] RECHARGE_TIMES = new byte[2];
        APDU apdu = APDU.apdu;
        helper = new DBManager.DBOpenCloseHelper();
        sqliteDB = helper.openDB(context);
        if (sqliteDB != null) {
            Log.i("tag", "数据库打开了！");
        }
        initTagValue();
        initRamBytes();

        short TransTableAddr = Util.getShort(EDV3App.MF, (short) 44);
        if (TransTableAddr == (short) 0xffff) {
            resultMsg = "未知错误";
        } else {
            TransTableAddr += EFHeadLen;
            Util.arrayCopyNonAtomic(EDV3App.MF, TransTableAddr, CONSUME_TIMES, (short) 0, (short) 2);
            Util.arrayCopyNonAtomic(EDV3App.MF, (short) (TransTableAddr + 2), RECHARGE_TIMES, (short) 0, (short) 2);
            Util.arrayCopyNonAtomic(EDV3App.MF, (short) (TransTableAddr + 4), TRANS_BEGIN_AMOUNT, (short) 0, (short) 4);
            // Looks up file 0x15 at level 1, which does not change the current-directory state;
            // the 8-byte card number sits 10 bytes into its data.
            TransTableAddr = searchFileAddrByFID((short) 0x15, (byte) 0x01);
            TransTableAddr += EFHeadLen;
            Util.arrayCopyNonAtomic(EDV3App.MF, (short) (TransTableAddr + 10), CardNum, (short) 0, (short) 8);

            resultMsg = HandleData.bytesToHexString1(CardNum);
            resultMsg = resultMsg + "#";
            resultMsg = resultMsg + HandleData.bytesToHexString1(TRANS_BEGIN_AMOUNT);
            resultMsg = resultMsg + "#";
            resultMsg = resultMsg + HandleData.bytesToHexString1(CONSUME_TIMES);
            resultMsg = resultMsg + "#";
            resultMsg = resultMsg + HandleData.bytesToHexString1(RECHARGE_TIMES);
        }
        return resultMsg;

    }


    /**
     * Takes the host's credit APDU as hex. It returns "TAC#" on success, a MAC2-failure message
     * for status 9302, and an "unknown error" message otherwise. A string ending in "null" is
     * rejected before parsing.
     */
    public String AirQuancunResultRequest(Context context, String ApduResult) {
        String resultMsg = "";
        String resultData = null;
        if (ApduResult.endsWith("null")) {
            resultMsg = "apdu指令异常";
        } else {
            byte[] AirQiancunresultapdu = HandleData.HexStringAPDU2Bytes(ApduResult);
            APDU apdu = APDU.apdu;
            apdu.setBuffer(AirQiancunresultapdu);
            Log.i(TAG, "AirQuancunResultRequest-> 228");
            try {
                // Flag value 2 is passed through to creditForLoad; the credit itself always runs
                // with FLAG_ONLINE MACs.
                CMD_8052(apdu, (byte) (0x02));
            } catch (Exception e) {
                e.printStackTrace();
                resultData = e.getMessage();
            }
            if ("9000".equals(resultData)) {
                if (apdu.responseLen == 4) {
                    byte[] TAC = new byte[4];
                    Util.arrayCopyNonAtomic(apdu.commandApdu, apdu.responseOff, TAC, (short) 0, (short) 4);
                    resultMsg = HandleData.bytesToHexString1(TAC);
                    resultMsg = resultMsg + "#";
                } else {
                    resultMsg = "未知错误";
                }
            } else if ("9302".equals(resultData)) {
                resultMsg = "MAC2校验失败";
            } else {
                resultMsg = "未知错误";
            }

        }
        return resultMsg;
    }


    /**
     * Processes the credit command. A wrong class byte gives "6E00". On success the 4-byte TAC is
     * left at buffer offset 0 and "9000" is thrown, so callers must read the outcome from the
     * exception message.
     */
    private void CMD_8052(APDU apdu, byte flag) throws Exception {
        byte[] buf = apdu.getBuffer();

        if (buf[0] != (byte) 0x80) {
            throw new Exception("6E00");
        }
        creditForLoad(buf, flag);
        apdu.setsendbytesLen((short) 0, (short) 4);
        throw new Exception("9000");
    }

    /**
     * Verifies MAC2 and, if it matches, computes the TAC and commits the new balance, counter and
     * log record. It requires an earlier successful initialize (ramByte[3] == 1) and leaves the
     * balance, amount, terminal number and session key from that step in place. Any failure ends
     * in an Exception whose message is the status code.
     */
    private void creditForLoad(byte[] buf, byte FZC) throws Exception {
        Log.i(TAG, "creditForLoad->292");
        byte[] buff = new byte[8];
        short KeytableAddr = Util.getShort(EDV3App.MF, (short) 40);
        // P1 and P2 must both be zero, and the data length byte must be 11: 7 bytes of date and
        // time plus the 4-byte MAC2.
        if (((int) (buf[2] << 8) | (buf[3] & 0xFF)) != 0) {
            throw new Exception("6a86");
        }
        if (buf[4] != 11) {
            throw new Exception("6700");
        }
        Log.i(TAG, "creditForLoad-> 312");
        if (ramByte[3] != 1) {
            throw new Exception("6901");
        }
        Log.i(TAG, "creditForLoad-> 317");
        // MAC2 input in buffer[6..23] is 18 bytes: amount (4), transaction type (1), terminal
        // number (6) and date/time (7).
        Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0);
        Util.arrayCopyNonAtomic(buf, (short) 5, dateandTime, (short) 0, (short) 7);
        Util.arrayCopyNonAtomic(buf, (short) 12, MAC_BUF, (short) 8, (short) 4);
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 6, (short) 4);
        buffer[10] = ramByte[0];
        Log.i(TAG, "creditForLoad-> 329");
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 11, (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 17, (short) 7);
        Log.i(TAG, "creditForLoad-> 331");
        DEA_MAC(init, buffer, (short) 6, (short) 18, (short) 0, FLAG_ONLINE);
        // On a MAC2 mismatch the image is saved either way. If the key has counter tracking
        // enabled and its counter reaches zero, bit 0 of image byte 7 (the root DF's byte 7) is
        // set and "6985" is thrown. That bit makes later level 0 and 3 lookups under the root
        // fail. Otherwise the result is "9302".
        if (Util.arrayCompare(buf, (short) 12, MAC_BUF, (short) 0, (short) 4) != (byte) 0) {
            JCSystem.beginTransaction();
            if (0 != EDV3App.MF[(short) (KeytableAddr + KeyNextStateOff)]) {
                if (DeduceCounter(KeytableAddr, (byte) 0) == 0) {
                    EDV3App.MF[7] |= 0x01;
                    saveInEnd();
                    JCSystem.commitTransaction();
                    throw new Exception("6985");
                }
            }
            saveInEnd();
            JCSystem.commitTransaction();
            throw new Exception("9302");
        }
        // Word 54 may cache the TAC key record address; -1 or -2 there means it must be found by
        // type 0x25 and the key index from initialize.
        short TAC_Add = Util.getShort(EDV3App.MF, (short) 54);
        if ((TAC_Add == -1) || (TAC_Add == -2)) {
            TAC_Add = getRecordByKID((byte) 0x25, ramByte[2]);
            if ((TAC_Add == -1) || (TAC_Add == -2)) {
                throw new Exception("9403");
            }
        }
        // Overwrites the load session key with the TAC key, so the MAC below is the TAC and not a
        // MAC2.
        CalculateTACSESKEY(TAC_Add);
        // TAC input is the full 24 bytes buffer[0..23]: new balance (4) and the counter before
        // increment (2), followed by the 18 MAC2 input bytes still in place from above.
        Util.arrayCopyNonAtomic(balance, (short) 0, buffer, (short) 0, (short) 4);
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 4, (short) 2);
        DEA_MAC(init, buffer, (short) 0, (short) 24, (short) 0, FLAG_ONLINE);
        // The counter is incremented only after the TAC is computed; as a 16-bit value 0xFFFF
        // wraps to 0x0000.
        short s = Util.getShort(transNO, (short) 0);
        s += 1;
        Util.setShort(transNO, (short) 0, s);
        // A valid MAC2 resets the key's error counter to its maximum.
        RestoreCounter(KeytableAddr, (byte) 0);
        short OutFileAddr = Util.getShort(EDV3App.MF, (short) 44);
        if (OutFileAddr == (short) 0xffff) {
            throw new Exception("6a82");
        }
        // Byte 0 marks the record as pending and byte 1 stays 0 until it is complete, so
        // AirProcess8052 ignores a half-built record.
        Buf8052[0] = 1;
        Buf8052[1] = (byte) 0;
        Buf8052[2] = (byte) ((OutFileAddr >> 8) & 0xFF);
        Buf8052[3] = (byte) (OutFileAddr & 0xFF);
        Buf8052[4] = ramByte[0];
        Util.arrayCopyNonAtomic(transNO, (short) 0, Buf8052, (short) 5, (short) 2);
        Buf8052[7] = (byte) 1;
        Util.arrayCopyNonAtomic(init, (short) 0, Buf8052, (short) 8, (short) 4);
        Util.arrayCopyNonAtomic(MAC_BUF, (short) 0, Buf8052, (short) 12, (short) 4);
        Util.arrayCopyNonAtomic(transNO, (short) 0, Buf8052, (short) 16, (short) 2);
        Util.arrayCopyNonAtomic(balance, (short) 0, Buf8052, (short) 18, (short) 4);
        // Word 50 is the address of the cyclic log file. If it is missing, the initialized state
        // is cleared so that the same initialize cannot be credited again.
        OutFileAddr = Util.getShort(EDV3App.MF, (short) 50);
        if (OutFileAddr == (short) 0xffff) {
            ramByte[3] = 0;
            throw new Exception("6a82");
        }
        Buf8052[23] = (byte) ((OutFileAddr >> 8) & 0xFF);
        Buf8052[24] = (byte) (OutFileAddr & 0xFF);
        Util.arrayCopyNonAtomic(transNO, (short) 0, Buf8052, (short) 25, (short) 2);
        Util.arrayCopyNonAtomic(overDrawLimit, (short) 1, Buf8052, (short) 27, (short) 3);
        Util.arrayCopyNonAtomic(transSum, (short) 0, Buf8052, (short) 30, (short) 4);
        Buf8052[34] = (byte) ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, Buf8052, (short) 35, (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, Buf8052, (short) 41, (short) 7);
        // Balance block for storage: 4 balance bytes, then 0x80 and three zero bytes, making one
        // 8-byte triple-DES block encrypted under tokenKey.
        Util.arrayCopyNonAtomic(balance, (short) 0, buff, (short) 0, (short) 4);
        buff[4] = (byte) 0x80;
        Util.arrayFillNonAtomic(buff, (short) (4 + 1), (short) 3, (byte) 0);
        DEA_Encrypt_tran(buff, (short) 0, (short) 8, tokenKey, (short) 0, (short) 0);
        Util.arrayCopyNonAtomic(buff, (short) 0, Buf8052, (short) 48, (short) 8);
        Buf8052[1] = 1;
        // The record is applied right away; ramByte[3] is cleared afterwards so the credit cannot
        // be repeated without a new initialize.
        AirProcess8052();
        ramByte[3] = 0;
        Util.arrayCopyNonAtomic(MAC_BUF, (short) 0, buf, (short) 0, (short) 4);


    }

    /**
     * Applies a complete pending record from Buf8052 inside one card transaction: it appends the
     * log record, writes the proof bytes, counter and balance into the purse file, persists the
     * image and clears both flags. Returns false, without writing anything, when either flag is
     * not 1.
     */
    public boolean AirProcess8052() {
        boolean flagget = true;
        if ((Buf8052[1] == 1) && (Buf8052[0] == 1)) {
            JCSystem.beginTransaction();
            short OutFileAddr = Util.getShort(Buf8052, (short) 23);
            appendCycRecord(OutFileAddr, Buf8052, (short) 25, (short) 23);
            OutFileAddr = Util.getShort(Buf8052, (short) 2);
            // Proof bytes go to data+8, the counter to data+2 (the counter initTrans reads in
            // online mode) and the balance to data+4.
            OutFileAddr += EFHeadLen;
            Util.arrayCopy(Buf8052, (short) (4), EDV3App.MF, (short) (OutFileAddr + 8), (short) 12);
            Util.arrayCopy(Buf8052, (short) 16, EDV3App.MF, (short) (OutFileAddr + 2), (short) 2);
            Util.arrayCopy(Buf8052, (short) 18, EDV3App.MF, (short) (OutFileAddr + 4), (short) 4);
            byte[] EDBalance = new byte[8];
            Util.arrayCopyNonAtomic(Buf8052, (short) 48, EDBalance, (short) 0, (short) 8);
            saveInEnd();
            //更新数据库
            if (ramByte[6] == 0) {
                updataSQL("Balance", EDBalance);
            }

            Buf8052[1] = (byte) 0;
            Buf8052[0] = (byte) 0;

            JCSystem.commitTransaction();

        } else {
            flagget = false;
        }
        return flagget;
    }

    /**
     * Writes the whole image as row "MF" in one SQLite transaction. Errors are logged and
     * swallowed, so callers cannot tell whether the write succeeded.
     */
    public void saveInEnd() {
        try {
            sqliteDB.beginTransaction();
            if (EDV3App.MF != null)
                helper.getDBManager().updateData("MF", 0, 0, EDV3App.MF);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("saveInEnd", "save In End Error!");
        } finally {
            sqliteDB.endTransaction();
        }
    }


    /**
     * Lays out 12 proof bytes in buffer[8..19]: type, counter, the constant 1, then 4 MAC bytes
     * and 4 TAC bytes. This is the same layout creditForLoad places in Buf8052[4..15].
     */
    private void ProduceTransProof(byte[] MAC, short MAC_Off, byte[] TAC, short TAC_Off) {
        buffer[8] = ramByte[0];
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 9, (short) 2);
        buffer[11] = (byte) 1;
        Util.arrayCopyNonAtomic(MAC, MAC_Off, buffer, (short) 12, (short) 4);
        Util.arrayCopyNonAtomic(TAC, TAC_Off, buffer, (short) 16, (short) 4);

    }

    /**
     * Builds the 23-byte log record in buffer[0..22] (counter, 3-byte overdraft limit, amount,
     * type, terminal number, date/time) and appends it to the log file at word 50. If that file is
     * missing it commits the open transaction before throwing 0x6A82.
     */
    private void ProduceTransDaily() {
        short OutFileAddr = Util.getShort(EDV3App.MF, (short) 50);
        if (OutFileAddr == (short) 0xffff) {
            ramByte[3] = 0;
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6A82);
        }
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 0, (short) 2);
        Util.arrayCopyNonAtomic(overDrawLimit, (short) 1, buffer, (short) 2, (short) 3);
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 5, (short) 4);
        buffer[9] = (byte) ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 10, (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 16, (short) 7);
        appendCycRecord(OutFileAddr, buffer, (short) 0, (short) 23);
    }

    /**
     * Writes one fixed-length record into a cyclic file in the image. The byte at RecNumOff + 1
     * serves as the wrap modulus. Both errors commit the caller's open transaction before
     * throwing, so a transaction must already be open.
     */
    private void appendCycRecord(short OutFileAddr, byte[] src, short src_off, short Length) {
        byte pointer = 0, cur_num = 0;
        short logRecordLength = 0;

        pointer = EDV3App.MF[OutFileAddr + NRecAddrOff];
        logRecordLength = (short) (EDV3App.MF[(OutFileAddr + FixedRecLenOff)] & 0xFF);

        if (logRecordLength != 0)
            cur_num = EDV3App.MF[(OutFileAddr + RecNumOff + 1)];
        else cur_num = 0;
        if ((logRecordLength == 0) || (cur_num == 0)) {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6A84);
        }
        // The record must match the file's fixed length exactly, otherwise 0x6700 is thrown.
        if (Length != logRecordLength) {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6700);
        }
        // First record: the count becomes 1 and the slot pointer stays where it is.
        if (EDV3App.MF[(OutFileAddr + RecNumOff)] == 0)    //当前记录数
        {
            EDV3App.MF[(OutFileAddr + RecNumOff)] += 1;
        } else if (EDV3App.MF[(OutFileAddr + RecNumOff)] >= cur_num) {
            EDV3App.MF[(OutFileAddr + NRecAddrOff)] = (byte) ((pointer + 1) % cur_num);
        } else {
            // Partly filled: the incremented count and the advanced pointer are written together
            // as one 16-bit value at RecNumOff and RecNumOff + 1.
            short uStemp = 0;
            uStemp = (short) ((((short) (EDV3App.MF[(OutFileAddr + RecNumOff)] + 1)) & 0x00ff) << 8);
            uStemp |= (((short) ((pointer + 1) % cur_num)) & 0x00ff);
            Util.setShort(EDV3App.MF, (short) (OutFileAddr + RecNumOff), uStemp);
        }
        // The slot is read after the update, so the record lands at data start + pointer * record
        // length.
        Util.arrayCopy(src, src_off, EDV3App.MF, (short) (OutFileAddr + EFHeadLen +
                (EDV3App.MF[(OutFileAddr + NRecAddrOff)] * logRecordLength)), logRecordLength);

    }


    /**
     * Decrements the remaining-tries count kept in the low nibble of a key's counter byte (at
     * Address + 5 in mode 0, Address + 18 otherwise), leaving the high nibble untouched. For
     * example, 0x33 becomes 0x32 and 2 is returned. Reaching zero records the key address in
     * keySer[0]. An already-zero count is not written back and -1 is returned.
     */
    private byte DeduceCounter(short Address, byte FZC_FFC) {
        byte in_nickey_flag = 0;
        short off_p = 0;
        if (FZC_FFC == (byte) 0) {
            off_p = (short) (Address + KeyIndexOff + 3);
            in_nickey_flag = (byte) (EDV3App.MF[off_p] & 0x0F);
        } else {
            off_p = (short) (Address + 18);
            in_nickey_flag = (byte) (EDV3App.MF[off_p] & 0x0F);

        }
        if (in_nickey_flag > 0) {
            in_nickey_flag--;
            if (in_nickey_flag == 0) {
                keySer[0] = Address;
            }
            EDV3App.MF[off_p] = (byte) ((EDV3App.MF[off_p] & 0xF0) | in_nickey_flag);
        } else {
            in_nickey_flag--;
        }
        return in_nickey_flag;
    }


    /**
     * Finds a key record in the key file by a 14-bit id built from type and version; the top two
     * bits of the type are masked off. For example, type 0x25 with version 1 gives id 0x2501.
     * Returns the record address, -1 when no record matches, and -2 when the key file is missing.
     */
    private short getRecordByKID(byte type, byte versionId) {
        short s;
        s = Util.makeShort(type, versionId);
        short kftAddr = 0;
        short cur_record_address = 0;
        short record_Num = 0;
        short temp;
        s &= 0x3FFF;
        kftAddr = searchFileAddrByFID((short) 0, (byte) 1);
        cur_record_address = (short) (kftAddr + EFHeadLen);
        record_Num = EDV3App.MF[(kftAddr + RecNumOff)];
        if (kftAddr != (short) -1) {
            // Records vary in length: the first byte gives the length of the rest, the id sits in
            // the next two bytes, and the next record starts right after.
            for (byte i = 0; i < record_Num; i++) {
                temp = (short) (Util.getShort(EDV3App.MF, (short) (cur_record_address + 1)) & 0x3FFF);
                if (temp == s) {
                    return cur_record_address;
                }
                cur_record_address = (short) (EDV3App.MF[cur_record_address] + cur_record_address + 1);
            }
            return (short) -1;
        } else {
            return (short) -2;
        }
    }


    /**
     * Key value bytes start KeyHeadLength (7) bytes into a key record; 8 of them become the MAC
     * key.
     */
    private void CalculateTACSESKEY(short TACKEY_Address) {
        short KVAdd = (short) (TACKEY_Address + KeyHeadLength);
        Util.arrayCopyNonAtomic(EDV3App.MF, KVAdd,
                SESKEY, (short) 0,
                (short) 8);
    }


    /**
     * Resets a key's remaining-tries nibble to the maximum held in the high nibble. For example,
     * 0x31 becomes 0x33, and a byte whose nibbles already match is not written.
     */
    private void RestoreCounter(short KeyAddress, byte FZC_FFC) {
        short off_p = 0;
        if (FZC_FFC == (byte) 0) {
            off_p = (short) (KeyAddress + KeyIndexOff + 3);
        } else {
            off_p = (short) (KeyAddress + 18);

        }
        if (((EDV3App.MF[off_p] >> 4) & 0x0F) != (EDV3App.MF[off_p] & 0x0F)) {
            EDV3App.MF[off_p] = (byte) ((EDV3App.MF[off_p] & 0xF0) | ((EDV3App.MF[off_p] >> 4) & 0x0F));
        }
    }

    /**
     * Inserts the default "load1" record, then replaces the image and tokenKey with their stored
     * values when rows exist, keeping the current values otherwise. Errors are logged and
     * swallowed.
     */
    private void initTagValue() {
        sqliteDB.beginTransaction();
        try {
            helper.getDBManager().insertData("load1", 0, 0, load1data, "byte[]");
            byte[] EDEloadvalue = helper.getDBManager().queryData("MF");
            if (EDEloadvalue != null)
                EDV3App.MF = EDEloadvalue;
            EDEloadvalue = helper.getDBManager().queryData("tokenKey");
            if (EDEloadvalue != null)
                tokenKey = EDEloadvalue;
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("initTagValue", "init Tag Value Error!");
        } finally {
            sqliteDB.endTransaction();
        }
    }

    /**
     * Processes the initialize command. A wrong class byte gives "6E00". On success the 16
     * response bytes are at buffer offset 0 and "9000" is thrown as the success signal.
     */
    private void CMD_8050(APDU apdu) throws Exception {
        short lenth = 0;
        byte[] buf = apdu.getBuffer();
        if (buf[0] != (byte) 0x80) {
            throw new Exception("6E00");
        }
        apdu.setIncomingAndReceive();
        lenth = initTrans(buf);
        apdu.setsendbytesLen((short) 0, lenth);
        throw new Exception("9000");
    }

    /**
     * Parses the initialize data (key index at byte 5, amount at 6..9, terminal number at 10..15)
     * and sets up the balance ceiling address. Only P1 0 goes on to IntializeLoad; every other P1
     * ends with "6a86".
     */
    private short initTrans(byte[] buf) throws Exception {
        byte P1 = buf[2];           //交易标识
        byte P2 = buf[3];           //交易类型
        ramByte[2] = buf[5];            //密钥索引号
        if (P1 != (byte) 0x04) {
            Util.arrayCopyNonAtomic(buf, (short) 6, transSum, (short) 0, (short) 4);    //交易金额
            Util.arrayCopyNonAtomic(buf, (short) 10, machineNUM, (short) 0, (short) 6);   //终端机编号
        } else
            Util.arrayCopyNonAtomic(buf, (short) 6, machineNUM, (short) 0, (short) 6);

        // Word 48 points to a file whose data holds the 4-byte ceilings; P2 2 uses the value 4
        // bytes further in than P2 1.
        ramShort[1] = Util.getShort(EDV3App.MF, (short) 48);
        if (ramShort[1] == -1) {
            throw new Exception("6a82");
        }
        if (Util.getShort(EDV3App.MF, (short) 44) == -1) {
            throw new Exception("6a82");
        }
        ramShort[1] += EFHeadLen;
        if (P2 == 0x02)
            ramShort[1] += 4;
        Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0);

        switch (P1) {
            case (byte) 0x00:
                IntializeLoad(buf);
                break;
            default:
                throw new Exception("6a86");
        }
        return (short) 16;
    }

    /**
     * Triple-DES ECB without padding, so the length must be a multiple of 8. Flag 0 encrypts and
     * anything else decrypts. The result overwrites the input range, and the same input array is
     * returned.
     */
    private byte[] DEA_Encrypt_tran(byte[] input, short inputoff, short inputlength, byte[] Key, short keyoffset, short flag) {
        byte key[] = new byte[16];
        byte src[] = new byte[inputlength];
        Util.arrayCopyNonAtomic(input, inputoff, src, (short) 0, inputlength);
        Util.arrayCopyNonAtomic(Key, keyoffset, key, (short) 0, (short) 16);
        byte dest[] = null;
        if (flag == 0) {           // flag为0时加密，否则解密
            dest = DesAlgorthm.encryptDESede(src, key, "DESede/ECB/NoPadding");
        } else {
            dest = DesAlgorthm.decryptDESede(src, key, "DESede/ECB/NoPadding");
        }
        Util.arrayCopyNonAtomic(dest, (short) 0, input, inputoff, inputlength);
        return input;
    }

    /**
     * Returns the stored balance block decrypted in place (4 balance bytes, then the 0x80 filler),
     * or null when no row exists or the read fails.
     */
    private byte[] ReadBalance() {
        sqliteDB.beginTransaction();
        byte[] EDEloadvalue = null;
        try {
            EDEloadvalue = helper.getDBManager().queryData("Balance");
            if (EDEloadvalue != null)
                DEA_Encrypt_tran(EDEloadvalue, (short) 0, (short) 8, tokenKey, (short) 0, (short) 1);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ReadBalance", "Error!");
        } finally {
            sqliteDB.endTransaction();
        }
        return EDEloadvalue;
    }

    /**
     * Maps P2 1 to the ED purse with type 1, and P2 2 to the EP purse with type 2. It reads the
     * current balance and the online counter, then rejects the load with "6985" if balance plus
     * amount overflows 32 bits or exceeds the ceiling. Only after these checks does ramByte[3]
     * become 1, which creditForLoad requires.
     */
    private void IntializeLoad(byte[] buf) throws Exception {

        switch (buf[3]) {
            case 1:
                ramByte[6] = 1;
                ramByte[0] = 1;
                break;
            case 2:
                ramByte[6] = 0;
                ramByte[0] = 2;
                break;
            default:
                throw new Exception("6a86");
        }

        if (buf[4] != 11) throw new Exception("6700");
        if (ramByte[2] != 0x01) throw new Exception("9403");
        ramByte[3] = 0;//Balance增加未完成
        GetEDEPETBalance(ramByte[6], (byte) 0, (byte) 1);
        if (ramByte[6] == 2) {
            byte[] buff = ReadBalance();                   //读取解密后的余额
            if (Util.arrayCompare(buff, (short) 0, balance, (short) 0, (short) 4) != (byte) 0) throw new Exception("6985");
        }

        // For example, balance 0x000000FF plus amount 0x00000001 gives 0x00000100 in
        // buffer[96..99], while 0xFFFFFFFF plus 1 carries out and is rejected.
        if (!FourBytesAdd(balance, transSum, buffer, (short) 96))   //balance和transSum相加6985表示为超出上限
            throw new Exception("6985");

        // Unsigned comparison, so a new balance equal to the ceiling is accepted and only a larger
        // one fails.
        if (arrayCompare(buffer, (short) 96, EDV3App.MF, ramShort[1], (short) 4) == 1)  //与EPED文件比较 以确保{balance+transSum}<allamount
            throw new Exception("6985");

        ramByte[3] = 1;
        // Must run before MAC1Online, which uses the session key and random value that FindloadKey
        // loads.
        FindloadKey();                          //查找圈存密钥
        MAC1Online();
        PrepareSendData(ramByte[3]);
        // The response carries the old balance; balance is only set to the new value after it is
        // copied, so the later TAC covers the new balance.
        Util.arrayCopyNonAtomic(buffer, (short) 64, buf, (short) 0, (short) 16);
        Util.arrayCopyNonAtomic(buffer, (short) 96, balance, (short) 0, (short) 4);
    }

    /**
     * MAC1 input is 15 bytes: old balance (4), amount (4), type (1), terminal number (6), signed
     * with the session key and a zero IV.
     */
    private void MAC1Online() {
        Util.arrayCopyNonAtomic(balance, (short) 0, buffer, (short) 0, (short) 4);
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 4, (short) 4);
        buffer[8] = ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 9, (short) 6);
        DEA_MAC(init, buffer, (short) 0, (short) 15, (short) 0, FLAG_ONLINE);
        Log.e("MAC1数据", HandleData.bytesToHexString1(buffer));
        Log.e("MAC1", HandleData.bytesToHexString1(MAC_BUF));

    }


    /**
     * Response layout in buffer[64..79]: old balance (4), counter (2), the bytes 0x01 and 0x02,
     * the 4 random bytes and the 4-byte MAC1.
     */
    private void PrepareSendData(byte P1) {
        Util.arrayCopyNonAtomic(balance, (short) 0,
                buffer, (short) 64, (short) 4);
        Util.arrayCopyNonAtomic(transNO, (short) 0,
                buffer, (short) 68, (short) 2);
        buffer[70] = (byte) 0x01;
        buffer[71] = (byte) 0x02;
        Util.arrayCopyNonAtomic(Random, (short) 1,
                buffer, (short) 72, (short) 4);
        Util.arrayCopyNonAtomic(MAC_BUF, (short) 0, buffer, (short) 76, (short) 4);
    }


    /**
     * Writes the MAC to MAC_BUF from offset 0. FLAG_ONLINE uses the 8-byte SESKEY; any other flag
     * uses a 16-byte key read from the image at keyoffset + 7.
     */
    private void DEA_MAC(byte[] init, byte[] msg, short msgoff, short len, short keyoffset, byte FZC_FFC) {
        if (FZC_FFC == FLAG_ONLINE) {
            deskey.setKey(SESKEY, (short) 0);
            MACcalculate.init(deskey, (byte) 1, init, (short) 0, (short) 8);
            MACcalculate.sign(msg, msgoff, len, MAC_BUF, (short) 0);
        } else {
            deskey16.setKey(EDV3App.MF, (short) (keyoffset + KeyHeadLength));
            MACcalculate16.init(deskey16, (byte) 1, init, (short) 0, (short) 8);
            MACcalculate16.sign(msg, msgoff, len, MAC_BUF, (short) 0);
        }
    }

    /**
     * Chooses load record 1..5 from the online counter, in the same way as AirQuanCunInit. It
     * checks that the record's counter matches, takes its random value and decrypts its session
     * key with the key of type 0x39, version 0. Every failure inside, including the string
     * Exceptions, becomes ISOException 0x6988.
     */
    private void FindloadKey() {
        sqliteDB.beginTransaction();
        try {
            byte[] EDEloadvalue = null;
            switch ((Util.getShort(transNO, (short) 0) & 0xFFFF) % 5 + 1) {
                case 1:
                    EDEloadvalue = helper.getDBManager().queryData("load1");
                    break;
                case 2:
                    EDEloadvalue = helper.getDBManager().queryData("load2");
                    break;
                case 3:
                    EDEloadvalue = helper.getDBManager().queryData("load3");
                    break;
                case 4:
                    EDEloadvalue = helper.getDBManager().queryData("load4");
                    break;
                case 5:
                    EDEloadvalue = helper.getDBManager().queryData("load5");
                    break;
                default:
                    throw new Exception("6988");
            }
            if (EDEloadvalue != null) {
                if (Util.arrayCompare(transNO, (short) 0, EDEloadvalue, (short) 0, (short) 2) != (byte) 0) {
                    throw new Exception("6988");
                }
                Util.arrayCopyNonAtomic(EDEloadvalue, (short) 6, SESKEY, (short) 0, (short) 8);
                Util.arrayCopyNonAtomic(EDEloadvalue, (short) 2, Random, (short) 1, (short) 4);
                Random[0] = (byte) 0x04;
            } else {
                throw new Exception("6988");
            }
            short TEAKaddr = getRecordByKID((byte) 0x39, (byte) 0);
            if ((TEAKaddr == -1) || (TEAKaddr == -2)) {
                throw new Exception("6988");
            }
            DEA_Encrypt_tran(SESKEY, (short) 0, (short) 8, EDV3App.MF, (short) (TEAKaddr + 7), (short) 1);//解密过程密钥
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FindLoadKey", "Error!");
            ISOException.throwIt((short) 0x6988);
        } finally {
            sqliteDB.endTransaction();
        }
    }


    /**
     * Creates each transient array and crypto object only when it is still null, so calling it on
     * every entry point is cheap and the contents survive between the two load phases.
     */
    private void initRamBytes() {
        if (null == ramByte)  //15
            ramByte = JCSystem.makeTransientByteArray(//申请临时空间
                    ramByteLenEDEP, (byte) 1);

        if (null == ramShort)
            ramShort = JCSystem.makeTransientShortArray((short) 8, (byte) 1);

        if (null == SESKEY)
            SESKEY = JCSystem.makeTransientByteArray((short) 8, (byte) 1);

        if (null == transNO)
            transNO = JCSystem.makeTransientByteArray((short) 2, (byte) 1);

        if (null == transSum)
            transSum = JCSystem.makeTransientByteArray((short) 4, (byte) 1);

        if (null == machineNUM)
            machineNUM = JCSystem.makeTransientByteArray((short) 6, (byte) 1);

        if (null == balance)
            balance = JCSystem.makeTransientByteArray((short) 4, (byte) 1);

        if (null == overDrawLimit)
            overDrawLimit = JCSystem.makeTransientByteArray((short) 4, (byte) 1);

        if (null == dateandTime)
            dateandTime = JCSystem.makeTransientByteArray((short) 7, (byte) 1);

        if (null == buffer)
            buffer = JCSystem.makeTransientByteArray((short) (6 + 12 + 256 + 12), (byte) 1);

        if (null == Random)
            Random = JCSystem.makeTransientByteArray((short) 9, (byte) 1);

        if (null == init)
            init = JCSystem.makeTransientByteArray((short) 8, (byte) 1);

        if (null == MAC_BUF)
            MAC_BUF = JCSystem.makeTransientByteArray((short) 12, (byte) 1);


        if (null == keySer)
            keySer = JCSystem.makeTransientShortArray((short) 1, (byte) 1);

        if (null == big1)
            big1 = JCSystem.makeTransientShortArray((byte) 4, (byte) 1);
        if (null == big2)
            big2 = JCSystem.makeTransientShortArray((byte) 4, (byte) 1);

        //如果randomdata为空，初始化随机数生成器
        if (null == randomData)
            randomData = RandomData.getInstance((byte) 2);

        if (null == MACcalculate)
            MACcalculate = Signature.getInstance((byte) 6, true);

        if (null == MACcalculate16)
            MACcalculate16 = Signature.getInstance((byte) 20, true);

        if (null == deskey)
            deskey = (DESKey) KeyBuilder.buildKey((byte) 2, (short) 64, false);

        if (null == deskey16)
            deskey16 = (DESKey) KeyBuilder.buildKey((byte) 2, (short) 128, false);

        if (null == VarCurrentRec)
            VarCurrentRec = JCSystem.makeTransientByteArray((short) 1, (byte) 1);

        if (null == ramShort1)
            ramShort1 = JCSystem.makeTransientShortArray((byte) 6, (byte) 1);
//tokenKey:密钥
        if (null == tokenKey)
            tokenKey = JCSystem.makeTransientByteArray((byte) 16, (byte) 1);
        if (null == Buf8052)
            Buf8052 = JCSystem.makeTransientByteArray((short) 60, (byte) 1);
    }

    /**
     * Adds two 4-byte big-endian values byte by byte from the low end, writing the sum to big12 at
     * offset i. Returns false when a carry leaves the top byte, but the truncated sum is written
     * even then.
     */
    private boolean FourBytesAdd(byte[] data1, byte[] data2, byte[] big12, short i) {
        short c = 0;
        for (byte j = 3; j >= 0; j--) {
            big1[j] = (short) (data1[j] & 0xFF);
            big2[j] = (short) (data2[j] & 0xFF);
            short k = (short) (big1[j] + big2[j] + c);
            big12[(short) (i + j)] = (byte) (k & 0xFF);
            c = (short) ((k >> 8) & 0xFF);
        }
        return c == 0;
    }

    /**
     * Compares byte ranges as unsigned values and returns 1, -1 or 0 at the first differing byte.
     * For example, 0x80 against 0x7F gives 1, where a signed comparison would say less.
     */
    private byte arrayCompare(byte[] src, short srcOff, byte[] dest, short dstOff, short length) {
        short i = 0;

        for (i = 0; i < length; i++) {
            if ((short) (src[(short) (srcOff + i)] & 0xff) > (short) (dest[(short) (dstOff + i)] & 0xff))
                return 1;
            if ((short) (src[(short) (srcOff + i)] & 0xff) < (short) (dest[(short) (dstOff + i)] & 0xff))
                return -1;
        }
        return 0;
    }

    /**
     * Reads or writes the 12-byte data of the EP (flag 0) or ED purse file. In read mode the
     * counter comes from data+0 (offline) or data+2 (online), the balance from data+4..7, and the
     * overdraft from data+8..10 for ED only. Write mode rebuilds those fields from the arrays, and
     * only ED data is stored back.
     */
    private void GetEDEPETBalance(byte EP0ED1ET2Flg, byte R0W1, byte OFF0ON1) {
        short fileDataLen = 0;
        if (EP0ED1ET2Flg == 0) {
            ramShort[2] = searchFileAddrByFID(EPFID, (byte) 0x01);
            fileDataLen = 11;
        } else {
            ramShort[2] = searchFileAddrByFID(EDFID, (byte) 0x01);
            fileDataLen = 11;
        }
        if (ramShort[2] == (short) -1)   //没有找到文件地址
        {
            // In write mode a transaction is assumed to be open, so it is committed before the
            // missing-file error is thrown.
            if (R0W1 == 1) {
                JCSystem.commitTransaction();
            }

            ISOException.throwIt((short) 0x6A82);
        }

        ramShort[2] += EFHeadLen;   //18
        short lAddr = ramShort[2];

        //根据R0W1进入读写模式
        if (R0W1 == 0) {
            // When the header byte 14 bytes before the data is 0x0C, data byte 11 is a checksum
            // equal to the byte sum of bytes 0..10 mod 256. A mismatch on read throws 0x6F00.
            if (EDV3App.MF[(lAddr - FixedRecLenOff - 3)] == 0x0C) {
                byte checksum = 0;
                for (short i = 0; i < 11; i++)
                    checksum += EDV3App.MF[lAddr + i];
                if (checksum != EDV3App.MF[lAddr + 11])
                    ISOException.throwIt((short) 0x6F00);
            }

            if (OFF0ON1 == 0) {
                Util.arrayCopyNonAtomic(EDV3App.MF, lAddr,
                        transNO, (short) 0,
                        (short) 2
                );

            } else {
                Util.arrayCopyNonAtomic(EDV3App.MF, (short) (lAddr + 2),
                        transNO, (short) 0,
                        (short) 2
                );

            }

            Util.arrayCopyNonAtomic(EDV3App.MF, (short) (lAddr + 4),
                    balance, (short) 0,
                    (short) 4);

            if (EP0ED1ET2Flg == 0) {
                Util.arrayFillNonAtomic(overDrawLimit
                        , (short) 0, (short) 4
                        , (byte) 0);

            } else {
                overDrawLimit[0] = 0;
                Util.arrayCopyNonAtomic(EDV3App.MF, (short) (lAddr + 8),
                        overDrawLimit, (short) 1,
                        (short) 3
                );

            }
        }
        //写模式
        else {
            Util.arrayCopyNonAtomic(EDV3App.MF, lAddr,
                    buffer, (short) 0,
                    (short) 12);

            if (OFF0ON1 == 0) {
                Util.arrayCopyNonAtomic(transNO, (short) 0,
                        buffer, (short) 0,
                        (short) 2
                );

            } else {
                Util.arrayCopyNonAtomic(transNO, (short) 0,
                        buffer, (short) 2,
                        (short) 2
                );

            }

            Util.arrayCopyNonAtomic(balance, (short) 0,
                    buffer, (short) (4),
                    (short) 4
            );

            Util.arrayCopyNonAtomic(overDrawLimit, (short) 1,
                    buffer, (short) (8),
                    (short) 3
            );

            if (EDV3App.MF[(lAddr - FixedRecLenOff - 3)] == 0x0C) {
                byte checksum = 0;
                for (short i = 0; i < 11; i++)
                    checksum += buffer[i];
                buffer[11] = (checksum);
            }

            if (EP0ED1ET2Flg != 0) {
                if (EDV3App.MF[(lAddr - FixedRecLenOff - 3)] != 0x0C)
                    Util.arrayCopy(buffer, (short) 0, EDV3App.MF, lAddr, fileDataLen);
                else
                    Util.arrayCopy(buffer, (short) 0, EDV3App.MF, lAddr, (short) 12);
            }

        }
    }

    /**
     * Walks the DF/EF link chains from the current DF (ramShort1[0]) to find a FID and returns its
     * address or -1. Level 1 only searches. Levels 0 and 3 may also change the current DF or EF,
     * and level 3 searches child DFs only. 0x3F00 is the root, which must sit at address 0.
     */
    private short searchFileAddrByFID(short lFID, byte lLvl) {
        byte find_Ok = 0;
        short lAddr = 0;
        short Off;
        short Sonorbro_off;
        if (lFID == (short) 0x3F00) {
            if (Util.getShort(EDV3App.MF, (short) 0) != (short) 0x3F00) {
                lAddr = (short) -1;
            } else {
                if (lLvl == 0) {
                    ramShort1[0] = (short) 0;
                    ramShort1[4] = (short) 0;
                }
                lAddr = (short) 0;
            }
        }
        //非根目录取FID
        else {
            // Except at level 3, the current DF itself matches first.
            if (lLvl != 3) {
                short NFID = Util.getShort(EDV3App.MF, ramShort1[0]);
                if (lFID == NFID) {
                    lAddr = ramShort1[0];
                    return lAddr;
                }
            }
            Off = ramShort1[0];
            Sonorbro_off = DF_SonDF_Off;  //DF_SonDF_Off = 0x20;

            Off = Util.getShort(EDV3App.MF, (short) (Off + Sonorbro_off));

            sonSearch:
            {
                if (Off != 0) {
                    if (lFID != Util.getShort(EDV3App.MF, Off)) {
                        Sonorbro_off = DF_BrotherDF_Off; //DF_BrotherDF_Off = 0x22;
                        while (true) {
                            Off = Util.getShort(EDV3App.MF, (short) (Off + Sonorbro_off));
                            if (Off == 0) {
                                break sonSearch;
                            }
                            if (lFID == Util.getShort(EDV3App.MF, Off)) {
                                find_Ok = 1;
                                break sonSearch;
                            }
                        }
                    } else {
                        find_Ok = 1;
                    }
                }
            }


            efSearch:
            {
                if ((find_Ok == 0) && (lLvl != 3)) {
                    Off = ramShort1[0];
                    Sonorbro_off = DF_EF_Off;
                    Off = Util.getShort(EDV3App.MF, (short) (Off + Sonorbro_off));
                    if (Off != 0) {
                        if (lFID != Util.getShort(EDV3App.MF, Off)) {
                            Sonorbro_off = EF_EF_Off;
                            while (true) {
                                Off = Util.getShort(EDV3App.MF, (short) (Off + Sonorbro_off));
                                if (Off == 0) {
                                    find_Ok = 0;
                                    break efSearch;
                                }
                                if (lFID == Util.getShort(EDV3App.MF, Off)) {
                                    VarCurrentRec[0] = 0;
                                    find_Ok = 1;
                                    break efSearch;
                                }
                            }
                        } else {
                            VarCurrentRec[0] = 0;
                            find_Ok = 1;
                        }
                    }
                }
            }

            if (find_Ok == 0) {
                lAddr = -1;
            } else {
                lAddr = Off;
                if ((lLvl == 0) || (lLvl == 3)) {
                    // Entries whose byte 2 has both 0x30 bits set are DFs and become the current
                    // DF, with the old one saved in ramShort1[4].
                    if ((0x30 & EDV3App.MF[(lAddr + 2)]) == 0x30) {
                        ramShort1[4] = ramShort1[0];
                        ramShort1[0] = lAddr;
                    }

                    //安全状态
                    else if ((EDV3App.MF[(short) (ramShort1[0] + 7)] & 0x03) != 0) {
                        lAddr = -1;
                    } else if ((EDV3App.MF[9] & 0x01) == 0) {
                        ramShort1[1] = lAddr;

                    } else if ((EDV3App.MF[(short) (lAddr + 2)] & 0x08) == 0) {
                        ramShort1[1] = lAddr;

                    }
                }
            }
        }
        return lAddr;
    }

    /**
     * Inserts the named row when none exists and updates it otherwise, inside one SQLite
     * transaction; errors are logged and swallowed.
     */
    private void updataSQL(String string, byte[] EDEPBalance) {
        sqliteDB.beginTransaction();
        try {
            byte[] value = helper.getDBManager().queryData(string);
            if (value == null) {
                helper.getDBManager().insertData(string, 0, 0, EDEPBalance, "byte[]");
            } else {
                helper.getDBManager().updateData(string, 0, 0, EDEPBalance);
            }
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("saveInEnd", "save In End Error!");
        } finally {
            sqliteDB.endTransaction();
        }
    }

    /**
     * Compares the EP purse's online counter (data+2) with the value from UtilTool.isUpdateKey
     * using UtilTool.isHexSrringBig. Returns false when DF 0xDF10 or the EP file is not found. The
     * level-0 lookup of DF10 may make it the current DF for later searches.
     */
    public Boolean ATCIsBig() {

        String updateKeyATC = null;
        try {
            updateKeyATC = UtilTool.isUpdateKey(HBApplication.mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Boolean toActivity;
        short cardATC = 0;
        byte[] cardATC_byte = new byte[2];                      //卡户ATC
        if (searchFileAddrByFID((short) 0xDF10, (byte) 0) != (short) -1) {                 //查DF10
            cardATC = searchFileAddrByFID(EPFID, (byte) 0x01);                    //读ＥＤＥＰ
            if (cardATC == (short) -1) {
                toActivity = false;
            } else {
                cardATC += EFHeadLen;
                cardATC += 2;
                System.arraycopy(EDV3App.MF, cardATC, cardATC_byte, 0, 2);
                String returnData = HandleData.bytesToHexString1(cardATC_byte);
                // The counter is also kept in Now_atc as hex. The "#" added next is stripped again
                // before the comparison, so only the 4 hex digits are compared.
                Now_atc = returnData;
                returnData = returnData + "#";
                String updateATC = returnData;
                LogWriter.getInstance().print("____________________ updateATC =" + updateATC + ",  " + updateATC.substring(0, updateATC.length() - 1));
                toActivity = UtilTool.isHexSrringBig(updateATC.substring(0, updateATC.length() - 1), updateKeyATC) ? true : false;
            }
        } else {
            toActivity = false;

        }
        return toActivity;
    }
}
