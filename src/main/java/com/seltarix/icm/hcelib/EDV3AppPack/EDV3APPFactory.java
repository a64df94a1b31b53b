/*
 * Runs commands and key updates against an emulated card held by EDV3App. Hex APDU text is
 * checked, turned into bytes, loaded into the shared APDU.apdu object and processed. The status
 * word and response bytes are then read back into '#'-joined hex strings. Other methods find
 * records by FID and SFI and read fixed byte offsets of edv3App.MF, or store 'load' and 'purchase'
 * key rows with queryData, insertData and updateData. All commands share one static APDU object
 * and status word, so each response must be read before the next process call.
 */
package com.seltarix.icm.hcelib.EDV3AppPack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.util.Contents;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import javacard.framework.APDU;
import javacard.framework.Util;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.Signature;

/**
 * edv3APP的控制工厂
 */
public class EDV3APPFactory {
	
	
	/**
	 * 个人化数据请求包
	 */
	public final static int typePesonalResponse = 0X01;
	
	//模拟的机器号。。
	private static final String machineNUM = "000000000000";
		
	
	/**
	 * 处理APDU数据的方法,处理命令的入口
	 * 
	 * @param activity上下文
	 * 
	 * @param context上下文
	 * 
	 * @param APDUHexString 16进制形式APDU
	 * 	
	 * @param type APDU处理类型，公共还是个人
	 * 
	 * @return 得到返回值
	 */
	public static String processApdu(HBApplication activity, Context context, String APDUHexString, int type) {

		// Only typePesonalResponse fills this, so any other type still runs init and saveInEnd but
		// returns "".
		String resultString = "";

		// Only CRLF pairs are removed; a lone space or newline still makes isHexString fail.
		APDUHexString = APDUHexString.replace("\r\n", "");

		// An odd-length string such as "00A4000002DF1" (13 characters) is rejected before any
		// state is touched.
		if (!isHexString(APDUHexString)) {

			return "APDU格式错误";
		}

		byte[] testAPDUBytes = HandleData
				.HexStringAPDU2Bytes(APDUHexString);

		Contents.addApduList(testAPDUBytes);
		
		// APDU.apdu is a single static object, and setBuffer replaces its command, so the previous
		// response is lost from here on.
		APDU realapdu = APDU.apdu;

		realapdu.setBuffer(testAPDUBytes);

		EDV3App edv3App = EDV3App.getInstance(activity, context);
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"hcehengbao", Context.MODE_PRIVATE);
		// The order is init, then process, then saveInEnd at the end, so each command starts from
		// stored state and its changes are written back.
		edv3App.onInitService(sharedPreferences, context);

		switch (type) {
		case typePesonalResponse:
			resultString = processPersonalAPDU(activity, context, realapdu, edv3App);
			break;
		default:
			break;
		}

		edv3App.saveInEnd();
		
		return resultString;
	}
	
	
	
	
	/**
	 * 处理个人APDU
	 * 
	 * @param activity上下文
	 * @param context上下文
	 * @param realapdu 已经设置了buffer的apdu
	 * @param edv3App 
	 * @return 处理情况  2711#0002#****...****
	 */
	private static String processPersonalAPDU(HBApplication activity, Context context, APDU realapdu, EDV3App edv3App) {

		String resultString = "";

		edv3App.process(realapdu,(byte) 0x02);

		// SW2字节
		byte[] SWbuf = new byte[] { (byte) (APDU.SW >> 8),
				(byte) APDU.SW };
		// The status word is split into high and low bytes, so 0x9000 gives the bytes 90 00 and
		// the text "9000".
		resultString += HandleData.bytesToHexString1(SWbuf);

		resultString += "#";

		// 返回data数据区
		String returnToAPP = HandleData.bytesToHexString1(realapdu.commandApdu);
		// Each byte is two hex characters, so responseOff 5 with responseLen 4 takes characters 10
		// to 18; with responseLen 0 the data field stays empty.
		if(realapdu.responseLen!=0){
			// substring takes an end index, not a length, so the end is responseOff plus
			// responseLen, which covers exactly the response bytes at any offset.
			returnToAPP = returnToAPP.substring(
				realapdu.responseOff * 2, (realapdu.responseOff + realapdu.responseLen) * 2);
		resultString=resultString+returnToAPP;
		}

		resultString += "#";

			// 追加卡应用序列号，不是20位则整体返回空串
			String getMachineNum = getCardAppSerialNum(activity, context);

			// A null serial (file not found) or one of the wrong length discards the status and
			// data already built, so even a successful command yields "".
			if (TextUtils.isEmpty(getMachineNum) || getMachineNum.length() != 20) {
				return "";
			}

			// The final shape is status#data#serial, for example "9000##" followed by 20 serial
			// characters when no data came back.
			resultString += getMachineNum;

		return resultString;
	}
	
	
	
	
	//APDU报文的判断，
	private static boolean isHexString(String src){
		
		boolean isReallyAPDU = false;
		
		// Null, empty and odd-length input are all rejected, because every byte needs exactly two
		// hex digits.
		if(src==null||src.isEmpty()||src.length()%2!=0){
			return isReallyAPDU;
		}
		
		String string1 = "0123456789abcdefABCDEF";
		
		// Each character is checked on its own against the accepted set, upper or lower case.
		for(int i=0;i<src.length();i++){
			if(!string1.contains(src.substring(i, i+1))){
				return isReallyAPDU;
			}
		}
		isReallyAPDU = true;
		return isReallyAPDU;
	}
	
	/**
	 * 更新圈存密钥
	 * 
	 * @param activity上下文
	 * @param context上下文
	 * @param ATC 更新使用的ATC 2字节
	 * @param random 随机数4字节
	 * @param creditKey 更新的qc密钥 8字节
	 * @param KCV 对应密钥对应的校验值
	 * @return true 更新成功  false 更新失败
	 * @throws Exception
	 */
	public static boolean UpdateQuanCunKey(HBApplication activity,Context context,String ATC,String random,String creditKey,String KCV) throws Exception{
		
		// The caps count hex characters, not bytes.
		if(ATC.length()>24||random.length()>32||creditKey.length()>64||!isHexString(random)||!isHexString(creditKey)){
			return false;
		}
		// The ATC is left-padded to 4 hex characters (2 bytes), so "1A" becomes "001A"; an empty
		// or longer value returns false.
		switch (ATC.length()) {
		case 4:
			break;
		case 3:
			ATC ="0"+ATC;
			break;
		case 2:
			ATC = "00"+ATC;
			break;
		case 1:
			ATC = "000"+ATC;
			break;
		default:
			return false;
		}
		byte[] updete_ATC_Bytes = HandleData.HexString2Bytes(ATC);
		byte[] random_Bytes = HandleData.HexString2Bytes(random);
		// Longer input is accepted, but only the first 4 random bytes and the first 8 key bytes
		// are copied later. For example, 12 hex characters of random give 6 bytes, of which 4 are
		// used.
		if(random_Bytes.length<4){
			return false;
		}
		byte[] creditKeyKeyBytes = HandleData.HexString2Bytes(creditKey);
		if(creditKeyKeyBytes.length<8){
			return false;
		}
		
		EDV3App edv3App = EDV3App.getInstance(activity, context);
		// The FID lookup is only checked for -1; its address is then replaced by the SFI lookup.
		short temp = edv3App.searchFileAddrByFID((short)0x0010, (byte) 0x00);
		if(temp==-1) return false;
		temp = edv3App.searchFileAddrBySFI((byte) 0x02,(byte) 0x01);
		if(temp==-1){
			return false;
		}else{
			// The 18-byte header is skipped and then 2 more bytes, so the stored ATC is read at
			// record start plus 20.
			temp = (short) (temp + 18 );
			//取出联机ATC
			temp += 2;
		}
		short onlineATC = Util.getShort(edv3App.MF, temp);
		short updateAtcNem = Util.getShort(updete_ATC_Bytes, (short) 0);
		
		// Both values are signed shorts, so an ATC equal to the stored one passes, a smaller one
		// fails, and values from 0x8000 up count as negative.
		if(updateAtcNem-onlineATC<0) return false;
		
		short update_ATC = Util.getShort(updete_ATC_Bytes, (short) 0);
		Log.d("EDV3AppFactory", "updete_ATC: "+update_ATC);
		String tag = "load";			
		byte[] queryDataBytes = edv3App.queryData(tag);
		
		// Record layout: ATC in bytes 0-1, random in bytes 2-5, key in bytes 6-13.
		// AirQuancunRequest reads the ATC and random back from these offsets.
		byte[] updateDatabyte = new byte[14];
		
		Util.arrayCopyNonAtomic(updete_ATC_Bytes, (short) 0, updateDatabyte, (short) 0, (short) 2);
		
		Util.arrayCopyNonAtomic(random_Bytes, (short) 0, updateDatabyte, (short) 2, (short) 4);
		
		Util.arrayCopyNonAtomic(creditKeyKeyBytes, (short) 0, updateDatabyte, (short) 6, (short) 8);
		
		// A row is inserted when no 'load' row exists and updated otherwise; insertData reports
		// failure as -1.
		if(queryDataBytes==null){
			return edv3App.insertData(tag, 0, 0, updateDatabyte, "byte[]")!=-1;
		}else {
			return edv3App.updateData(tag, 0, 0, updateDatabyte);
		}
	}
	
	/**
	 * 
	 * @param activity上下文
	 * @param context上下文
	 * @param date 消费更新key使用日期  此日期早于当前日期时不更新，返回true
	 * @param consumKey 更新的消费密钥 16字节
	 * @param KCV 对应密钥对应的校验值
	 * @param orgId 机构id
	 * @param cloudNo 云编号
	 * @return true 更新成功  false 更新失败
	 * @throws Exception 
	 */
	@SuppressLint("DefaultLocale")
	public static boolean UpdatePurchaseKey(HBApplication activity,Context context,String date,String consumKey,String KCV,String orgId,String cloudNo) throws Exception{
		
		Log.d("UpdatePurchaseKey", "Date: "+date+"...KCV: "+KCV+"...OrgId: "+orgId+"...CloudNo: "+cloudNo);
		// The dates are compared as strings before any format check, so an earlier date returns
		// true and writes nothing. This ordering only matches date order when both strings share
		// one fixed-width format.
		if(date.compareTo(DateUtil.getCurruntDate())<0){
			return true;
		}
		
		if(date.length()>64||consumKey.length()>64){
			return false;
		}
		if(!isHexString(date)||!isHexString(consumKey)){
			return false;
		}
		byte[] dateBytes = HandleData.HexString2Bytes(date);
		// Only the first 4 date bytes and 16 key bytes are stored, making a 20-byte record with
		// the date in bytes 0-3 and the key in bytes 4-19.
		if(dateBytes.length<4){
			return false;
		}
		byte[] consumkeyBytes = HandleData.HexString2Bytes(consumKey);
		if(consumkeyBytes.length<16){
			return false;
		}
		EDV3App edv3App = EDV3App.getInstance(activity, context);
		
		Map<String,String> dateMap = new HashMap<String, String>();
		
		HashMap<String, String> queryTablesWithCloudNo = edv3App.queryTablesWithCloudNo();
		
		// The table is looked up by the upper-cased cloudNo; an unknown value returns false with
		// nothing written.
		String TableName = queryTablesWithCloudNo.get(cloudNo.toUpperCase());
		
		if(TableName==null){
			Log.e("UpdatePurchaseKey", "Update key failed, no table found with cloudno being "+cloudNo);
			return false;
		}
		
		byte[] updateDatabyte = new byte[20];
		
		Util.arrayCopyNonAtomic(dateBytes, (short) 0, updateDatabyte, (short) 0, (short) 4);
		
		Util.arrayCopyNonAtomic(consumkeyBytes, (short) 0, updateDatabyte, (short) 4, (short) 16);
		
		// Two slots are checked in turn. A missing slot is inserted, a slot shorter than 20 bytes
		// is overwritten, and a slot whose stored date matches is overwritten. Each of these
		// returns at once, so a decision on purchase1 leaves purchase2 unread.
		for(int i=1;i<3;i++){
			String tag = "purchase"+i;
			byte[] queryDataBytes = edv3App.queryData(tag, TableName);
			if(queryDataBytes==null||queryDataBytes.length<20){
				if(queryDataBytes==null){
					long insertData = edv3App.insertData(tag, 0, 0, updateDatabyte, "byte[]", TableName);
					Log.d("UpdatePurchaseKey", "insert key "+insertData);
					return insertData!=-1;
				}
				boolean updateData = edv3App.updateData(tag, 0, 0, updateDatabyte, TableName);
				Log.d("UpdatePurchaseKey", "update key2 "+updateData);
				return updateData;
			}
			String bytesToHexString1 = HandleData.bytesToHexString1(queryDataBytes);
			// The first 8 hex characters are the 4 stored date bytes, and they are compared with
			// the first 8 characters of the new date.
			bytesToHexString1 = bytesToHexString1.substring(0, 8);
			if(bytesToHexString1.equals(date.substring(0, 8))){
				boolean updateData = edv3App.updateData(tag, 0, 0,updateDatabyte , TableName);
				Log.d("UpdatePurchaseKey", "update key1 "+updateData);
				return updateData;
			}
			dateMap.put(tag, bytesToHexString1);
		}
		String availableKey ;
		// The slot with the smaller date string is replaced, and a tie picks purchase2. For
		// example, purchase1 "00000010" and purchase2 "00000020" choose purchase1.
		if(dateMap.get("purchase2").compareTo(dateMap.get("purchase1"))>0){
			availableKey="purchase1";
		}else {
			availableKey="purchase2";
		}
		Util.arrayCopyNonAtomic(dateBytes, (short) 0, updateDatabyte, (short) 0, (short) 4);
		
		Util.arrayCopyNonAtomic(consumkeyBytes, (short) 0, updateDatabyte, (short) 4, (short) 16);

		// The chosen slot is overwritten only if the new date is not before its date; otherwise
		// the call reports success without writing.
		if(date.compareTo(dateMap.get(availableKey))>=0){
			boolean updateData = edv3App.updateData(availableKey, 0, 0, updateDatabyte, TableName);
			Log.d("UpdatePurchaseKey", "update key 3 "+updateData);
			return updateData;
		}else {
			Log.d("UpdatePurchaseKey", "no need to update key 4");
			return true;
		}
	}
	
	
	/**
	 * 获取卡应用序列号
	 * @return String 20位十六进制字符串，找不到文件时为null
	 */
	public static String getCardAppSerialNum(HBApplication activity, Context context){

		String resultString = null;
		//公共应用设备号
		EDV3App edv3App = EDV3App.getInstance(activity, context);

		SharedPreferences sharedPreferences = context.getSharedPreferences("hcehengbao", Context.MODE_PRIVATE);
		edv3App.onInitService(sharedPreferences, context);
		
		short fileAddr = 0;
		
		byte[] cardSerialNumBytes;
		cardSerialNumBytes = new byte[10];
		//DF10目录，读取SFI 21的第1条记录
		fileAddr = edv3App.searchFileAddrByFID((short) 0xDF10, (byte) 0x00);
		// Either lookup failing gives null, which processPersonalAPDU turns into an empty result.
		if (fileAddr == -1) return null;
		fileAddr = edv3App.searchFileAddrBySFI((byte) 21,(byte) 0x01);
		if (fileAddr == -1) return null;
		//跳过文件头
		fileAddr = (short) (fileAddr + 18);
		fileAddr = (short) (fileAddr + cardSerialNumBytes.length);
		
		//读取机器码
		System.arraycopy(edv3App.MF, fileAddr, cardSerialNumBytes, 0 ,cardSerialNumBytes.length);
		resultString = HandleData.bytesToHexString1(cardSerialNumBytes);

		return resultString;
	}
	
	
	
	public static String AirQuancunRequest(HBApplication activity, Context context, String TRANS_AMOUNT) {
		
		String errorInfo;
		//前置交易四字节
		byte[] foreTransAmount =  new byte[4];
		//圈存计数器2字节
		byte[] quanCunNum = new byte[2];
		//消费计数器2字节
		byte[] xiaoFeiNum = new byte[2];
		
		//判断输入金额无符号int，理论上无负数
		EDV3App edv3App = EDV3App.getInstance(activity, context);

		SharedPreferences sharedPreferences = context.getSharedPreferences("hcehengbao", Context.MODE_PRIVATE);
		edv3App.onInitService(sharedPreferences, context);
		
		// The amount must be exactly 8 hex characters, meaning 4 bytes, because it is placed
		// directly inside the command.
		if(!isHexString(TRANS_AMOUNT)||TRANS_AMOUNT.length()!=8){
			return "输入金额格式不正确";
		}
		
		//选择电子钱包应用
		String selectApdu = "00A4000002DF10";
		byte[] selectApduBytes = HandleData.HexStringAPDU2Bytes(selectApdu);
		APDU realapdu = APDU.apdu;
		realapdu.setBuffer(selectApduBytes);
		edv3App.process(realapdu,(byte) 0x02);
		//判断选择结果
		if(APDU.SW!=(short) 0x9000){
			return "未知错误";
		}
		//读取电子钱包应用信息文件
		short fileAddr = Util.getShort(edv3App.MF, (short) (edv3App.ramShort1[0]+4*10+4));
		if(fileAddr==-1){
			errorInfo = "未知错误";
			return errorInfo;
		}
		// After the 18-byte header, bytes 0-1 are copied as the transaction number, bytes 2-3 as
		// the load counter and bytes 4-7 as the balance.
		fileAddr = (short) (fileAddr + 18);
		//取出联机交易序号
		Util.arrayCopyNonAtomic(edv3App.MF, fileAddr, xiaoFeiNum,(short) 0, (short) 2);
		//取出圈存计数器
		fileAddr = (short) (fileAddr + 2 );
		Util.arrayCopyNonAtomic(edv3App.MF, fileAddr, quanCunNum, (short) 0, (short) 2);
		//终端设备交易前个人账户余额
		fileAddr = (short) (fileAddr + 2);
		Util.arrayCopyNonAtomic(edv3App.MF, fileAddr, foreTransAmount, (short) 0, (short) 4);

		short quanCunATC = Util.getShort(quanCunNum, (short) 0);
		
		//圈存需要使用的load记录
		String loadRecordTag = "load";
		//查询重载记录情况
		byte[] loaddate = edv3App.queryData(loadRecordTag);
		// The stored 'load' record must exist and hold the current load counter as its ATC.
		// Otherwise UpdateQuanCunKey has to store a record for this counter first.
		if(loaddate==null||Util.getShort(loaddate, (short) 0)!=quanCunATC){
			//本地无此记录，需要更新增量数据
			return "需要更新数据";
		}
		
		byte[] randomNum = new byte[4];
		
		// The random value is bytes 2-5 of the record written by UpdateQuanCunKey.
		Util.arrayCopyNonAtomic(loaddate, (short) 2, randomNum, (short) 0, (short) 4);
		
		// The 8 amount characters sit between a fixed prefix and twelve zero hex characters.
		String quanCunApdu = "805000020B01"+TRANS_AMOUNT+"000000000000";
		byte[] quanCunApduBytes = HandleData.HexStringAPDU2Bytes(quanCunApdu);
		realapdu.setBuffer(quanCunApduBytes);
		edv3App.process(realapdu, (byte) 0x02);
		// Exactly 16 response bytes are required, and the last 4 (offset 12) are taken. The output
		// is balance#number#counter#random#MAC1.
		if(APDU.SW==(short)0x9000&&realapdu.responseLen==16){
			//处理圈存命令返回，取出MAC1
			byte[] tacBuffer = new byte[4];
			Util.arrayCopyNonAtomic(realapdu.commandApdu, (short)(realapdu.responseOff+4*3), tacBuffer, (short) 0, (short) 4);
			String resultData = HandleData.bytesToHexString1(foreTransAmount);
			resultData += "#";
			resultData += HandleData.bytesToHexString1(xiaoFeiNum);
			resultData += "#";
			resultData += HandleData.bytesToHexString1(quanCunNum);
			resultData += "#";
			resultData += HandleData.bytesToHexString1(randomNum);
			resultData += "#";
			resultData += HandleData.bytesToHexString1(tacBuffer);
			
			return resultData;
		}else{
			return "未知错误";
		}
	}
	
	public static String AirQuancunResultRequest(HBApplication activity, Context context, String TRANS_DATE, String MAC2) {
		
		String errorInfo; 

		EDV3App edv3App = EDV3App.getInstance(activity, context);

		// A 7-byte date plus a 4-byte MAC2 gives the 11 data bytes, written 0B in the command.
		if(!isHexString(TRANS_DATE)||TRANS_DATE.length()!=14){
			return "交易日期格式不正确";
		}
		if(!isHexString(MAC2)||MAC2.length()!=8){
			return "MAC2格式不正确";
		}
		
		String quanCunApdu = "805200000B"+TRANS_DATE+MAC2;
		
		byte[] quanCunApduBytes = HandleData.HexStringAPDU2Bytes(quanCunApdu);
		APDU realapdu = APDU.apdu;
		realapdu.setBuffer(quanCunApduBytes);

		edv3App.process(realapdu,(byte) 0x02);
		if(APDU.SW==(short)0x9000){
			// Success also needs exactly 4 response bytes; they are returned as "TAC#".
			if(realapdu.responseLen!=4){
				errorInfo = "未知错误";
			}else{
				byte[] TAC = new byte[4];
				Util.arrayCopyNonAtomic(realapdu.commandApdu, realapdu.responseOff, TAC, (short) 0, (short) 4);
				errorInfo = HandleData.bytesToHexString1(TAC)+"#";
				
			}
		}else if(APDU.SW==(short)0x9302){
			errorInfo = "MAC2校验失败";
		}else{
			errorInfo = "未知错误";
		}
		return errorInfo;
	}

	
	public static boolean AirQuancunResultResponse(HBApplication activity, Context context){

		EDV3App edv3App = EDV3App.getInstance(activity, context);
		
		return edv3App.AirProcess8052();
		
	}
	
	public static void close(HBApplication activity, Context context){
		EDV3App edv3App = EDV3App.getInstance(activity, context);
		// MF is dropped before the database closes; code that indexes edv3App.MF directly needs it
		// set again before use.
		edv3App.MF = null;
		//下电
		edv3App.closeDB();
	}
	
	
	
	/**
	 * <p>个人化是否结束</p>
	 * <p>查询数据库personal个人化数据表键值key为personalEnd的值</p>
	 * @param activity
	 * @param context
	 * @return true 表示个人化数据解析结束，个人化数据不需要重复解析
	 * 
	 */
	public static boolean personalEnd(HBApplication activity, Context context){
		
		try {
			
			// Only the exact value "01" gives true. Any other non-empty value falls through to the
			// final false, and a query exception also gives false.
			String personalEnd = DBOftenMethod.quertyDBData(context, "personalEnd");
			if(personalEnd!=null&&personalEnd.length()>=1){
				if("01".equals(personalEnd))return true;
			}else {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}
	
	public static String getQuancunUpdateATC(HBApplication activity, Context context){
		String errorInfo;
		EDV3App edv3App = EDV3App.getInstance(activity, context);
		// Unlike processApdu, this passes null instead of the preferences.
		edv3App.onInitService(null, context);
		
		byte[] updatenum = new byte[2];
		short temp = edv3App.searchFileAddrByFID((short)0x0010, (byte) 0x00);
		if(temp==-1) {
			errorInfo = "未知错误";
		}else {
			temp = edv3App.searchFileAddrBySFI((byte) 0x02,(byte) 0x01);
			if(temp==-1){
				errorInfo = "未知错误";
			}else{
				// This reads the same header-plus-2 offset that UpdateQuanCunKey checks, returned
				// as 4 hex characters, or "未知错误" if either lookup fails.
				temp = (short) (temp + 18 );
				//取出ATC
				temp += 2;
				System.arraycopy(edv3App.MF, temp, updatenum,	0, 2);
				errorInfo = HandleData.bytesToHexString1(updatenum);
			}
		}
		return errorInfo;
	}
	
	/**
	 * Computes an 8-byte MAC over msg from offset msgoff for len bytes. It uses a 128-bit
	 * (16-byte) key from SESKEY and an 8-byte initial value from init, and returns the MAC as 16
	 * hex characters.
	 */
	public static String DEA_MAC8(byte[] SESKEY,short seskeyOff,byte[] init,short initOffset,byte[] msg,short msgoff,short len){
		
		String dataElement1CRT = null;
		
		// The offsets must leave at least 16 key bytes and 8 initial-value bytes; otherwise the
		// result is null.
		if(SESKEY.length-seskeyOff<16||init.length-initOffset<8){
			return dataElement1CRT;
		}
		
		//这里使用3DEA进行计算
		byte[] MAC_BUF = new byte[8];
		
		//密钥，16字节
		DESKey deskey16 = (DESKey) KeyBuilder.buildKey((byte) 2,
				(short) 128, false);
		//算法
		Signature MACcalculate16 = Signature.getInstance((byte) 20, true);
		//设置密钥
		deskey16.setKey(SESKEY, seskeyOff);
		//初始化算法
		MACcalculate16.init(deskey16, Signature.MODE_SIGN, init, initOffset, (short)8);
		//设置数据，和随机数
		MACcalculate16.sign(msg, msgoff, len, MAC_BUF, (short) 0);
		//计算结果数据
		dataElement1CRT = HandleData.bytesToHexString1(MAC_BUF);
		
		// A new key and Signature are built on every call, so no MAC state carries over between
		// calls.
		return dataElement1CRT;
	}
	
}
