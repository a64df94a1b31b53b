/*
 * Carries out card reads and writes on the card inside a BLE watch by building hex APDU strings
 * and sending them through BLEwatchOperatorImpl.excuteAPDU. Most methods go through HandleApdu,
 * which can first select the application by AID and turns any reply not ending in 9000 into null.
 * The caller then cuts fixed hex-character ranges out of the uppercase reply, which still carries
 * the four status-word digits at its end. Calls made without selection rely on whatever
 * application the watch card has selected at that moment.
 */
package com.seltarix.icm.blelib.comm.LAwatch;

import android.content.Context;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.asp.pbocProcess;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手环内卡片接口具体操作：指令经BLEwatchOperatorImpl.excuteAPDU发给手环
 */
public class BLEReadCardOperatorImpl implements ReadCardOperator {
	// 返回卡交易记录
	private static final String READ_RECORD = "00B2%02XC400";
	// 返回卡片当前状态
	private static final String CARD_STATE = "00B0951C01";
	// 返回持卡人信息
	private static final String CARD_HOLDER_MESSAGE = "00B0960000";
	// 读卡片有效期
	private static final String READ_VALIDITY = "00B0951408";
	// 圈提取号
	private static final String CONTROL_NUMBER = "00B0851002";
	private static final String SUBSIDY_CONTROL_NUMBER = "00B0851202";
	private static final String RANDOM_NUMBER = "0084000008";
	// 返回卡号
	private static final String CARD_SERIAL_NO = "00B0950A04";
	// 读余额
	private static final String QUERY_BALENCE = "805C000204";
	// 卡内编号
	private static final String CARD_INSIDE_NUMBER = "00B0951004";
	// 0x15文件全部内容
	private static final String CARD_ALL_DATA = "00B095001E";
	private static final String CONSUMETIMES = "805001020B0100000000000000000001";
	private static final String DEPOSITTIMES = "805000020B0100000000000000000001";
	private static final String EXTERNAL_AUTH = "0082000308";
	private static final String READ_8510 = "00B0851010";
	private static final String WRITE_8510 = "00D6851010";
	private static final String READ_8400 = "00B0840010";
	private static final String WRITE_8400 = "00D6840010";

	private Context mContext;

	public BLEReadCardOperatorImpl(Context context) {
		mContext = context;
	}

	// 去掉末尾状态字
	public static byte[] getResponseBytes(byte[] response) {
		// Clamps at zero, so a reply shorter than the 2-byte status word gives an empty array
		// instead of a negative range.
		return Arrays.copyOfRange(response, 0, Math.max(0, response.length - 2));
	}

	// 发指令，needSelect为true时先按AID选择应用；状态字9000时返回响应数据+9000，否则null
	private String HandleApdu(String aid, String apdu, boolean needSelect) {
		BLEwatchOperatorImpl watch = BLEwatchOperatorImpl.getInstance(mContext);
		if (needSelect) {
			// Lc is the AID's byte count, half its hex length. A failed selection returns before
			// the real command is sent.
			String rsp = watch.excuteAPDU("00A40400" + PubUtils.PaddingHexintToString(aid.length() / 2, 2) + aid);
			if (rsp == null || !rsp.toUpperCase().endsWith("9000")) {
				return null;
			}
		}
		String rsp = watch.excuteAPDU(apdu);
		LogUtil.e("BLEReadCard", apdu + " -> " + rsp);
		if (rsp == null || !rsp.toUpperCase().endsWith("9000")) {
			return null;
		}
		return rsp.toUpperCase();
	}

	private static String data(String rsp) {
		// Drops the last four hex characters, the status word. It is only called on non-null
		// HandleApdu results, and those always end in 9000.
		return rsp.substring(0, rsp.length() - 4);
	}

	@Override
	public float getBlanceResult(String strAID) {
		String rsp = HandleApdu(strAID, QUERY_BALENCE, true);
		// The first four reply bytes are an unsigned big-endian amount in hundredths. They are
		// parsed as a long so values above 0x7FFFFFFF stay positive: "000003E8" gives 1000 and
		// returns 10.0. A failed command returns -1.
		return rsp == null ? -1 : Long.parseLong(rsp.substring(0, 8), 16) / 100f;
	}

	@Override
	public boolean externalAuth(String encRnd) {
		return HandleApdu(null, EXTERNAL_AUTH + encRnd, false) != null;
	}

	@Override
	public CardHolderInfo getCardholderMessage(String strAID) {
		return pbocProcess.holderInfo(HandleApdu(strAID, CARD_HOLDER_MESSAGE, true));
	}

	@Override
	public String getStateResult(String strAID) {
		String rsp = HandleApdu(strAID, CARD_STATE, true);
		return rsp == null ? null : rsp.substring(0, 2);
	}

	@Override
	public List<TradeLog> getRecord(String strAID) {
		List<TradeLog> list = new ArrayList<TradeLog>();
		// Record numbers 1 to 10 are tried, with the application selected only before the first.
		// Reading stops at the first failing record, so the list may be short or empty.
		for (int i = 1; i <= 10; i++) {
			String rsp = HandleApdu(strAID, String.format(READ_RECORD, i), i == 1);
			if (rsp == null) {
				break;
			}
			list.add(pbocProcess.tradeLog(rsp));
		}
		return list;
	}

	@Override
	public String getUID(String aID) {
		return getCardSerialNo(aID);
	}

	// 写卡指令，不选应用，返回应答数据+状态字
	@Override
	public String sendWriteCardReqResult(String ins) {
		// Sent as given, with no selection or status check; whatever excuteAPDU returns reaches
		// the caller.
		return BLEwatchOperatorImpl.getInstance(mContext).excuteAPDU(ins);
	}

	@Override
	public String getCQControlNumber(String strAID) {
		String rsp = HandleApdu(strAID, CONTROL_NUMBER, true);
		return rsp == null ? null : rsp.substring(0, 4);
	}

	@Override
	public String getRandomNumber(String strAID) {
		String rsp = HandleApdu(strAID, RANDOM_NUMBER, true);
		return rsp == null ? null : rsp.substring(0, 16);
	}

	// 外部认证后读回16字节文件
	private String authAndRead(String enRandom, String read) {
		// The file is read only after external authentication succeeds. The reply returned still
		// ends in 9000, which callers cut off with length() - 4.
		if (!externalAuth(enRandom)) {
			return null;
		}
		return HandleApdu(null, read, false);
	}

	// 末字节为前15字节和的反码
	private boolean write(String cmd, String strTemp) {
		return HandleApdu(null, cmd + pbocProcess.withCheck(strTemp), false) != null;
	}

	// 控制号（8510文件offset处2字节）加减
	private boolean stepControlNo(String enRandom, int offset, int step) {
		String rsp = authAndRead(enRandom, READ_8510);
		if (rsp == null) {
			return false;
		}
		// offset counts hex characters, so 0 reads bytes 0-1 and 4 reads bytes 2-3 of the 16-byte
		// file.
		int no = PubUtils.HexToInt(rsp.substring(offset, offset + 4));
		// Rolling back a count already at 0 reports success without writing, so the counter never
		// goes below zero.
		if (step < 0 && no == 0) {
			return true;
		}
		// The file is rebuilt from the bytes before and after the counter, without the status
		// word, with the stepped count in between. For example, 0x0005 stepped by 1 becomes 6.
		return write(WRITE_8510, rsp.substring(0, offset) + PubUtils.long2Hex(no + step)
				+ rsp.substring(offset + 4, rsp.length() - 4));
	}

	@Override
	public boolean writeQCControlNo(String enRandom) {
		return stepControlNo(enRandom, 0, 1);
	}

	@Override
	public boolean rollbackQCControlNo(String enRandom) {
		return stepControlNo(enRandom, 0, -1);
	}

	/**
	 * The subsidy number is the second 2-byte field of the same file, so it follows the same read,
	 * step and rewrite path as writeQCControlNo.
	 */
	@Override
	public boolean writeSubsidyControlNo(String enRandom) {
		return stepControlNo(enRandom, 4, 1);
	}

	@Override
	public boolean rollbackSubsidyControlNo(String enRandom) {
		return stepControlNo(enRandom, 4, -1);
	}

	@Override
	public boolean verifyCardPin() {
		// The serial number is read without selecting an application and turned into a PIN by
		// pbocProcess.genPinByUID. The PIN is then sent in a VERIFY command whose Lc is its byte
		// count.
		String rsp = HandleApdu(null, CARD_SERIAL_NO, false);
		if (rsp == null) {
			return false;
		}
		String pin = pbocProcess.genPinByUID(data(rsp));
		return HandleApdu(null, "00200000" + PubUtils.PaddingHexintToString(pin.length() / 2, 2) + pin, false) != null;
	}

	@Override
	public String readCardValidity(String strAID) {
		String rsp = HandleApdu(strAID, READ_VALIDITY, true);
		// Hex characters 8 to 15, which are bytes 4 to 7 of the 8-byte read.
		return rsp == null ? null : rsp.substring(8, 16);
	}

	@Override
	public ECLOADInitResultInfo getQCInitializeResult(String aid, String keyIndex, String transAmount, String terminalNo) {
		// The amount is parsed as a decimal long and sent as eight uppercase hex digits, so "1000"
		// becomes "000003E8". A non-numeric amount throws NumberFormatException.
		return pbocProcess.initResult(HandleApdu(aid,
				"805000020B" + keyIndex + String.format("%08X", Long.parseLong(transAmount)) + terminalNo, true));
	}

	// 8400文件：密码3字节，单笔限额4字节，单日限额4字节
	@Override
	public Boolean writeCardPwd(String enRandom, String strPwd) {
		String rsp = authAndRead(enRandom, READ_8400);
		// strPwd replaces the first three bytes, so it must be six hex characters for the rest of
		// the file to keep its position.
		return rsp != null && write(WRITE_8400, strPwd + rsp.substring(6, rsp.length() - 4));
	}

	@Override
	public Boolean writeCardCosumeLimit(String enRandom, String strSingleLimit, String strOnedayLimit) {
		String rsp = authAndRead(enRandom, READ_8400);
		// Bytes 0-2 (the password) are kept and bytes 3-10 are replaced by the two limits from
		// PubUtils.FormatCash. The remaining bytes are copied back.
		return rsp != null && write(WRITE_8400, rsp.substring(0, 6) + PubUtils.FormatCash(strSingleLimit, "%08x")
				+ PubUtils.FormatCash(strOnedayLimit, "%08x") + rsp.substring(22, rsp.length() - 4));
	}

	@Override
	public Boolean sendParseAID(String aid) {
		return null;
	}

	@Override
	public String getCardSerialNo(String aid) {
		String rsp = HandleApdu(aid, CARD_SERIAL_NO, true);
		return rsp == null ? null : data(rsp);
	}

	// 初始化应答中偏移4的2字节交易序号
	private String times(String aid, String apdu) {
		String rsp = HandleApdu(aid, apdu, true);
		// Bytes 4 and 5 of the reply become a decimal string, so hex "0012" gives "18".
		return rsp == null ? null : "" + Integer.parseInt(rsp.substring(8, 12), 16);
	}

	@Override
	public String getConsumetimes(String aid) {
		return times(aid, CONSUMETIMES);
	}

	@Override
	public String getDeposittimes(String aid) {
		return times(aid, DEPOSITTIMES);
	}

	// TSM脚本指令，原样发给手环，返回应答数据+状态字
	@Override
	public String getAppManagementResp(String apdu) {
		return BLEwatchOperatorImpl.getInstance(mContext).excuteAPDU(apdu);
	}

	@Override
	public String sendWriteCardResultApdu(String apdu) {
		return BLEwatchOperatorImpl.getInstance(mContext).excuteAPDU(apdu);
	}

	@Override
	public String getCardInsideNumber(String aid) {
		String rsp = HandleApdu(aid, CARD_INSIDE_NUMBER, true);
		return rsp == null ? null : data(rsp);
	}

	@Override
	public String getDatafor15(String aid) {
		String rsp = HandleApdu(aid, CARD_ALL_DATA, true);
		return rsp == null ? null : data(rsp);
	}

	@Override
	public String getSubsidyControlNumber(String aid) {
		String rsp = HandleApdu(aid, SUBSIDY_CONTROL_NUMBER, true);
		return rsp == null ? null : rsp.substring(0, 4);
	}
}
