/*
 * Base for server replies: respCode holds the numeric result and respReason the server's
 * explanation. The constants name codes 100 through 106, with 100 meaning success and 101 to 106
 * each naming a kind of failure.
 */
package com.hb.hce.bean;

public class Response {
	/**
	 * 成功
	 */
	public static final int RESP_CODE_SUCCESS = 100;
	/**
	 * JSON数据为空
	 */
	public static final int RESP_CODE_JSON_NULL = 101;
	/**
	 * JSON数据解析异常
	 */
	public static final int RESP_CODE_JSON_PARSE_ERROR = 102;
	/**
	 * 必要参数为空
	 */
	public static final int RESP_CODE_REQUIRED_PARAM_NULL = 103;
	/**
	 * 必要参数错误
	 */
	public static final int RESP_CODE_PARAM_ERROR = 104;
	/**
	 * 当前token已经过期无效
	 */
	public static final int RESP_CODE_TOKEN_ERROR = 105;
	/**
	 * 系统级异常，例如无网络，数据传输失败，接口调用失败等
	 */
	public static final int RESP_CODE_SYSTEM_ERROR = 106;
	/**
	 * 服务器返回应答码
	 */
	public int respCode;
	/**
	 * 服务器反馈原因
	 */
	public String respReason;

}
