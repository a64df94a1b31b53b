/*
 * Reads and updates a wallet card by sending hex APDU strings through the ApduServiceProvider
 * singleton and parsing the upper-cased hex replies. HandleApdu is the path for checked commands:
 * it can select the application by AID, then returns null unless the reply ends in 9000. The
 * file-update helpers skip selection, run external authentication, read the file, rebuild it with
 * a new check byte and write it back. holderInfo, tradeLog and initResult are public so replies
 * obtained by other callers can be parsed too.
 */
package com.seltarix.icm.icmlib.asp;

import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * PBOC电子钱包流程：经ApduServiceProvider（读卡器或NFC）向卡片发指令并解析应答
 */
public class pbocProcess implements pbocProcessInterface {
	private static final String TAG = "pbocProcess";
	// 返回卡号
	private static final String CARD_SERIAL_NO = "00B0950A04";
	// 卡片有效期
	private static final String READ_VALIDITY = "00B0951408";
	// 圈存控制号文件
	private static final String CONTROL_NUMBER = "00B0851002";
	private static final String SUBSIDY_CONTROL_NUMBER = "00B0851202";
	private static final String RANDOM_NUMBER = "0084000008";
	private static final String CONSUMETIMES = "805001020B0100000000000000000001";
	private static final String DEPOSITTIMES = "805000020B0100000000000000000001";
	private static final String EXTERNAL_AUTH = "0082000308";
	private static final String READ_8510 = "00B0851010";
	private static final String WRITE_8510 = "00D6851010";
	private static final String READ_8400 = "00B0840010";
	private static final String WRITE_8400 = "00D6840010";

	public pbocProcess(int type) {
	}

	@Override
	public String adpuCommand(String command) {
		return ApduServiceProvider.getInstance().adpuCommand(command);
	}

	// 发指令，needSelect为true时先按AID选择应用；状态字9000时返回响应数据+9000，否则null
	private static String HandleApdu(String aid, String apdu, boolean needSelect) {
		ApduServiceProvider asp = ApduServiceProvider.getInstance();
		if (needSelect) {
			// aid.length() / 2 is the AID's length in bytes, e.g. 14 hex digits gives 7.
			String rsp = asp.adpuCommand(ScriptService.selectAID(PubUtils.PaddingHexintToString(aid.length() / 2, 2), aid));
			if (rsp == null || !rsp.endsWith("9000")) {
				LogManagerMiddWare.MiddAndTransE(TAG, "select " + aid + " : " + rsp);
				return null;
			}
		}
		String rsp = asp.adpuCommand(apdu);
		// Logs only the first 8 hex digits of the command and the last 4 of the reply.
		LogManagerMiddWare.MiddAndTransD(TAG, apdu.substring(0, Math.min(8, apdu.length())) + " -> "
				+ (rsp == null ? null : rsp.substring(Math.max(0, rsp.length() - 4))));
		// Upper-casing lets a lower-case reply match, and callers slice the upper-cased text.
		if (rsp == null || !rsp.toUpperCase().endsWith("9000")) {
			return null;
		}
		return rsp.toUpperCase();
	}

	private static String data(String rsp) {
		// Drops the trailing 4 hex digits, the status word.
		return rsp.substring(0, rsp.length() - 4);
	}

	// 读余额（元），失败为-1
	public static float getBlanceResult(String strAID) {
		String rsp = HandleApdu(strAID, ScriptService.getBlanceResult(), true);
		if (rsp == null) {
			return -1;
		}
		// The first 4 bytes are an unsigned amount in cents: "000003E8" is 1000, so 10.0.
		return Long.parseLong(rsp.substring(0, 8), 16) / 100f;
	}

	// 持卡人信息：2字节后姓名20字节、证件号32字节、证件类型1字节
	public static CardHolderInfo getCardholderMessage(String strAID) {
		return holderInfo(HandleApdu(strAID, ScriptService.getCardholderMessage(), true));
	}

	// 持卡人信息应答（READ BINARY 96文件），读卡器与手环共用
	public static CardHolderInfo holderInfo(String rsp) {
		// Needs 55 bytes of data (110 hex digits); hex offsets are twice the byte offsets, so the
		// name spans 4 to 44.
		if (rsp == null || rsp.length() < 110) {
			return null;
		}
		CardHolderInfo info = new CardHolderInfo();
		info.setName(text(rsp.substring(4, 44)));
		info.setCertNo(text(rsp.substring(44, 108)));
		info.setCertType(rsp.substring(108, 110));
		return info;
	}

	private static String text(String hex) {
		byte[] b = PubUtils.StrToHex(hex);
		int len = b.length;
		// Trailing 0x00 and 0xFF bytes are cut: a 20-byte name field ending in 6 such bytes
		// decodes 14 bytes as GBK.
		while (len > 0 && (b[len - 1] == 0 || b[len - 1] == (byte) 0xFF)) {
			len--;
		}
		try {
			return new String(b, 0, len, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(b, 0, len);
		}
	}

	// 卡片状态字节
	public static String getStateResult(String strAID) {
		String rsp = HandleApdu(strAID, ScriptService.getStateResult(), true);
		return rsp == null ? null : rsp.substring(0, 2);
	}

	// 交易记录：金额4字节(偏移5)、类型1字节(偏移9，02为充值)、日期时间7字节(偏移16)
	public static List<TradeLog> getRecord(String strAID) {
		List<TradeLog> list = new ArrayList<TradeLog>();
		String[] comms = ScriptService.getRecord();
		for (int i = 0; i < comms.length; i++) {
			// Only the first command selects the AID; later ones rely on it staying selected. The
			// first failure ends the loop, so the list holds the records before it and may be
			// empty.
			String rsp = HandleApdu(strAID, comms[i], i == 0);
			if (rsp == null) {
				break;
			}
			list.add(tradeLog(rsp));
		}
		return list;
	}

	// 一条交易记录应答，读卡器与手环共用
	public static TradeLog tradeLog(String rsp) {
		TradeLog log = new TradeLog();
		// Expects at least 46 hex digits, or substring throws; the amount in bytes 5 to 8 is read
		// in cents, like the balance.
		log.tradeMoney = "" + Long.parseLong(rsp.substring(10, 18), 16) / 100f;
		log.tradeType = "02".equals(rsp.substring(18, 20)) ? "充值" : "消费";
		log.tradeTime = rsp.substring(40, 42) + ":" + rsp.substring(42, 44) + ":" + rsp.substring(44, 46);
		// Copies the hex text of bytes 16 to 22 unconverted into a dash- and colon-separated date
		// and time.
		log.tradeDate = rsp.substring(32, 36) + "-" + rsp.substring(36, 38) + "-" + rsp.substring(38, 40) + " " + log.tradeTime;
		return log;
	}

	// 写卡指令，不选应用，返回应答数据+状态字
	public static String sendWriteCardReqResult(String ins) {
		// Unlike HandleApdu, no selection, status check or upper-casing: the caller gets the reply
		// unchanged, possibly null.
		return ApduServiceProvider.getInstance().adpuCommand(ins);
	}

	public static String getQCContrlNo(String strAID) {
		String rsp = HandleApdu(strAID, CONTROL_NUMBER, true);
		return rsp == null ? null : rsp.substring(0, 4);
	}

	public static String getSubsidyContrlNo(String strAID) {
		String rsp = HandleApdu(strAID, SUBSIDY_CONTROL_NUMBER, true);
		return rsp == null ? null : rsp.substring(0, 4);
	}

	public static String get8Random(String strAID) {
		String rsp = HandleApdu(strAID, RANDOM_NUMBER, true);
		return rsp == null ? null : rsp.substring(0, 16);
	}

	public static String getCardSerialNo(String aid) {
		String rsp = HandleApdu(aid, CARD_SERIAL_NO, true);
		return rsp == null ? null : data(rsp);
	}

	public static String readCardValidity(String strAID) {
		String rsp = HandleApdu(strAID, READ_VALIDITY, true);
		return rsp == null ? null : rsp.substring(8, 16);
	}

	public static String getConsumetimes(String aid) {
		return times(aid, CONSUMETIMES);
	}

	public static String getDeposittimes(String aid) {
		return times(aid, DEPOSITTIMES);
	}

	// 初始化应答中偏移4的2字节交易序号
	private static String times(String aid, String apdu) {
		String rsp = HandleApdu(aid, apdu, true);
		// Bytes 4 and 5 of the reply as a decimal string: "0005" gives "5".
		return rsp == null ? null : "" + Integer.parseInt(rsp.substring(8, 12), 16);
	}

	// 圈存初始化
	public static ECLOADInitResultInfo getQCInitializeResult(String aid, String keyIndex, String transAmount, String terminalNo) {
		// transAmount is a decimal string turned into 8 hex digits, "1000" becoming "000003E8";
		// non-digits throw NumberFormatException. keyIndex and terminalNo are appended as given.
		String apdu = "805000020B" + keyIndex + String.format("%08X", Long.parseLong(transAmount)) + terminalNo;
		return initResult(HandleApdu(aid, apdu, true));
	}

	// 圈存初始化应答，读卡器与手环共用
	public static ECLOADInitResultInfo initResult(String rsp) {
		if (rsp == null) {
			return null;
		}
		ECLOADInitResultInfo info = new ECLOADInitResultInfo();
		// Byte layout: balance 0-3, online number 4-5, version 6, algorithm 7, random 8-11, MAC1
		// 12-15; a reply shorter than 16 bytes throws.
		info.setWalletBalance(rsp.substring(0, 8));
		info.setOnlineNum(rsp.substring(8, 12));
		info.setVersionNum(rsp.substring(12, 14));
		info.setAlgoId(rsp.substring(14, 16));
		info.setRandomNum(rsp.substring(16, 24));
		info.setMAC1(rsp.substring(24, 32));
		return info;
	}

	// 卡密码校验：由卡序列号生成的PIN
	public static boolean verifyCardPin() {
		// No selection here, so this acts on whichever application is currently selected.
		String rsp = HandleApdu(null, CARD_SERIAL_NO, false);
		if (rsp == null) {
			return false;
		}
		String pin = genPinByUID(data(rsp));
		// The length byte is the PIN's byte count: a 12-digit PIN gives 6.
		return HandleApdu(null, "00200000" + PubUtils.PaddingHexintToString(pin.length() / 2, 2) + pin, false) != null;
	}

	// 外部认证后读回16字节文件
	private static String authAndRead(String enRandom, String read) {
		if (HandleApdu(null, EXTERNAL_AUTH + enRandom, false) == null) {
			return null;
		}
		// The read runs only after external authentication succeeds, and its reply keeps the
		// status word.
		return HandleApdu(null, read, false);
	}

	// 末字节为前15字节和的反码
	public static String withCheck(String strTemp) {
		// Input must be 16 bytes (32 hex digits): bytes 0-14 are summed with wrap-around and byte
		// 15 is overwritten with the complement, e.g. a sum of 0x12 gives 0xED.
		byte[] b = PubUtils.StrToHex(strTemp);
		byte sum = 0;
		for (int i = 0; i < b.length - 1; i++) {
			sum += b[i];
		}
		b[15] = (byte) ~sum;
		return PubUtils.HexTostr(b);
	}

	private static boolean write(String cmd, String strTemp) {
		return HandleApdu(null, cmd + withCheck(strTemp), false) != null;
	}

	// 圈存控制号（8510前2字节）加减
	private static boolean stepControlNo(String enRandom, int offset, int step) {
		String rsp = authAndRead(enRandom, READ_8510);
		if (rsp == null) {
			return false;
		}
		// offset is in hex digits: 0 picks bytes 0-1, and 4 picks bytes 2-3.
		int no = PubUtils.HexToInt(rsp.substring(offset, offset + 4));
		// Rolling back a counter at 0 reports success without writing, so it never goes below
		// zero.
		if (step < 0 && no == 0) {
			return true;
		}
		// Rebuilds the 16-byte file with the changed counter, e.g. 5 stepped to 6, without the
		// status word; withCheck then replaces the old last byte.
		String strTemp = rsp.substring(0, offset) + PubUtils.long2Hex(no + step) + rsp.substring(offset + 4, rsp.length() - 4);
		return write(WRITE_8510, strTemp);
	}

	public static boolean writeQCControlNo(String enRandom) {
		return stepControlNo(enRandom, 0, 1);
	}

	public static boolean rollbackQCControlNo(String enRandom) {
		return stepControlNo(enRandom, 0, -1);
	}

	public static boolean writeSubsidyControlNo(String enRandom) {
		return stepControlNo(enRandom, 4, 1);
	}

	public static boolean rollbackSubsidyControlNo(String enRandom) {
		return stepControlNo(enRandom, 4, -1);
	}

	// 8400文件：密码3字节，单笔限额4字节，单日限额4字节
	public static Boolean writeCardPwd(String enRandom, String strPwd) {
		String rsp = authAndRead(enRandom, READ_8400);
		if (rsp == null) {
			return false;
		}
		// strPwd replaces bytes 0-2 and must be 6 hex digits to keep the record at 16 bytes.
		return write(WRITE_8400, strPwd + rsp.substring(6, rsp.length() - 4));
	}

	public static Boolean writeCardCosumeLimit(String enRandom, String strSingleLimit, String strOnedayLimit) {
		String rsp = authAndRead(enRandom, READ_8400);
		if (rsp == null) {
			return false;
		}
		// Keeps bytes 0-2, writes both limits into bytes 3-10 and keeps the rest.
		return write(WRITE_8400, rsp.substring(0, 6) + PubUtils.FormatCash(strSingleLimit, "%08x")
				+ PubUtils.FormatCash(strOnedayLimit, "%08x") + rsp.substring(22, rsp.length() - 4));
	}

	// 由卡序列号生成12位数字密码
	public static String genPinByUID(String uid) {
		byte[] t2 = PubUtils.BCD2Bytes(uid);
		byte[] t3 = new byte[6];
		// t2 needs at least 4 bytes; bytes 0 and 1 are reused as the fifth and sixth inputs.
		for (int i = 0; i < 4; i++) {
			t3[i] = t2[i];
		}
		t3[4] = t2[0];
		t3[5] = t2[1];
		// Bytes 0-2 and bytes 3, 0, 1 each form a big-endian 24-bit number in decimal: for 01 02
		// 03 04, s1 is 66051 and s2 is 262402.
		String s1 = "" + le3(t3[2], t3[1], t3[0]);
		String s2 = "" + le3(t3[5], t3[4], t3[3]);
		// Padded to 6 digits and, below, cut to the last 6, since a 24-bit value can reach 8
		// digits; the example gives 066051262402.
		while (s1.length() < 6) {
			s1 = "0" + s1;
		}
		while (s2.length() < 6) {
			s2 = "0" + s2;
		}
		return s1.substring(s1.length() - 6) + s2.substring(s2.length() - 6);
	}

	private static int le3(byte b0, byte b1, byte b2) {
		// b0 is the low byte and b2 the high byte.
		return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16);
	}
}
