/*
 * Sends UTF-8 JSON bodies, typed application/json, through one shared synchronous client and one
 * shared asynchronous client, and maps failed results to HCEError codes. initHttpsConfig replaces
 * both clients and installs TLS settings on them, using either the stored certificates and key or
 * SslConfigurer's built-in set. For that reason it must run before any request that needs mutual
 * authentication, because earlier requests use the clients created by the field initializers.
 * postSync blocks and returns an HttpResult, while the post methods return at once and report
 * through their handler.
 */
package com.hb.hce.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResult;
import com.hb.http.SyncHttpClient;
import com.hb.hce.bean.HCEActivationRequest;
import com.hb.hce.bean.LUKConsumedRequest;
import com.hb.hce.db.SecretKeyDao;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 发送http请求
 *
 */
public class HttpRequestSender {

	// 异步HTTP请求客户端
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	//同步请求客户端
	private static SyncHttpClient syncClient = new SyncHttpClient();

	static{
		// These apply to the client instance created above; initHttpsConfig later assigns a new
		// instance.
		syncClient.setConnectTimeout(60000);
		syncClient.setSocketTimeout(60000);
	}
	
	/**
	 * http同步请求，不能在主线程使用
	 * @param url 请求地址
	 * @param json 请求json串
	 * @return 请求结果
	 */
	public static final HttpResult postSync(String url,String json){
		Logger.logInfo("[http请求]-url="+url);
		Logger.logInfo("[http请求]-json="+json);
		HttpResult httpResult;
		// A null or empty URL gives a failed result with status 0 and no body or throwable,
		// without touching the network.
		if(TextUtils.isEmpty(url)){
			httpResult = new HttpResult();
			httpResult.setSuccess(false);
			httpResult.setBody((byte[])null);
			httpResult.setStatusCode(0);
			httpResult.setThrowable(null);
			return httpResult;
		}
		
		
		
		
		// A null json sends the request with no entity; otherwise the body is encoded as UTF-8 and
		// labelled application/json.
		StringEntity json_entity = null;
		if(json != null){
			try {
				json_entity = new StringEntity(json, "UTF-8");
			} catch (Exception e) {
				httpResult = new HttpResult();
				httpResult.setSuccess(false);
				httpResult.setBody((byte[])null);
				httpResult.setStatusCode(0);
				httpResult.setThrowable(e);
				return httpResult;
			}
			json_entity.setContentEncoding("UTF-8");
			json_entity.setContentType("application/json");
		}
		
		// This blocks the calling thread until a response or failure arrives, which is why this
		// method must not run on the main thread.
		httpResult = syncClient.execute(url,json_entity,"UTF-8");
		
		Logger.logInfo("[http返回数据]-bSuccess="+httpResult.isSuccess());
		Logger.logInfo("[http返回数据]-statusCode="+httpResult.getStatusCode());
		String response = null;
		// The body is decoded only for logging; the caller receives the raw HttpResult unchanged.
		try {
			if(httpResult.getBody()!=null)
				response = new String(httpResult.getBody(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.logInfo("[http返回数据]-response(utf-8)="+response);
		Logger.logInfo("[http返回数据]-throwable="+httpResult.getThrowable());
		return httpResult;		
	}

	/**
	 * 异步http请求
	 * @param context
	 * @param url 请求地址
	 * @param json 请求数据
	 * @param responseHandler 返回处理类
	 */
	public static final void postJson(Context context, String url,
			String json, AsyncHttpResponseHandler responseHandler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("params", json);
		Logger.logInfo("[http请求]-url=" + url);
		Logger.logInfo("[http请求]-json=" + json);

		// On an encoding failure, the handler's onFailure is invoked synchronously with status 0
		// and null headers, body and throwable, and no request is sent.
		StringEntity json_entity = null;
		if (json != null) {
			try {
				json_entity = new StringEntity(json, "UTF-8");
			} catch (Exception e) {
				responseHandler.onFailure(0, null, null, null);
				return;
			}
			json_entity.setContentEncoding("UTF-8");
			json_entity.setContentType("application/json");
		}

		// This returns immediately and the response reaches responseHandler later; the null
		// argument is the content type, left unset because the entity already carries it.
		httpClient.post(context, url, json_entity, null, responseHandler);
	}
	
	/**
	 * 异步http请求
	 * @param context
	 * @param url 请求地址
	 * @param request 请求对象实体类
	 * @param responseHandler 回调类
	 */
	public static final void postActivation(Context context, String url,
			HCEActivationRequest request,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams requestParams = new RequestParams();
		// Gson serialises the request object, so the JSON keys follow its field names.
		Gson gson = new Gson();
		String json = gson.toJson(request);

		requestParams.put("params", json);
		Logger.logInfo("[http请求]-url=" + url);
		Logger.logInfo("[http请求]-json=" + json);
		
		requestParams.put("params", json);

		// From here the body is built and posted exactly as in postJson.
		StringEntity json_entity = null;
		if (json != null) {
			try {
				json_entity = new StringEntity(json, "UTF-8");
			} catch (Exception e) {
				 responseHandler.onFailure(0, null, null, null);
				return;
			}
			json_entity.setContentEncoding("UTF-8");
			json_entity.setContentType("application/json");
		}

		httpClient.post(context, url, json_entity, null, responseHandler);
	}
	
	/**
	 * 将运行时的HCE异常转为错误码
	 * @param statusCode
	 * @param throwable
	 * @return
	 */
	public static final HCEError toHceError(int statusCode, Throwable throwable){
		// Status codes win over the throwable: 403, 404 and anything from 500 up are decided by
		// status alone. Otherwise the throwable's type decides, checked from most to least
		// specific because the timeout and host exceptions are IOException subtypes. For example,
		// status 0 with a SocketTimeoutException gives ERROR_NETWORK_TIMEOUT, while a plain
		// IOException gives ERROR_NETWORK_CONTENT_UNKNOWN.
		switch (statusCode) {
		case 403:
			return HCEError.ERROR_SSL_HAND_SHAKE_FAILED;
		case 404:
			return HCEError.ERROR_NETWORK_CONTENT_NOT_FOUND;
		default:
			if (statusCode >= 500) {
				return HCEError.ERROR_NETWORK_SERVER_ERROR;
			} else {
				if (throwable != null) {
					if (throwable instanceof ConnectTimeoutException
							|| throwable instanceof SocketTimeoutException) {
						return HCEError.ERROR_NETWORK_TIMEOUT;
					} else if (throwable instanceof UnknownHostException
							|| throwable instanceof UnknownServiceException) {
						return HCEError.ERROR_HOST_NOT_FOUND;
					} else if(throwable instanceof ProtocolException) {
						return HCEError.ERROR_PROTOCOL_FAILURE;
					} else if (throwable instanceof IOException) {
						return HCEError.ERROR_NETWORK_CONTENT_UNKNOWN;
					} else {
						return HCEError.ERROR_NETWORK_UNKNOWN;
					}
				} else {
					// A status below 500 outside 403 and 404, such as 0 or 401, with a null
					// throwable yields the generic unknown code.
					return HCEError.ERROR_NETWORK_UNKNOWN;
				}
			}
		}
	}
	
	/**
	 * 初始化https请求参数
	 * @param context
	 */
	public static final void initHttpsConfig(Context context){
		// New clients replace the shared ones, so every later request uses the https scheme
		// registered below.
		httpClient = new AsyncHttpClient();
		syncClient = new SyncHttpClient();
	    byte[] serverAppCertificate = SecretKeyDao.getServerAppCertificate(context);
	    byte[] clientCertificate = SecretKeyDao.getClientCertificate(context);
	    byte[] clientPrivateKey = SecretKeyDao.getClientPrivateKey(context);
		
	    // All three stored items must exist; if any one is null, both clients fall back to the
	    // built-in set.
	    if(serverAppCertificate==null || clientCertificate == null || clientPrivateKey == null){
	    	//如果证书未存在，则使用内置证书
	    	Logger.logError("[initHttpsConfig]证书不存在，使用默认证书设置https");
	    	SslConfigurer.configureDefaultSsl(httpClient.getHttpClient());
	    	SslConfigurer.configureDefaultSsl(syncClient.getHttpClient());
	    }else{
	    	Logger.logError("[initHttpsConfig]使用注册下发证书设置https");
	    	// Both clients get the same credentials, so synchronous and asynchronous requests
	    	// authenticate alike.
	    	SslConfigurer.configureMutualAuthSsl(httpClient.getHttpClient(), serverAppCertificate, clientCertificate, clientPrivateKey);
	    	SslConfigurer.configureMutualAuthSsl(syncClient.getHttpClient(), serverAppCertificate, clientCertificate, clientPrivateKey);
	    }
	}
	
	/**
	 * 异步http请求
	 * @param context
	 * @param url 请求地址
	 * @param req 请求对象实体类
	 * @param responseHandler 回调类
	 */
	public static final void postConsumed(Context context, String url,
			LUKConsumedRequest req, AsyncHttpResponseHandler responseHandler) {
		
		// This follows the same flow as postActivation, but for a LUKConsumedRequest.
		RequestParams requestParams = new RequestParams();
		Gson gson = new Gson();
		String json = gson.toJson(req);
		
		Logger.logInfo("[http请求]-url=" + url);
		Logger.logInfo("[http请求]-json=" + json);
		
		requestParams.put("params", json);

		StringEntity json_entity = null;
		if (json != null) {
			try {
				json_entity = new StringEntity(json, "UTF-8");
			} catch (Exception e) {
				 responseHandler.onFailure(0, null, null, null);
				return;
			}
			json_entity.setContentEncoding("UTF-8");
			json_entity.setContentType("application/json");
		}

		httpClient.post(context, url, json_entity, null, responseHandler);
		
	}
	
}
