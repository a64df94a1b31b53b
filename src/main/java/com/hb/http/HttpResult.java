/*
 * Mutable result of one synchronous request. A completed exchange sets the success flag, status
 * code and raw body bytes, while a failed one carries the exception instead. Unset fields stay
 * false, 0 or null.
 */
package com.hb.http;

import java.nio.charset.Charset;

/**
 * 同步HTTP请求的结果：是否成功、状态码、返回内容和异常
 */
public class HttpResult {

	private boolean success;

	private byte[] body;

	private int statusCode;

	private Throwable throwable;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * 按指定字符集解码返回内容，无内容时返回null
	 */
	public String getBody(String charset) {
		// Charset.forName throws for an unknown or unsupported charset name.
		return body == null ? null : new String(body, Charset.forName(charset));
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
