/*
 * String helpers for converting between streams and text, between money in whole hundredths and
 * decimal text, for hex formatting and padding, for an XOR check byte and for a JSON check. Every
 * method is static and keeps no state. The amount helpers parse with Double or Long and need
 * numeric text; several return a fixed string or null on empty input instead of throwing.
 */
package com.seltarix.icm.icmapp.util;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.seltarix.enc.util.HexBinary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 字符串操作工具类
 *
 */
public class StringUtil {

	
	
	/*
	 * inputStream to String,返回值也是String
	 */
	public static String Inputstr2Str_ByteArrayOutputStream(InputStream in,String encode){


		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len ;
		try {
			// A null or empty encoding falls back to UTF-8. An unknown encoding raises
			// UnsupportedEncodingException, an IOException, so "" is returned.
			if(encode == null || encode.equals("")) {
				encode = "utf-8";
			}
			// Copies in 1024-byte chunks until read returns -1. The stream is not closed here.
			while((len = in.read(b)) > 0){
				out.write(b,0,len);
			}
			return out.toString(encode);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * String2InputStream
	 */
	public static InputStream Str2Inputstr(String inStr){


		InputStream sbis = null;
		try {
			// The string is encoded as UTF-8 bytes.
			sbis = new ByteArrayInputStream(inStr.getBytes("utf-8"));
		} catch (Exception e2) {

			// A null inStr throws NullPointerException, which is caught here, so null is returned.
			e2.printStackTrace();
		}


		return sbis;

	}

	/**
	 * 将扩大100倍的Sring转成通用的String
	 * @param Str
	 * @return
	 */
    public static String convertString(String Str){

		String qa = "0.00";

		if(Str != null && !Str.equals("")){
			// Longer strings are divided by 100; for example, "12345" gives "123.45" and "100"
			// gives "1.00". Non-numeric text throws NumberFormatException.
			if(Str.length() > 2){
				DecimalFormat df = new DecimalFormat("#.00");
				// Double keeps about 15 significant digits.
				qa = df.format(Double.valueOf(Str)/100);

			} else {
				// One or two digits become hundredths without parsing; for example, "5" gives
				// "0.05" and "12" gives "0.12".
				qa = "0." + (Str.length()>1?Str:"0"+Str);
			}
		}
		return qa;
	}
	/**
	 * 将int 转成 4字节(8位)hex 字符串
	 * @param amount
	 * @return
	 *
	 */
	public static String getFourBytesHexString(String amount){
		StringBuilder result = new StringBuilder();
		// Integer.valueOf rejects non-integer text, and negatives give the full 8-digit
		// two's-complement form, such as "-1" becoming "ffffffff".
		result.append(Integer.toHexString(Integer.valueOf(amount)));
		// Zero-pads on the left to 8 hex digits; for example, "255" becomes "ff" and then
		// "000000ff".
		while(result.toString().length()<8)
		{
			result.insert(0, "0");
		}
		return result.toString();
	}
	
	
	//这个将原本正常的字符扩大100倍了
	public static String convertString2(String Str){

		String qa = "0";

		if(Str != null && !Str.equals("")){
			  DecimalFormat df = new DecimalFormat("0");
			  // For example, "12.3" becomes "1230". The DecimalFormat "0" rounds the double product
			  // half-even.
			  qa = df.format(Double.valueOf(Str)*100);

			}
		
		return qa;
	}
    
    /**
     * number 分转元操作 （10进制）
     * @param s
     * @return 返回结果为元 以###,##0.00 格式 （例子：342904=3,429.04）
     */
	public static String fenToYuan(String s){
        String s1 = "";
        if(s == null || s.length()<1) {
            return "0.00";
        }
        // Text rejected by NumberValidationUtils.isRealNumber returns "" rather than "0.00". For
        // example, "5" gives "0.05".
        if (!NumberValidationUtils.isRealNumber(s)) {
            return s1;
        }
        double num = Double.parseDouble(s);
        NumberFormat formater = new DecimalFormat("###,##0.00");
        s1 = formater.format(num / 100);
        return s1;
    }
	
	
	/**
	 * 思路:
	 * 将金额以点为界限做截取，点左边不做控制，点右边做控制
	 * 1.截取金额的点的右边长度，max=2 && min=0 && 带点
	 * 2.删除‘.’
	 * 2.1.当出现‘1.’、无小数、未带点，自动补为正规的“1.00”样式
	 *
	 * @param currency 单位元
	 * @return 返回单位为分
	 */
	public static  String yuanToFen(String currency){
		if(isBlank(currency)) return "0";
		int index = currency.indexOf( "." );
		int length = currency.length();
		Long amLong = 0l;
		// No dot appends "00", so "12" gives 1200. Two or more decimals are cut to two without
		// rounding, so "12.345" gives 1234. One decimal adds a 0, so "12.3" gives 1230, and a bare
		// trailing dot adds "00", so "12." gives 1200.
		if(index == -1){
			amLong = Long.valueOf(currency+"00");
		}else if(length - index >= 3){
			amLong = Long.valueOf((currency.substring(0, index+3)).replace(".", ""));
		}else if(length - index == 2){
			amLong = Long.valueOf((currency.substring(0, index+2)).replace(".", "")+0);
		}else{
			amLong = Long.valueOf((currency.substring(0, index+1)).replace(".", "")+"00");
		}
		return amLong.toString();
	}

	public static boolean isBlank(String msg){
		if(msg == null || msg.trim().equals(""))return true;
		return false;
	}
	/**
	 * 自拼接字符串,根据计数拼接
	 *
	 * @param str    字符串
	 * @param multiple   拼接数
	 * @return       返回拼接后的结果
	 */
	public static String multiplyString(String str,int multiple){
		String result = "";
		// A multiple of zero or less returns "".
		for(int i=0;i<multiple;i++){
			result = result + str;
		}
		return result.toString();
	}

	/**
	 * 根据字符串长度和长度类型
	 * flag == true  左补位
	 * flag == false 右补位
	 * @param orgStr
	 * @param flag
	 * @param fillChar
	 * @param length
	 * @return	补位后的字符串
	 */
	public static String getFixLengthStr(String orgStr, boolean flag, String fillChar, int length) {
		StringBuffer strBuffer = null;
		// Returns null for blank input or a non-positive length. An orgStr already at or above
		// length is returned unchanged.
		if (isBlank(orgStr) || length <= 0)
			return null;
		strBuffer = new StringBuffer();
		int orgLength = orgStr.length();
		if (flag) {
			// Adds one fillChar per missing character; for example, ("7", true, "0", 3) gives
			// "007". A multi-character fillChar makes the result longer than length.
			for (int i = 0; i < (length - orgLength); i++) {
				strBuffer.append(fillChar);
			}
			strBuffer.append(orgStr);
		}
		else {
			strBuffer.append(orgStr);
			for (int i = 0; i < (length - orgLength); i++) {
				strBuffer.append(fillChar);
			}
		}
		return strBuffer.toString();
	}
	
	// 所有字节依次异或，结果为1字节hex字符串
	public static String devolutionXOR(String hexStr){
		byte[] oldbyte = HexBinary.decode(hexStr);
		byte[] newbyte = new byte[1];
		byte tmpByte = 0;
		// XORs all bytes in order; for example, "0102" gives "03" and "010203" gives "00". With
		// two bytes the first branch alone does the work.
		for(int i=0;i<oldbyte.length-1;i++){
			if(i==0){
				tmpByte = (byte) (oldbyte[i]^oldbyte[i+1]);
			}else if(i+2==oldbyte.length){
				tmpByte = (byte) (oldbyte[i+1]^tmpByte);
				break;
			}else{
				tmpByte = (byte) (oldbyte[i+1]^tmpByte);
			}
		}
		newbyte[0] = tmpByte;
		return HexBinary.encode(newbyte);
	}
	
	
	/**
	 * 检测是否是json格式字符串
	 * @param str
	 * @return
	 */
	public static boolean isJsonStr(String str){
		boolean flag = false;
		// Blank text is reported as not JSON without parsing. Any parse failure is printed and
		// gives false.
		if(!isBlank(str)){
			try {
				new JsonParser().parse(str);
				flag = true;
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

}
