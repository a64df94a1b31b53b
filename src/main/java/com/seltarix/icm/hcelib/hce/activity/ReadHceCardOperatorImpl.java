/*
 * Sends command APDUs to an in-process card emulator and turns its hex replies into balances,
 * cardholder details, trade logs, counters and flags. Every card call goes through HandleApdu,
 * which may prepend two select commands, runs each command through the shared EDV3App instance,
 * and returns the last reply's data plus "9000", or the string "null" when the final status word
 * is not 9000. Callers test for "null" and then slice fixed hex offsets. The write methods share
 * one order: external authentication, a 16-byte read, a field change, a recomputed checksum byte,
 * then a 16-byte write.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.util.Contents;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.util.ArrayList;
import java.util.List;

import javacard.framework.APDU;

/**
 * HCE卡片接口具体操作
 */
public class ReadHceCardOperatorImpl implements ReadCardOperator {
	// 返回卡交易记录
	private static String READ_RECORD = "00B200C417";
	// 返回卡片当前状态
	private static final String CARD_STATE = "00B0951C01";
	// 返回持卡人信息
	private static String CARD_HOLDER_MESSAGE = "00B0960000";
	// 读卡片有效期
	private static String readValidity = "00B0951408";
	// 圈提取号
	private static String CONTROL_NUMBER = "00B0851002";
	private static String RANDOM_NUMBER = "0084000008";
	// 返回卡号
	private static String CARD_SERIAL_NO = "00B0950A04";
	// 读余额
	private static final String QUERY_BALENCE = "805C000204";
	// 无明文读卡内序列号
	private static String CARD_INSIDE_NUMBER = "00B0951004";
	// 读取卡至明文卡所有信息
	private static String CARD_ALL_DATA = "00B095001E";

	/**
	 * Both commands are sent with application select first; the matching getters read only the two
	 * reply bytes at hex offsets 8..12 as a count.
	 */
	private static String CONSUMETIMES = "805001020B0100000000000000000001";
	private static String DEPOSITTIMES = "805000020B0100000000000000000001";

	/**
	 * Static, so every instance and HandleApdu share whichever Context the most recent constructor
	 * stored.
	 */
	private static Context mContext;
	@Override
	public Boolean sendParseAID(String aid) {
		return null;
	}

	public ReadHceCardOperatorImpl(Context context) {
		mContext = context;
	}
	// 读余额
	@Override
	public float getBlanceResult(String aid) {
		// The first 4 reply bytes are a big-endian amount in cents, e.g. "000003E8" gives 1000 /
		// 100 = 10.0. On a "null" reply the substring throws and the exception is swallowed, as is
		// a value too big for int, so the method returns -1.
		String strRsp = HandleApdu(QUERY_BALENCE, 1);
		float efAmount = -1;
		try {
			efAmount = Integer.parseInt(strRsp.substring(0, 8), 16) / 100f;
		} catch (Exception e) {
		}
		return efAmount;
	}

	// 返回持卡人信息
	@Override
	public CardHolderInfo getCardholderMessage(String aid) {
			// Reply layout by byte: 0-1 skipped, name in 2-21, certificate number in 22-53,
			// certificate type in 54. Text fields are decoded with the platform default charset,
			// so any padding bytes stay in the strings.
			String strRsp = HandleApdu(CARD_HOLDER_MESSAGE, 1);
			if (strRsp.equals("null")) {
				return null;
			}
			// 取姓名20字节
			String strName = strRsp.substring(4, 4 + 40);
			byte[] bName = PubUtils.StrToHex(strName);
			String name = new String(bName);
			CardHolderInfo mCardHolderInfo = new CardHolderInfo();
			mCardHolderInfo.setName(name);
			// 证件号
			byte[] bCardId = PubUtils.StrToHex(strRsp.substring(44, 44 + 64));
			String mCardId = new String(bCardId);
			mCardHolderInfo.setCertNo(mCardId);
			// 证件类型
			mCardHolderInfo.setCertType(strRsp.substring(108, 110));
			return mCardHolderInfo;
	}

	// 返回卡当前状态
	@Override
	public String getStateResult(String aid) {
			// Only the first reply byte is returned, as two hex digits; the "null" marker becomes
			// a real null.
			String strRsp = HandleApdu(CARD_STATE, 1);
			if(strRsp.equals("null")){
				strRsp = null;
			}else{
				strRsp = strRsp.substring(0, 2);
			}
			return strRsp;
	}

	// 读取11条交易记录
	@Override
	public List<TradeLog> getRecord(String aid) {
		List<TradeLog> list = new ArrayList<TradeLog>();
			// Reads records 1 to 11 in order and stops at the first one the card rejects, so the
			// list holds only the records before that point and may be empty. For i = 10 and 11,
			// toHexString gives "a" and "b", so the record number stays one hex digit after
			// "00B20".
			for (int i = 1; i < 12; i++) {
				// 循环添加读取记录
				String strApdu = "00B20";
				strApdu += Integer.toHexString(i);
				strApdu += "C400";
				String strRsp = HandleApdu(strApdu, 1);
				if (strRsp.equals("null")) {
					break;
				}
				
					// The amount comes from bytes 5-8 in cents, e.g. "000001F4" gives "5.0". Byte
					// 9 equal to 02 marks a top-up; any other value marks a purchase.
					TradeLog mTradeLog = new TradeLog();
					//判断充值或者消费的金额
					mTradeLog.tradeMoney = ("" + Integer.parseInt(strRsp.substring(10,
							10 + 8), 16) / 100f);
					//是否是充值记录
					String isPurchase = strRsp.substring(18, 20);
					if(isPurchase.equals("02"))
						mTradeLog.tradeType = "充值";
					else
						mTradeLog.tradeType = "消费";
					mTradeLog.tradeTime = strRsp.substring(40,42)+":"+strRsp.substring(42,44)+":"+strRsp.substring(44,46);
					// The date digits come from bytes 16-19 and the time from bytes 20-22,
					// formatted as YYYY-MM-DD HH:MM:SS, with the time also kept on its own.
					mTradeLog.tradeDate = strRsp.substring(32,36)+"-"+strRsp.substring(36,38)+"-"+strRsp.substring(38,40)+" "+mTradeLog.tradeTime;
					list.add(mTradeLog);
				}
				
		return list;
	}

	// 返回卡片有效期
	@Override
	public String readCardValidity(String aid) {
			// Returns bytes 4-7 of the reply as 8 hex digits, or null on failure.
			String strRsp = HandleApdu(readValidity, 1);
			if(strRsp.equals("null")){
				strRsp = null;
			}else{
				// 卡片有效期
				strRsp = strRsp.substring(8, 16);
			}
			
			return strRsp;
	}

	//初始化圈存，脱机圈存
	@Override
	public ECLOADInitResultInfo getQCInitializeResult(String aid, String keyIndex,
			String transAmount, String terminalNo) {

			String apdu = "";
			// 密钥索引，签发商密钥索引
			String hIndex = Integer.toHexString(Integer.parseInt(keyIndex));

			// keyIndex is decimal text and toHexString adds no leading zero, so a single digit is
			// padded, e.g. "5" becomes "05".
			if (hIndex.length() < 2) {
				for (int i = 1; i < 2; i++) {
					hIndex = "0" + hIndex;
				}
			}
			String hAccount = Integer.toHexString(Integer.parseInt(transAmount));
			String hAmount = hAccount;
			// The decimal amount becomes 8 hex digits. hAccount stays unchanged, so the loop adds
			// exactly 8 minus its length zeros, e.g. "1000" -> "3e8" -> "000003e8".
			if (hAccount.length() < 8) {
				for (int i = 1; i <= 8 - hAccount.length(); i++) {
					hAmount = "0" + hAmount;
				}
			}
			// 圈存交易金额
			apdu = "805000020b" + hIndex + hAmount + terminalNo;
			// Lc 0b covers 1 key-index byte, 4 amount bytes and 6 bytes of terminalNo, so
			// terminalNo must be 12 hex digits for the lengths to match.
			String strRsp = HandleApdu(apdu, 1);
			if (strRsp.equals("null")) {
				return null;
			}
			// Reply fields by byte: balance 0-3, online counter 4-5, version 6, algorithm 7,
			// random 8-11, MAC1 12-15. All are kept as hex text.
			String walletBalance = strRsp.substring(0, 8);
			String onlineNum = strRsp.substring(8, 12);
			String versionNum = strRsp.substring(12, 14);
			String algoId = strRsp.substring(14, 16);
			String randomNum = strRsp.substring(16, 24);
			String MAC1 = strRsp.substring(24, 32);
			ECLOADInitResultInfo info = new ECLOADInitResultInfo();
			info.setWalletBalance(walletBalance);
			info.setAlgoId(algoId);
			info.setMAC1(MAC1);
			info.setOnlineNum(onlineNum);
			info.setRandomNum(randomNum);
			info.setVersionNum(versionNum);
			return info;

	}

	// 发送写卡指令，不自动选择应用
	@Override
	public String sendWriteCardReqResult(String ins) {
		String str = "";
		try {
			// No select commands are prepended. A failure returns the string "null", not null, and
			// an exception leaves "".
			str = HandleApdu(ins, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	// 获取圈提取号
	@Override
	public String getCQControlNumber(String aid) {
		// The control number is the first two reply bytes, as four hex digits.
		String strRsp = HandleApdu(CONTROL_NUMBER, 1);
		return strRsp.equals("null") ? null : strRsp.substring(0, 4);
	}

	@Override
	public String sendWriteCardResultApdu(String Apdu) {
		return null;
	}

	// 获取卡号
	@Override
	public String getCardSerialNo(String aid) {
			String strRsp = HandleApdu(CARD_SERIAL_NO, 1);
			// Strips the "9000" tail that HandleApdu appends, leaving only the data bytes.
			return strRsp.equals("null") ? null : strRsp.substring(0, strRsp.length()-4);
	}

	// 从卡上获取随机数
	@Override
	public String getRandomNumber(String aid) {
		String strRsp = HandleApdu(RANDOM_NUMBER, 1);
		// Returns the first 8 reply bytes of the challenge, as 16 hex digits.
		return strRsp.equals("null") ? null : strRsp.substring(0, 16);
	}

	// 外部认证后将圈存控制号加1写回0x8510文件
	@Override
	public boolean writeQCControlNo(String enRandom) {
		// enRandom is the 8-byte cryptogram (16 hex digits) for external authentication. The file
		// read and write below are sent only after it succeeds, and all three commands skip
		// application select.
		String strApdu = "0082 0003 08" + enRandom;
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		strApdu = "00B0 8510 10";
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		
		LogUtil.e("hce-writeQCControlNo", "=== 5号文件返回值strRsp :" + strRsp);
		SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp);
		// Bytes 0-1 of the 16 data bytes hold the control number, which is incremented. Bytes 2-15
		// are copied from the read, then byte 15 is replaced by the new checksum.
		String strQCControlNo = strRsp.substring(0, 4);
		int iQCControlNo = PubUtils.HexToInt(strQCControlNo);
		String strIemp = PubUtils.long2Hex(iQCControlNo + 1)
				+ strRsp.substring(4, strRsp.length() - 4);
		byte[] bTemp = PubUtils.StrToHex(strIemp);
		// The checksum is the bitwise complement of the low byte of the sum of bytes 0-14, so all
		// 16 bytes add up to 0xFF mod 256. For example, a sum of 0x1234 keeps 0x34 and stores
		// 0xCB. bTemp must hold 16 bytes for index 15.
		byte bSum = 0;
		for (int i = 0; i < bTemp.length - 1; i++) {
			bSum += bTemp[i];
		}
		// 反码操作
		bTemp[15] = (byte) ~bSum;
		strIemp = PubUtils.HexTostr(bTemp);
		strApdu = "00D6 8510 10" + strIemp;
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		return true;
	}

	// 交易次数信息
	// 获取消费次数
	@Override
	public String getConsumetimes(String aid) {
		String strApdu = CONSUMETIMES.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 1);
		if (strRsp.equals("null")) {
			strRsp = null;
		} else {
			// Bytes 4-5 of the reply hold the count. Leading zeros are trimmed before hex parsing,
			// e.g. "0012" becomes "12" and then 18, and "0000" gives 0.
			String strResult = strRsp.substring(8, 12);
			if (strResult.equals("0000")) {
				strResult = "0";
			} else if (strResult.substring(0, 3).equals("000")) {
				strResult = strResult.substring(3);
			} else if (strResult.substring(0, 2).equals("00")) {
				strResult = strResult.substring(2);
			} else if (strResult.substring(0, 1).equals("0")) {
				strResult = strResult.substring(1);
			}
			strRsp = "" + Integer.parseInt(strResult,16);
		}
		return strRsp;
	}

	@Override
	public String getDeposittimes(String aid) {
		String strApdu = DEPOSITTIMES.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 1);
		if (strRsp.equals("null")) {
			strRsp = null;
		} else {
			// Same layout and parsing as the purchase count, but for the deposit command.
			String strResult = strRsp.substring(8, 12);
			if (strResult.equals("0000")) {
				strResult = "0";
			} else if (strResult.substring(0, 3).equals("000")) {
				strResult = strResult.substring(3);
			} else if (strResult.substring(0, 2).equals("00")) {
				strResult = strResult.substring(2);
			} else if (strResult.substring(0, 1).equals("0")) {
				strResult = strResult.substring(1);
			}
			strRsp = "" + Integer.parseInt(strResult, 16);
		}
		return strRsp;
	}

	// 校验卡密码是否正确
	@Override
	public boolean verifyCardPin() {
		// Reads the card serial with application select, derives the PIN from it, and sends VERIFY
		// with Lc equal to the PIN's byte length; a 12-digit PIN gives Lc 6. A failure at either
		// step returns false.
		String strApdu = "00B0 95 0A 04";
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 1);
		if (strRsp.equals("null")) {
			return false;
		}
		
		String strUid = strRsp.substring(0, strRsp.length() - 4);
		String strPin = genPinByUID(strUid);
		// 认证密码
		strApdu = "0020 0000"
				+ PubUtils.PaddingHexintToString(strPin.length() / 2, 2)
				+ strPin;
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 1);
		if (strRsp.equals("null")) {
			return false;
		}
		
		return true;
	}

	// 外部认证后修改0x8400文件中的密码
	@Override
	public Boolean writeCardPwd(String enRandom,String strPwd) {
		String strApdu = "0082 0003 08" + enRandom;
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		strApdu = "00B0 8400 10";
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		// 此处为拼接,新密码+读回数据第3字节起的其余内容
		String strIemp = strPwd + strRsp.substring(6, strRsp.length() - 4);
		byte[] bTemp = PubUtils.StrToHex(strIemp);
		byte bSum = 0;
		for (int i = 0; i < bTemp.length - 1; i++) {
			bSum += bTemp[i];
		}
		// 反码操作
		bTemp[15] = (byte) ~bSum;
		strIemp = PubUtils.HexTostr(bTemp);
		strApdu = "00D6 8400 10" + strIemp;
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		} else {
			return true;
		}
	}

	// 签发后修改消费限额
	@Override
	public Boolean writeCardCosumeLimit(String enRandom, String strSingleLimit,
			String strOnedayLimit) {
		String strApdu = "0082 0003 08" + enRandom;
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		strApdu = "00B0 8400 10";
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		// 此处为拼接,读回的前3字节+单笔限额4字节+单日限额4字节+读回的其余内容
		String strIemp = strRsp.substring(0, 6)
				+ PubUtils.FormatCash(strSingleLimit, "%08x")
				+ PubUtils.FormatCash(strOnedayLimit, "%08x")
				+ strRsp.substring(22, strRsp.length() - 4);
		// Each limit is formatted with "%08x" to fill bytes 3-6 and 7-10. Bytes 11-15 come from
		// the read, and the checksum overwrites byte 15 as in the other writes.
		byte[] bTemp = PubUtils.StrToHex(strIemp);
		byte bSum = 0;
		for (int i = 0; i < bTemp.length - 1; i++) {
			bSum += bTemp[i];
		}
		// 反码操作
		bTemp[15] = (byte) ~bSum;
		strIemp = PubUtils.HexTostr(bTemp);
		strApdu = "00D6 8400 10" + strIemp;
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		} else {
			return true;
		}
	}

	// 根据卡内序列号加密成密码
	private static String genPinByUID(String uid) {
		// Only the first four bytes of the BCD-packed serial are used. Each is added to u1 and
		// XORed with k1; two more bytes come from serial bytes 0 and 1 XORed with pairs of k1.
		// Byte arithmetic wraps mod 256.
		byte[] t2 = PubUtils.BCD2Bytes(uid);
		byte[] u1 = new byte[4];
		u1[0] = 0x00;
		u1[1] = 0x00;
		u1[2] = 0x00;
		u1[3] = 0x00;
		byte[] k1 = new byte[8];
		k1[0] = 0x00;
		k1[1] = 0x00;
		k1[2] = 0x00;
		k1[3] = 0x00;
		k1[4] = 0x00;
		k1[5] = 0x00;
		k1[6] = 0x00;
		k1[7] = 0x00;

		byte[] t3 = new byte[6];
		for (int i = 0; i < 4; i++)
			t3[i] = (byte) (u1[i] + t2[i]);

		for (int i = 0; i < 4; i++) {
			t3[i] = (byte) (t3[i] ^ k1[i]);

		}
		byte a1 = (byte) (k1[4] ^ k1[5]);
		byte a2 = (byte) (k1[6] ^ k1[7]);
		byte a = (byte) (t2[0] ^ a1);
		byte a3 = (byte) (t2[1] ^ a2);

		t3[4] = a;
		t3[5] = a3;

		byte[] pbTem = new byte[4];

		String szTem1 = "";
		String szTem2 = "";
		// Bytes t3[2], t3[1] and t3[0] form a little-endian 24-bit value with a zero top byte.
		// byte2int therefore gives 0 to 16777215, which is written in decimal.
		pbTem[2] = t3[0];
		pbTem[1] = t3[1];
		pbTem[0] = t3[2];
		pbTem[3] = 0;

		int i;
		int j;
		szTem1 += byte2int(pbTem);

		pbTem[2] = t3[3];
		pbTem[1] = t3[4];
		pbTem[0] = t3[5];
		pbTem[3] = 0;

		szTem2 += byte2int(pbTem);

		// Each decimal part is left-padded to 6 digits and cut to its last 6, so the PIN is always
		// 12 decimal digits. For example, 1234 becomes "001234", and any leading digits past six
		// are dropped.
		int iLen1 = szTem1.length();
		if (iLen1 < 6) {
			i = 6 - iLen1;
			for (j = 0; j < i; j++) {
				szTem1 = "0" + szTem1;
			}
		}

		int iLen2 = szTem2.length();
		if (iLen2 < 6) {
			i = 6 - iLen2;
			for (j = 0; j < i; j++) {
				szTem2 = "0" + szTem2;
			}
			szTem2.length();
		}

		String szPIN = szTem1.substring(szTem1.length() - 6)
				+ szTem2.substring(szTem2.length() - 6);

		return szPIN;
	}

	// 4个字节（低位在前）转成整型
	public static int byte2int(byte[] res) {
		// res[0] is the low byte, e.g. {01, 02, 03, 00} gives 0x030201 = 197121. Bytes 0 and 1 are
		// masked so negative bytes do not sign-extend, and byte 2 is shifted up and then logically
		// down to land in bits 16-23.
		int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) |
				((res[2] << 24) >>> 8) | (res[3] << 24);

		return targets;
	}
	@Override
	public String getCardInsideNumber(String aID) {
		return null;
	}

	@Override
	public String getDatafor15(String aID) {
		return null;
	}

	@Override
	public String getSubsidyControlNumber(String aID) {
		// Reads two bytes without application select and returns them as four hex digits.
		String strRsp = HandleApdu("00B0 8512 02".replaceAll(" ", ""), 0);
		return strRsp.equals("null") ? null : strRsp.substring(0, 4);
	}

	@Override
	public String getAppManagementResp(String Apdu) {
		return null;
	}

	// 写补贴圈存控制号
	@Override
	public boolean writeSubsidyControlNo(String enRandom) {
		String strApdu = "0082 0003 08" + enRandom;
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		
		strApdu = "00B0 8510 10";
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		
		LogUtil.e(getClass().getName(), "=== 5号文件返回值strRsp :" + strRsp);
		SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp);
		// The subsidy control number sits in bytes 2-3. Bytes 0-1 are kept, the number is
		// incremented, and the checksum is rebuilt as in writeQCControlNo.
		String strSubControlNo = strRsp.substring(4, 8);
		int iSubControlNo = PubUtils.HexToInt(strSubControlNo);
		String strIemp = strRsp.substring(0, 4)
				+ PubUtils.long2Hex(iSubControlNo + 1)
				+ strRsp.substring(8, strRsp.length() - 4);
		byte[] bTemp = PubUtils.StrToHex(strIemp);
		byte bSum = 0;
		for (int i = 0; i < bTemp.length - 1; i++) {
			bSum += bTemp[i];
		}
		// 反码操作
		bTemp[15] = (byte) ~bSum;
		strIemp = PubUtils.HexTostr(bTemp);
		strApdu = "00D6 8510 10" + strIemp;
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		return true;
	}
	
	// 依次发送指令，needAutoSelet为1时先选择应用；最后状态字为9000时返回响应数据+9000，否则返回"null"
	@SuppressLint("NewApi")
	private String HandleApdu(String Apdu, int needAutoSelet){
		// The shared emulator instance is initialised before the commands and deactivated after
		// the last one, so each HandleApdu call runs its own session.
		EDV3App edv = EDV3App.getInstance(HBApplication.getInstance(), mContext);
		edv.onInitService(null, mContext);
		List<String> ApduList = new ArrayList<String>();
		// When needAutoSelet is 1, two fixed select commands go first; any other value sends only
		// the given command.
		if(needAutoSelet == 1){
			ApduList.add("00A404000E315041592E5359532E4444463032"); 
			ApduList.add("00A404000CBAE3B1A6B9C9B7DDB9ABCBBE");
		}
		ApduList.add(Apdu);
		
		//初始化需要的参数
		APDU apdu = APDU.apdu;
		int index = -1;
		byte[] commandapdu = null;
		byte[] SW = null;
		// Each command is written into the shared APDU buffer and processed in turn. Only the
		// status word after the last command is checked, so the result of the select commands does
		// not decide success.
		while(++index < ApduList.size()){
			commandapdu = HandleData.HexStringAPDU2Bytes(ApduList.get(index));
			Log.i("ReadHceCardOperatorImpl APDU=", HandleData.bytesToHexString1(commandapdu));
			//将发送的指令储存起来
			Contents.addApduList(commandapdu);
			apdu.setBuffer(commandapdu);
			edv.process(apdu,(byte)1);
			SW = HandleData.shortToByteArray(APDU.SW);
			Log.i("ReadHceCardOperatorImpl SW=", HandleData.bytesToHexString1(SW)+"返回值"+HandleData.bytesToHexString1(apdu.commandApdu));
		}
		
		edv.onDeactivated(0);
		// 状态字9000
		if(APDU.SW == (short) 0x9000){
			String result = HandleData.bytesToHexString1(apdu.commandApdu);
			result = result.substring(
					apdu.responseOff * 2, apdu.responseOff * 2 + apdu.responseLen * 2);
			Apdu = result + "9000";
		}else{
			Apdu = "null";
		}
		return Apdu;
	}

	@Override
	public String getUID(String aID) {
		// Same command and result as getCardSerialNo.
		String strRsp = HandleApdu(CARD_SERIAL_NO, 1);
		return strRsp.equals("null") ? null : strRsp.substring(0, strRsp.length()-4);
	}

	@Override
	public boolean rollbackQCControlNo(String enRandom) {
		
		String strApdu = "0082 0003 08" + enRandom;
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		
		strApdu = "00B0 8510 10";
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}
		
		LogUtil.e(getClass().getName(), "=== 5号文件返回值strRsp :" + strRsp);
		SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp);
		// Decrements the control number in bytes 0-1. When it is already zero the file is left
		// untouched and the method still returns true.
		String strQCControlNo = strRsp.substring(0, 4);
		if(!"0000".equals(strQCControlNo)) {
			int iQCControlNo = PubUtils.HexToInt(strQCControlNo);
			String strIemp = PubUtils.long2Hex(iQCControlNo - 1)
					+ strRsp.substring(4, strRsp.length() - 4);
			byte[] bTemp = PubUtils.StrToHex(strIemp);
			byte bSum = 0;
			for (int i = 0; i < bTemp.length - 1; i++) {
				bSum += bTemp[i];
			}
			// 反码操作
			bTemp[15] = (byte) ~bSum;
			strIemp = PubUtils.HexTostr(bTemp);
			strApdu = "00D6 8510 10" + strIemp;
			strApdu = strApdu.replaceAll(" ", "");
			strRsp = HandleApdu(strApdu, 0);
			if (strRsp.equals("null")) {
				return false;
			}
			return true;
		}
		return true;
		
	}

	@Override
	public boolean rollbackSubsidyControlNo(String enRandom) {

		String strApdu = "0082 0003 08" + enRandom;
		strApdu = strApdu.replaceAll(" ", "");
		String strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}

		strApdu = "00B0 8510 10";
		strApdu = strApdu.replaceAll(" ", "");
		strRsp = HandleApdu(strApdu, 0);
		if (strRsp.equals("null")) {
			return false;
		}

		LogUtil.e(getClass().getName(), "=== 5号文件返回值strRsp :" + strRsp);
		SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp);
		String strSubControlNo = strRsp.substring(4, 8);
		int iSubControlNo = PubUtils.HexToInt(strSubControlNo);
		// Same rule for the subsidy number in bytes 2-3: when it is zero, nothing is written and
		// the method returns true.
		if (iSubControlNo != 0) {
			String strIemp = strRsp.substring(0, 4)
					+ PubUtils.long2Hex(iSubControlNo - 1)
					+ strRsp.substring(8, strRsp.length() - 4);
			byte[] bTemp = PubUtils.StrToHex(strIemp);
			byte bSum = 0;
			for (int i = 0; i < bTemp.length - 1; i++) {
				bSum += bTemp[i];
			}
			// 反码操作
			bTemp[15] = (byte) ~bSum;
			strIemp = PubUtils.HexTostr(bTemp);
			strApdu = "00D6 8510 10" + strIemp;
			strApdu = strApdu.replaceAll(" ", "");
			strRsp = HandleApdu(strApdu, 0);
			if (strRsp.equals("null")) {
				return false;
			}
			return true;
		}
		return true;

	}

	@Override
	public boolean externalAuth(String encRnd) {
		return false;
	}

	@SuppressLint("DefaultLocale")
	public boolean hasCloudCardOnCurrentOrgID(String CardNo){
				// For "00000000" the result is true when no CLOUDNO is stored or the stored value
				// matches. For any other number it is true only when the stored value, lowercased,
				// equals CardNo exactly, so a CardNo with uppercase hex never matches. A null
				// CardNo or a database exception leaves false.
				boolean isHave = false;
				try {
					if(CardNo.equals("00000000")){
						if(DBOftenMethod.quertyDBData(HBApplication.mContext, "CLOUDNO") == null 
								|| DBOftenMethod.quertyDBData(HBApplication.mContext, "CLOUDNO").toLowerCase().equals(CardNo)){
							isHave = true;
						}else{
							isHave = false;	
						}
					}else{
						if(DBOftenMethod.quertyDBData(HBApplication.mContext, "CLOUDNO") == null  
								|| !DBOftenMethod.quertyDBData(HBApplication.mContext, "CLOUDNO").toLowerCase().equals(CardNo)) {
							isHave = false;			
						}else{
							isHave = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return isHave;
	}
}
