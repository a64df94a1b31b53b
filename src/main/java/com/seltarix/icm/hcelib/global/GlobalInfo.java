package com.seltarix.icm.hcelib.global;

import com.seltarix.icm.icmapp.HBApplication;

/**
 * 云卡服务地址（在HBApplication.REQURL之下）和全局状态
 */
public class GlobalInfo {
	/** 申请短信验证码 */
	public static String URL_HCE_SendSMCode = HBApplication.REQURL + "hceSendSMCode";
	/** 云卡申请 */
	public static String URL_HCE_APPLY = HBApplication.REQURL + "hceCardApply";
	/** 云卡开卡（上送开卡结果） */
	public static String URL_HCE_ACTIVATION = HBApplication.REQURL + "hceCardActivation";
	/** 圈存密钥下载 */
	public static String URL_HCECARDQUANCUN = HBApplication.REQURL + "hceCardKey";
	/** 云卡注销 */
	public static String URL_HCE_CARDCANCEL = HBApplication.REQURL + "hceCardCancel";
	/** 联机密钥状态 */
	public static String URL_HCE_LUK = HBApplication.REQURL + "lukStates";
	/** 推送消息处理结果确认 */
	public static String URL_activationProof = HBApplication.REQURL + "activationProof";
	/** 远程管理会话建立（取推送消息详情） */
	public static String URL_CARDRMSESSIONSETUP = HBApplication.REQURL + "cardRMSessionSetup";

	/** 正在进行空中圈存 */
	public static boolean isHCEAirCircle = false;
}
