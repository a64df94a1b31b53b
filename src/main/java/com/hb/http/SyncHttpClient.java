/*
 * Sends POST requests on the calling thread through one pooled client per instance and folds each
 * outcome into an HttpResult instead of throwing. The timeout setters change the client's shared
 * parameters, so they apply to every later request from this instance. The static configured flag
 * is only declared here and is not read by this class.
 */
package com.hb.http;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.PoolingClientConnectionManager;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * 同步HTTP客户端：在调用线程上POST请求并返回HttpResult，不能在主线程使用
 */
public class SyncHttpClient {

	/** 是否已配置 */
	public static boolean configured = false;

	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	public void setConnectTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
	}

	public void setSocketTimeout(int timeout) {
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * POST请求，2xx状态码为成功；网络异常时success为false并带回异常
	 */
	public HttpResult execute(String url, HttpEntity entity, String charset) {
		HttpResult result = new HttpResult();
		try {
			HttpPost post = new HttpPost(url);
			// Accept-Charset only asks the server for that charset; the body is still returned as
			// raw bytes.
			post.setHeader("Accept-Charset", charset);
			if (entity != null) {
				post.setEntity(entity);
			}
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity responseEntity = response.getEntity();
			result.setStatusCode(statusCode);
			// The entity is read fully into memory; a response without one leaves the body null.
			result.setBody(responseEntity == null ? null : EntityUtils.toByteArray(responseEntity));
			// Non-2xx responses still keep their status code and body, so callers can inspect the
			// error content.
			result.setSuccess(statusCode >= 200 && statusCode < 300);
		} catch (Exception e) {
			// A failure before any response arrives leaves the status code at 0 and the body null.
			result.setSuccess(false);
			result.setThrowable(e);
		}
		return result;
	}
}
