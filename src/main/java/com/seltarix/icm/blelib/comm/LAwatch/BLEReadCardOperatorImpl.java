package com.seltarix.icm.blelib.comm.LAwatch;

import android.content.Context;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.UnsupportedEncodingException;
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
		return Arrays.copyOfRange(response, 0, Math.max(0, response.length - 2));
	}

	// 发指令，needSelect为true时先按AID选择应用；状态字9000时返回响应数据+9000，否则null
	private String HandleApdu(String aid, String apdu, boolean needSelect) {
		BLEwatchOperatorImpl watch = BLEwatchOperatorImpl.getInstance(mContext);
		if (needSelect) {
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
		return rsp.substring(0, rsp.length() - 4);
	}

	@Override
	public float getBlanceResult(String strAID) {
		String rsp = HandleApdu(strAID, QUERY_BALENCE, true);
		return rsp == null ? -1 : Long.parseLong(rsp.substring(0, 8), 16) / 100f;
	}

	@Override
	public boolean externalAuth(String encRnd) {
		return HandleApdu(null, EXTERNAL_AUTH + encRnd, false) != null;
	}

	@Override
	public CardHolderInfo getCardholderMessage(String strAID) {
		String rsp = HandleApdu(strAID, CARD_HOLDER_MESSAGE, true);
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
		while (len > 0 && (b[len - 1] == 0 || b[len - 1] == (byte) 0xFF)) {
			len--;
		}
		try {
			return new String(b, 0, len, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(b, 0, len);
		}
	}

	@Override
	public String getStateResult(String strAID) {
		String rsp = HandleApdu(strAID, CARD_STATE, true);
		return rsp == null ? null : rsp.substring(0, 2);
	}

	@Override
	public List<TradeLog> getRecord(String strAID) {
		List<TradeLog> list = new ArrayList<TradeLog>();
		for (int i = 1; i <= 10; i++) {
			String rsp = HandleApdu(strAID, String.format(READ_RECORD, i), i == 1);
			if (rsp == null) {
				break;
			}
			TradeLog log = new TradeLog();
			log.tradeMoney = "" + Long.parseLong(rsp.substring(10, 18), 16) / 100f;
			log.tradeType = "02".equals(rsp.substring(18, 20)) ? "充值" : "消费";
			log.tradeTime = rsp.substring(40, 42) + ":" + rsp.substring(42, 44) + ":" + rsp.substring(44, 46);
			log.tradeDate = rsp.substring(32, 36) + "-" + rsp.substring(36, 38) + "-" + rsp.substring(38, 40) + " " + log.tradeTime;
			list.add(log);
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
		if (!externalAuth(enRandom)) {
			return null;
		}
		return HandleApdu(null, read, false);
	}

	// 末字节为前15字节和的反码
	private boolean write(String cmd, String strTemp) {
		byte[] b = PubUtils.StrToHex(strTemp);
		byte sum = 0;
		for (int i = 0; i < b.length - 1; i++) {
			sum += b[i];
		}
		b[15] = (byte) ~sum;
		return HandleApdu(null, cmd + PubUtils.HexTostr(b), false) != null;
	}

	// 控制号（8510文件offset处2字节）加减
	private boolean stepControlNo(String enRandom, int offset, int step) {
		String rsp = authAndRead(enRandom, READ_8510);
		if (rsp == null) {
			return false;
		}
		int no = PubUtils.HexToInt(rsp.substring(offset, offset + 4));
		if (step < 0 && no == 0) {
			return true;
		}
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
		String rsp = HandleApdu(null, CARD_SERIAL_NO, false);
		if (rsp == null) {
			return false;
		}
		byte[] t = PubUtils.StrToHex(data(rsp));
		String pin = six(t[2], t[1], t[0]) + six(t[1], t[0], t[3]);
		return HandleApdu(null, "00200000" + PubUtils.PaddingHexintToString(pin.length() / 2, 2) + pin, false) != null;
	}

	// 3字节（低位在前）转6位十进制
	private static String six(byte b0, byte b1, byte b2) {
		String s = "00000" + ((b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16));
		return s.substring(s.length() - 6);
	}

	@Override
	public String readCardValidity(String strAID) {
		String rsp = HandleApdu(strAID, READ_VALIDITY, true);
		return rsp == null ? null : rsp.substring(8, 16);
	}

	@Override
	public ECLOADInitResultInfo getQCInitializeResult(String aid, String keyIndex, String transAmount, String terminalNo) {
		String rsp = HandleApdu(aid, "805000020B" + keyIndex + String.format("%08X", Long.parseLong(transAmount)) + terminalNo, true);
		if (rsp == null) {
			return null;
		}
		ECLOADInitResultInfo info = new ECLOADInitResultInfo();
		info.setWalletBalance(rsp.substring(0, 8));
		info.setOnlineNum(rsp.substring(8, 12));
		info.setVersionNum(rsp.substring(12, 14));
		info.setAlgoId(rsp.substring(14, 16));
		info.setRandomNum(rsp.substring(16, 24));
		info.setMAC1(rsp.substring(24, 32));
		return info;
	}

	// 8400文件：密码3字节，单笔限额4字节，单日限额4字节
	@Override
	public Boolean writeCardPwd(String enRandom, String strPwd) {
		String rsp = authAndRead(enRandom, READ_8400);
		return rsp != null && write(WRITE_8400, strPwd + rsp.substring(6, rsp.length() - 4));
	}

	@Override
	public Boolean writeCardCosumeLimit(String enRandom, String strSingleLimit, String strOnedayLimit) {
		String rsp = authAndRead(enRandom, READ_8400);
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
