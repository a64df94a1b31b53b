/*
 * Holds endpoint URLs as statics that stay null until setBaseUrl runs. Each path is appended with
 * no separator, so the base must end in a slash; for example, base + cloudAccount/appRegister.
 */
package com.hb.hce.http;

/**
 * 接口url集
 *
 */
public class ApiUrls {
	
	public static String baseUrl = null;
	
	
	public static String appRegisterUrl = null;
	
	public static String cloudAccountUrl=null;
	
	public static String pushRegisterUrl = null;
	
	public static String tradeLogUrl = null;
	
	public static  String cancelAccountUrl = null;
	
	
	public static final void setBaseUrl(String baseUrl_){
		baseUrl = baseUrl_;
		//云帐户服务
		appRegisterUrl = baseUrl+ "cloudAccount/appRegister";
		//推送服务接口
		pushRegisterUrl = baseUrl + "push/register";
		//日志
		tradeLogUrl = baseUrl + "request_trade_log.jsp";
		//注销
		cancelAccountUrl=baseUrl+ "cloudAccount/cancelAccountFromApp";
		
	}
	
}
