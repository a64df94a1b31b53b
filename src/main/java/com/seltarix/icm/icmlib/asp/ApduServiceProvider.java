/*
 * Sends hex command strings to a device through a Tsp instance and turns the results into int or
 * String values. Many methods follow one pattern: build a header plus a length byte plus data,
 * call ASP_ExcuteAPDU, and return the transport code if it is nonzero. Otherwise they return 0 for
 * status 9000, or else the status word. getInstance hands out one shared instance. Several methods
 * read the static device set by ASP_setAspDev and ignore their own device argument, so
 * ASP_setAspDev must run first. ASP_Build55Field and ASP_ExecScript pick a command set by the diff
 * code and can split long data into chained packets.
 */
package com.seltarix.icm.icmlib.asp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.seltarix.icm.icmlib.tsp.Tsp;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.utils.DesEncrypt;
import com.seltarix.icm.icmlib.utils.Feature_MD;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ApduServiceProvider implements pbocProcessInterface {
	/**
	 * asp 公用变量定义
	 */
	public static final int CCB_OK = 0;
	public static final int CCB_INVALID_PARAMETER = 5;
	public static final int CCB_UNKOWN_ERROR = 6;
	public static final int CCB_COMM_ERROR = 8;
	public static final int CCB_ENERGY_LOW = 10; // 设备能量低
	
	
	private static final int HB_PUBKEY_LEN = 128;
	
	private static final int USC_SUCCESS = 0;
	private static final int USC_INVALID_PARAMETER = 0x10000003;
	/**
	 * CLA
	 */
	private static final String CLA1_00 ="00";
	private static final  String CLA1_04 ="04";
	private static final  String CLA1_80 ="80";
	private static final  String CLA1_84 ="84";
	private static final  String CLA1_02 ="02";
	/**
	 * INS
	 */
    private static final   String INS_30 ="30";
	private static final  String INS_32 ="32";
	private static final  String INS_A2 ="A2";
	private static final   String INS_A4 ="A4";
	private static final  String INS_0A ="0A";
	private static final  String INS_0B ="0B";
	private static final  String INS_20 ="20";
	private static final  String INS_2A ="2A";
	private static final  String INS_82 ="82";
	private static final  String INS_83 ="83";
	private static final  String INS_84 ="84";
	private static final   String INS_86 ="86";
	private static final  String INS_88 ="88";
	private static final  String INS_C0 ="C0";
	private static final  String INS_AF ="AF";
	private static final  String INS_8A ="8A";
	private static final  String INS_DC ="DC";
	private static final  String INS_B0 ="B0";
	private static final  String INS_D4 ="D4";
	private static final   String INS_B2 ="B2";
	private static final   String INS_F4 ="F4";
	private static final   String INS_F2 ="F2";
	private static final    String INS_F6 ="F6";
	private static final  String INS_52 ="52";
	private static final   String INS_C2 ="C2";
	private static final   String INS_EE ="EE";
	private static final   String INS_34 ="34";
	private static final  String INS_D6 ="D6";
	private static final   String INS_CA ="CA";
	private static final   String INS_5E ="5E";
	private static final   String INS_CE ="CE";
	private static final   String INS_FA ="FA";
	private static final   String INS_B4 ="B4";
	private static final   String INS_E0 ="E0";
	private static final   String INS_C6 ="C6";
	private static final   String INS_E2 ="E2";
	/**
	 * PARA
	 */
	private static final  String PARA_00 ="00";
	private static final   String PARA_01 ="01";
	private static final   String PARA_84 ="84";
	private static final   String PARA_83 ="83";
	private static final  String PARA_80 ="80";
	private static final  String PARA_82 ="82";
	private static final  String PARA_02 ="02";
	private static final  String PARA_03  ="03";
	private static final  String PARA_06 ="06";
	private static final   String PARA_FF ="FF";
	private static final String RUN_ANY = "00";
	/**
	 * The top stack frame of an Exception created in the static initializer belongs to this class,
	 * so this yields the class's fully qualified name. getInstance also uses this string as its
	 * lock.
	 */
	private static  String CLASS_NAME=new Exception().getStackTrace()[0].getClassName();
	private static String TAG="<"+CLASS_NAME+">";
	/**
	 * AID
	 */
	private final String AID ="A0000003330101";
	/**
	 * tag
	 */
	private final String str9F4F = "9F4F";
	public String strCertAll = "";
	boolean DEBUGASP = true;
	public String sCashAmount = "";
	String strCardRecordFormat = new String();
	private static DEVICE mDev;
	/**
	 * 签名公钥
	 */
	private static String signedKeyPub =
				"BF453588483B48FE6E7B032DBFD7D1FCF23A63568E3995D4EA42B1D9988993CA" +
				"5E05AA00865B52DE36ED9C52F98F266190C347FF51D98AB0C8EA960C066F6654" +
				"1D0F21F33518517F09E65067130F81B4C696405DF1965AEF7921353269CA5B93" +
				"39E515DFC8C995D9478E4F94D66A1F69D93C0967F4F13D02BA9A0302C77924D1";

    private static final String FILE_0002 = "0000020474F0F1020000FF";
    private static final String FILE_0002_VALUE = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    private static final String FILE_0003 = "00000300A0F0F1030000FF";
    private static final String FILE_0003_VALUE1 = "5572616E7553616665204B657920312E32000000000000004E010000190000004842000001000000010000000E0000004E0100009C0000000000000038010000484220313233343536373800CDABBADC383530333230323437313233000000000D0400000A0000000000000005000000000000000800000001000000000A000000000000000A000F000000060100010000000000000000000000000000000000";
    private static final String FILE_0003_VALUE2 = "5572616E7553616665204B657920312E320000005031315F4F70656E544F4B45";
    private static final String FILE_0004 = "0000040004F0F1040000FF";
    private static final String FILE_0004_VALUE = "00300000";
    public byte[] byteCertAll;
    //是否记录log文件开关
    boolean FILE_LOG = false;
    public Tsp tsp;
    private ApduServiceProvider() {
    	tsp = new Tsp();
    }

    public static ApduServiceProvider asp = null;

    /**
     * Creates the instance on the first call. Holding the CLASS_NAME lock around the null check
     * stops two threads from each building one, which would give them separate Tsp objects.
     */
    public static ApduServiceProvider getInstance() {
    	synchronized(CLASS_NAME) {
    		if (asp == null) {
    			asp = new ApduServiceProvider();
    		}
    	}
        return asp;
    }

    //发送指令
    public int ASP_ExcuteAPDU(DEVICE dev, String bComm, RetDataAPDU retData) {
        // Every plain send goes through tsp.SendData with 1 as the fourth argument.
        // ASP_ExcuteAPDU_Time passes the caller's nTimeOut there instead.
        return tsp.SendData(dev, bComm, retData, 1);
    }
    
    public int ASP_ExcuteAPDU_Time(DEVICE dev,String bComm,RetDataAPDU retData,int nTimeOut){
    	return tsp.SendData(dev, bComm, retData, nTimeOut);
    }
    //UCS复位
    public int ASP_ResetDevice(DEVICE dev,RetDataAPDU retData)
    {
    	int nRet = USC_SUCCESS;
    	
    	// Null arguments return the private USC_INVALID_PARAMETER code, not a CCB_ code, so
    	// callers must tell the two code sets apart.
    	if(dev == null || retData == null)
    	{
    		return USC_INVALID_PARAMETER;
    	}
    	// The command is the "00" class byte followed by four zero fields, each formatted by
    	// PaddingHexintToString(0, 2).
    	String strCommand = CLA1_00+PubUtils.PaddingHexintToString(0, 2)+PubUtils.PaddingHexintToString(0, 2)+PubUtils.PaddingHexintToString(0, 2)+PubUtils.PaddingHexintToString(0, 2);
    	nRet = ASP_ExcuteAPDU(dev, strCommand, retData);
    	if(nRet != USC_SUCCESS)
    	{
    		// A nonzero transport code is passed through unchanged. Only a successful send goes on
    		// to the status-word check.
    		return nRet;
    	}
    	
    	if(retData.SW != 0x9000)
    	{
    		nRet = retData.SW;
    	}
    	
    	return nRet;
    }
    
    public String ASP_ReadFile_SE(Context mContext, String fileName) {
    	return tsp.ReadFile_SE(mContext, fileName);
    }
    
    public void ASP_WriteFile_SE(Context mContext, String fileName, String strSession) {
    	tsp.WriteFile_SE(mContext, fileName, strSession);
    }

    /**
     * 生成55域数据
     * @param dev
     * @param sTransAmount
     * @param diff
     * @return
     */
    public String ASP_Build55Field(DEVICE dev, String sTransAmount, int diff) {
    	// One retData object is reused for every send below, so each SW test reads the latest
    	// response only.
    	RetDataAPDU retData = new RetDataAPDU();
    	String s55Data;
    	if(diff == 5){
    		String sendDataStr = null;
        	// The two encoding flags are checked in turn. If both are set, the UTF-8 result
        	// overwrites the GBK one because it is checked second.
        	if(Feature_MD.SIGNCONTENT_ENCODE_FORMAT_GBK){
        		try {
    				sendDataStr = PubUtils.HexTostr(sTransAmount.getBytes("GBK"));
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
        	} 
    		if(Feature_MD.SIGNCONTENT_ENCODE_FORMAT_UTF8){
    			sendDataStr = PubUtils.HexTostr(sTransAmount.getBytes());
    		}
    		// The byte count is split into 255-byte packets, rounding up. For example, 600 bytes
    		// gives 600/255 = 2 with remainder 90, so packNum is 3.
    		int sendlen = sendDataStr.length()/2;
    		int packNum = sendlen/255;
    		if(sendlen % 255 !=0){
    			packNum += 1;
    		}
    		// A single packet uses the header ending 8000. Multi-packet sends use 8001 for the
    		// first packet, 8002 for middle packets and 8003 for the last. Only the last response
    		// is returned.
    		if(packNum == 1){  // 数据只需1包
    			String sendCommanad = "7E418000"+
    					               PubUtils.PaddingHexintToString(sendDataStr.length()/2, 2)+
    					            sendDataStr;
    			if( ASP_ExcuteAPDU(dev, sendCommanad, retData) == 0 ){
    			    if(retData.SW == 0x9000){
    			    	s55Data =PubUtils.HexTostr(retData.retData, retData.retDataLen);
    			    	return s55Data;
    			    }else{
    			    	return null;
    			    }
    			}else{
    				return null;
    			}
    		}else if(packNum == 2){  // 数据分2包
    			// Two packets: the first carries hex characters 0–509 (255 bytes), and the second
    			// carries the rest. For example, 300 bytes gives a second packet of length 45.
    			String sendCommanad = "7E418001"+
    		               PubUtils.PaddingHexintToString(255, 2)+
    		            sendDataStr.substring(0,510);
		        if( ASP_ExcuteAPDU(dev, sendCommanad, retData) == 0 ){
		            if(retData.SW == 0x9000){
		            	sendCommanad = "7E418003"+PubUtils.PaddingHexintToString((sendlen - 255), 2)
		    					  + sendDataStr.substring(510);
		            	if( ASP_ExcuteAPDU(dev, sendCommanad, retData) == 0 ){
		            	    if(retData.SW == 0x9000){
		            		    s55Data =PubUtils.HexTostr(retData.retData, retData.retDataLen);
		            		    return s55Data;
		            	    }else {
		            	    	return null;
		            	    } 	
		            	}
		            	else {
		            		return null;
		            	}
		            }else{
		            	return null;
		            }
		        }else{
		        	return null;
		        }	
    		}else {
		        String sendCommanad = "7E418001"+
	               PubUtils.PaddingHexintToString(255, 2)+
	            sendDataStr.substring(0,510);
		        if( ASP_ExcuteAPDU(dev, sendCommanad, retData) == 0 ){
		        	if(retData.SW == 0x9000){
		        		
		        		// The middle packets are the packNum-2 slices between the first and last.
		        		// With packNum 3, i=0 sends hex characters 510–1019. Any transport error
		        		// or non-9000 status aborts with null.
		        		for(int i=0;i<packNum-2;i++){
		        			sendCommanad = "7E418002"+
				               PubUtils.PaddingHexintToString(255, 2)+
				               sendDataStr.substring((i+1)*510, (i+2)*510);
		        		    if(ASP_ExcuteAPDU(dev, sendCommanad, retData) != 0){
		        		    	return null;
		        	        }else{
		        	        	if(retData.SW != 0x9000){
		        		           return null;
		        	        	}
		        	        }        		
		        		}
		        		// The last packet holds whatever remains after (packNum-1) full packets.
		        		// With 600 bytes, that is 600-510 = 90 bytes, starting at hex character
		        		// 1020.
		        		sendCommanad = "7E418003"+
			               PubUtils.PaddingHexintToString(sendlen-255*(packNum-1), 2)+
			               sendDataStr.substring((packNum-1)*510);
	        		    if(ASP_ExcuteAPDU(dev, sendCommanad, retData) != 0){
	        		    	return null;
	        	        }else{
	        	        	if(retData.SW ==0x9000){
	        	        		s55Data =PubUtils.HexTostr(retData.retData, retData.retDataLen);
	        	        		return s55Data;
	        	        	}else{
	        		           return null;
	        	        	}
	        	        }        		
		        	}
		        	// 首包状态字不为9000时继续执行下面的流程
		        }else{
		        	return null;
		        }
    		}
    	}
    	// The current time is formatted, parsed back, and reformatted as yyyyMMddHHmmss. Dropping
    	// the first two digits leaves the 12-character yyMMddHHmmss string used in every command
    	// below.
    	Date date = new Date();
    	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDateSuffix = dateformat.format(date);
		String fDateTime = "";
		try {
			String sDateTime = dateformat1.format(dateformat.parse(sDateSuffix));
			fDateTime = sDateTime.substring(2,sDateTime.length());
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		String sQuan = "";
		// diff picks the command. Codes 0, 1 and 3 embed the amount through FormatCash with 12
		// digits, followed by the date-time. Code 4 sends a header with no data.
		if(diff == 0){
			sQuan = "7E4300000C"+
			        PubUtils.FormatCash(sTransAmount, "%012d")+                //交易金额
			        fDateTime;                                                 //对应交易日期 交易时间
		}
		else if(diff == 1){
			sQuan = "7E4000001A"+
			        PubUtils.FormatCash(sTransAmount, "%012d")+                //交易金额
			        fDateTime+                                                 //对应交易日期 交易时间
			        "FF03"+PubUtils.FormatCash("2.00", "%014d")+
			        "DD00"+
			        "9C0160";                                                  //对应交易类型
		}
		else if(diff == 2){
			// For diff 2, sTransAmount is treated as hex account data and its length byte is
			// account.length()/2. The date goes in as the first 6 digits (yyMMdd) and the time as
			// the last 6 (HHmmss).
			String account = sTransAmount;
			String seltarix = "BAE3B1A6";
	    	String strTemp = "9A" + "03" + 		        //9a tag9A	
		    fDateTime.substring(0, 6) + 
		    "9F21" + "03" + fDateTime.substring(6, 12) + 
		    "FF05" + PubUtils.PaddingHexintToString(account.length()/2, 2) + account + 
		    "FF06" + PubUtils.PaddingHexintToString(seltarix.length()/2, 2) + "BAE3B1A6" + 
		    "DD01" + "00" + 
		    "9C01" + "40";
		    // The length byte covers the whole TLV string. Each pair of hex characters in strTemp
		    // counts as one byte.
		    sQuan = "7E4B0200" + PubUtils.PaddingHexintToString(strTemp.length()/2, 2) + strTemp;	
		}
		else if(diff == 3){
			sQuan = "7E41000011"+
		        PubUtils.FormatCash(sTransAmount, "%012d")+                //交易金额
		        fDateTime+                                                 //对应交易日期 交易时间
		        "DD00"+
		        "9C0160";                                                  //对应交易类型
		}
		else if(diff ==4){
			sQuan ="7E41000000";
		}
		// The transport return value is not checked here. Success is judged only by retData.SW.
		ASP_ExcuteAPDU(dev, sQuan, retData);
		if(retData.SW == 0x9000){
    		byte[] b55RetData = new byte[retData.retDataLen];
    		System.arraycopy(retData.retData, 0, b55RetData, 0, retData.retDataLen);
    		s55Data = PubUtils.HexTostr(b55RetData);
    	    // diff 4 returns only the first response. The other codes send a second command and
    	    // prepend its response.
    	    if(diff == 4){
    	    	return s55Data;
    	    }
    	    else{  //如果该域成功则转回55和PAN的返回
    	    	// On success, the result has the form "secondResponse|firstResponse", with both
    	    	// parts in hex.
    	    	String sPANCos = "";
        	    if(diff == 0){
        	    	sPANCos = "7E43000100";
        	    }
        	    else if(diff == 1){
        	    	sPANCos = "7E40000100";
        	    }
        	    else if(diff == 2){
        	    	sPANCos = "7E4B020100";
        	    }
        	    else if(diff == 3){
        	    	sPANCos = "7E41000100";
        	    }
        	    ASP_ExcuteAPDU(dev, sPANCos, retData);
        	    if(retData.SW == 0x9000){  //如果该域成功则转回55和PAN的返回
        	    	byte[] bPANRetData = new byte[retData.retDataLen];
    	    		System.arraycopy(retData.retData, 0, bPANRetData, 0, retData.retDataLen);
    	    		String sPANRetData = PubUtils.HexTostr(bPANRetData);
        	    	s55Data = sPANRetData + "|" + s55Data;
        	    	return s55Data;
        	    }
        	    else{  //如果该域出错则返回错误信息
        	    	// On failure, a query command is sent and its status word is returned as
        	    	// lowercase hex through Integer.toHexString. For example, 0x6A82 becomes
        	    	// "6a82". This is the query's status word, not that of the failed command.
        	    	ASP_ExcuteAPDU(dev, "7E14030000", retData);  //查询错误标签
        			s55Data = Integer.toHexString(retData.SW);
        			return s55Data;
        	    }	    	
    	    } 
		}
		else{ //不成功查错误信息
			ASP_ExcuteAPDU(dev, "7E14030000", retData);  //查询错误标签
			s55Data = Integer.toHexString(retData.SW);
			return s55Data;
		}
    }
    
    /**
     * 执行脚本 
     * @param dev
     * @param sPutDataString 输入：卡片执行脚本
     * @param diff
     * @return
     */
    public int ASP_ExecScript(DEVICE dev, String sPutDataString, int diff) {
    	RetDataAPDU ret = new RetDataAPDU();
    	// diff 5 splits the script at 256 hex characters (128 bytes); shorter input goes whole
    	// in the first packet and the second is empty. The result is the first response byte,
    	// sign-extended.
    	if(diff == 5){
    		// 脚本分两包发送
    		int splitPos = Math.min(256, sPutDataString.length());
    		String inputdata = sPutDataString.substring(0, splitPos);
    		// The first packet carries at most 128 bytes. Its length byte is the piece's hex
    		// length divided by two.
    		String sendCommand = "7E418100" + 
    		                   PubUtils.PaddingHexintToString(inputdata.length()/2, 2) + 
    		                 inputdata;
    		int nRet = ASP_ExcuteAPDU(dev, sendCommand, ret);
    		if(nRet == 0 && ret.SW == 0x9000)
    		{
    			inputdata = sPutDataString.substring(splitPos);
    			sendCommand = "7E418101" + 
    	                   PubUtils.PaddingHexintToString(inputdata.length()/2, 2) + 
    	                 inputdata;
		        if(ASP_ExcuteAPDU(dev, sendCommand, ret) == 0 && ret.SW == 0x9000){
		             // For example, a first response byte of 0x85 is returned as -123.
		             nRet = ret.retData[0];
		             return nRet;
		        } else{
			        return  -1;
		        } 
    		} else{
    			return  -1;
    		}
    	}
    	else{
	    	// Codes 0 and 1 use fixed headers with no computed length. Codes 2–4 add a computed
	    	// length byte, and codes 3 and 4 build the same command.
	    	String sMainQuery = "";
	    	if(diff == 0){
		    	sMainQuery = "7E4301001B00" + sPutDataString;
		    }
		    else if(diff == 1){
		    	sMainQuery = "7E4001002400" + sPutDataString;
		    }
		    else if(diff == 2){
		    	sMainQuery = "7E4B0300" + PubUtils.PaddingHexintToString(sPutDataString.length()/2, 2) + sPutDataString;
		    }
		    else if(diff ==3){
		    	sMainQuery = "7E410100" + PubUtils.PaddingHexintToString(sPutDataString.length()/2, 2) + sPutDataString;
		    }	
		    else if(diff == 4){
		    	sMainQuery = "7E410100" + PubUtils.PaddingHexintToString(sPutDataString.length()/2, 2) + sPutDataString;
		    }
	    	// This send's result is not checked, and this branch returns 0 whatever the device
	    	// answers.
	    	ASP_ExcuteAPDU(dev, sMainQuery, ret);
	    	// Only diff 2 sends the fixed follow-up command, and only after the main command got
	    	// status 9000.
	    	if(diff == 2 && ret.SW == 0x9000){
	    		sMainQuery = "7E4B030105008A023030";
		    	ASP_ExcuteAPDU(dev, sMainQuery, ret);
	    	}
	    	return 0;
    	}
    }
    
    
    //计算MAC
    public String ASP_Mac(String strPin, String strKey)
    {
    	String retData = null;
    	
    	DesEncrypt crypt = new DesEncrypt();
    
    	String strMac = "0000000000000000";
    	// The result is whatever DesEncrypt.Mac returns for strPin, keyed by strKey, with the
    	// fixed 16-hex-digit initial block strMac.
    	retData = crypt.Mac(strPin, strMac, strKey);
    	
    	return retData;
    }
    
    public int ASP_SelectAID(DEVICE dev,String strAID,RetDataAPDU retData)
    {
    	int nRet = USC_SUCCESS;
    	String strCommand = null;
    	
    	// Builds an ISO 7816 SELECT by name: class 00, INS A4, P1 04, P2 00, then the AID length
    	// in bytes as two uppercase hex digits. For example, a 14-character AID gives "07".
    	strCommand = CLA1_00+INS_A4 + "04" + PARA_00+String.format("%02X", strAID.length()/2) + strAID;
    	nRet = ASP_ExcuteAPDU(dev, strCommand, retData);
    	if(nRet != USC_SUCCESS)
    	{
    		// Unlike ASP_ResetDevice, a transport failure becomes -1 here instead of the transport
    		// code.
    		return -1;
    	}
    	if(retData.SW != 0x9000)
    	{
    		nRet = retData.SW;
    	}
    	
    	return nRet;
    }
    
    public void ASP_setAspDev(DEVICE dev)
	{
		// mDev is static, so the device set here is shared by every caller of the methods that
		// read mDev.
		mDev=dev;
	}
    
  //pboc 流程 指令-响应
 	@Override
	 public String adpuCommand(String command) {
		String result=null;
		int nRet=0;
		// mDev must already be set through ASP_setAspDev, or this line fails on null.
		Log.i(TAG,  "=== devicetype="+mDev.iType);
		// Devices of this type get the raw command. All others get it wrapped in a 7E160000 header
		// with a length byte.
		if(mDev.iType == 524288) {
			RetDataAPDU response=new RetDataAPDU();
			nRet = ASP_ExcuteAPDU(mDev,command ,response);
			if(nRet == CCB_OK) {
				// Reads retDataLen+2 bytes from retData. For the other device type, the status
				// word is appended from SW instead.
				result = PubUtils.HexTostr(response.retData,response.retDataLen+2);
			}
		} else {
			RetDataAPDU response=new RetDataAPDU(); 
			String strCommand = "7E160000"+
								PubUtils.PaddingHexintToString(command.length() / 2, 2) + command;
			nRet = ASP_ExcuteAPDU(mDev,strCommand ,response);
			if (nRet == CCB_OK) {
				// The result is the response data followed by the status word, both as hex. A
				// transport failure leaves the result null.
				result = PubUtils.HexTostr(response.retData, response.retDataLen) + PubUtils.int2Hex(response.SW);
				Log.d(TAG, "=== adpuCommand()7E16 SW ="+PubUtils.int2Hex(response.SW));
			}
		}
		return result;
	}

	public int onlineProcessDisplay(String displayData) {
		RetDataAPDU response=new RetDataAPDU();   
		// Each "#"-separated piece becomes a TLV whose tag is its index plus 2. For example, "A#B"
		// yields tag 02 for A and tag 03 for B.
		String[] strList = displayData.split("#");
		String tlvData = "";
		
		for (int i = 0; i < strList.length; i++) {
			tlvData += PubUtils.TLV_HEX(PubUtils.PaddingHexintToString(i+2, 2), strList[i]);
        }
		// The command is the header, then the TLV byte count as the length byte, then the TLVs,
		// then a trailing "00".
		String strCommand = "00D10000"+
				PubUtils.PaddingHexintToString(tlvData.length() / 2, 2) + tlvData+PARA_00;
		// This method and onlineProcessPinBlock pass 30 to the send, instead of the 1 used by
		// ASP_ExcuteAPDU.
		int nRet=ASP_ExcuteAPDU_Time(mDev,strCommand ,response,30);
		if(nRet==CCB_OK){
			if(response.SW == 0x9000){
			    nRet = CCB_OK;
			} else {
			       nRet = response.SW;
			}
		}
		return nRet;
	}
	
	public int onlineProcessPinBlock(RetDataAPDU response) {//带加密之后的密码块
		String strCommand = "00D200000000";
		// The caller's response object receives the device's reply, so the caller can read the
		// returned data after a CCB_OK result.
		int nRet=ASP_ExcuteAPDU_Time(mDev,strCommand ,response,30);
		if(nRet==CCB_OK){
			if(response.SW == 0x9000){
			    nRet = CCB_OK;
			} else {
			       nRet = response.SW;
			}
		}
		return nRet;
	}
	
    /**
     * 设置电子现金消费额度
     * @return
     */
    public int SetEcashLimit(DEVICE hbdev, String strSingleTransactionLimit) {
    	
    	RetDataAPDU response=new RetDataAPDU();   
    	
    	
    	String strmoney = PubUtils.FormatCash(strSingleTransactionLimit);
    	
    	// Writes the formatted amount under tag 9F78, with its byte count as the length field.
    	String strCmd = "04DA" + "9F78" + PubUtils.PaddingHexintToString(strmoney.length() / 2, 2) + strmoney;
    	// Sends through mDev, not hbdev. Only the transport code is returned, and the local
    	// response with its SW is discarded.
    	int nRet=ASP_ExcuteAPDU(mDev,strCmd ,response);
    	
    	return nRet;
    }
    
  /**
	 * pboc关闭电源
	 * 
	 * @return 0成功，否则返回状态字或通讯错误码
	 */
	public int ASP_CardPowerOff(DEVICE hbdev, int errorCode,RetDataAPDU retData) {
		String strCommand = null;
		int nRet = -1;

		// errorCode 0 puts 00 in the byte after "00D3", and any other value puts 01 there.
		if (errorCode == 0) {
			strCommand = "00D3" + PubUtils.PaddingHexintToString(0, 2) + "0100";
		} else {
			strCommand = "00D3" + PubUtils.PaddingHexintToString(1, 2) + "0100";
		}
		nRet = ASP_ExcuteAPDU(mDev, strCommand, retData);
		if (nRet != CCB_OK) {
			return nRet;
		}
		if (retData.SW == 0x9000) {
			nRet = CCB_OK;
		} else {
			nRet = retData.SW;
		}
		return nRet;
	}
	
	/**
	 * pboc 上电卡片复位
	 * 
	 */
	public int ASP_CardPowerOn(DEVICE hbdev,RetDataAPDU retData) {
		String strCommand = null;
		int nRet = -1;

		// Uses the same "00D3" prefix as ASP_CardPowerOff but has no data field.
		strCommand = "00D3000000";
		nRet = ASP_ExcuteAPDU(mDev, strCommand, retData);

		if (nRet != CCB_OK) {
			return nRet;
		}

		if (retData.SW == 0x9000) {
			nRet = CCB_OK;
		} else {
			nRet = retData.SW;
		}

		return nRet;
	}
	
	/**
	 *pboc 内置卡片解锁
	 */
	public int ASP_PowerOnPinUnlock(DEVICE hbdev, RetDataAPDU retData) {
		String strCommand = null;
		int nRet = -1;

		// Like the other power methods, this sends through mDev and ignores the hbdev argument.
		strCommand = "80AA000000";
		nRet = ASP_ExcuteAPDU(mDev, strCommand, retData);

		if (nRet != CCB_OK) {
			return nRet;
		}

		if (retData.SW == 0x9000) {
			nRet = CCB_OK;
		} else {
			nRet = retData.SW;
		}

		return nRet;
	}
	
	/**
	 * pboc 内置卡片重置
	 */
	public int ASP_PowerOnPinReset(DEVICE hbdev, RetDataAPDU retData) {
		String strCommand = null;
		int nRet = -1;

		String PIN = "80BB000006313233343536";//默认密码:123456  字段:31 32 33 34 35 36
		strCommand = PIN;
		nRet = ASP_ExcuteAPDU(mDev, strCommand, retData);

		if (nRet != CCB_OK) {
			return nRet;
		}

		if (retData.SW == 0x9000) {
			nRet = CCB_OK;
		} else {
			nRet = retData.SW;
		}

		return nRet;
	}

}
