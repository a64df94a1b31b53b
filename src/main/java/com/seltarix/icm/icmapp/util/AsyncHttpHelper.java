/*
 * Sends requests to the app server through one shared loopj AsyncHttpClient with a 30-second
 * timeout. JSON bodies go out as UTF-8 application/json POSTs, forms go out as RequestParams, and
 * GETs take an optional query string appended to the URL. Before each request the client is
 * pointed at the application's cookie store, so session cookies carry across calls. Requests
 * started with a Context can be cancelled together through that Context.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 应用服务器的异步请求：一个loopj客户端，JSON以POST发送（同com.hb.hce.http.HttpRequestSender）
 */
public class AsyncHttpHelper {
    private static AsyncHttpHelper instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    private AsyncHttpHelper() {
        // 30000 milliseconds, that is 30 seconds, applied once to the single shared client.
        client.setTimeout(30000);
    }

    /**
     * synchronized, so two threads that call this for the first time at once cannot build two
     * clients.
     */
    public static synchronized AsyncHttpHelper getInstance() {
        if (instance == null) {
            instance = new AsyncHttpHelper();
        }
        return instance;
    }

    /**
     * 会话Cookie保存在应用的HBApplication.bStore中
     */
    private AsyncHttpClient client() {
        // This is checked before every request, so a store assigned to bStore after the helper was
        // built is still picked up. When bStore is null, the client keeps whatever store it
        // already had.
        if (HBApplication.bStore != null) {
            client.setCookieStore(HBApplication.bStore);
        }
        return client;
    }

    public void post(Context context, String url, String json, ResponseHandlerInterface responseHandler) {
        // A null json is sent as an empty body.
        StringEntity entity = new StringEntity(json == null ? "" : json, "UTF-8");
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        client().post(context, url, entity, "application/json", responseHandler);
    }

    /**
     * showNetworkError为true时，无网络先提示
     */
    public void post(Context context, String url, String json, ResponseHandlerInterface responseHandler,
                     boolean showNetworkError) {
        // This only shows a warning. The request below is still sent after the toast, and a null
        // context skips the check.
        if (showNetworkError && context != null && !InternetUtil.isNetWorking(context)) {
            ToastUtil.showToast(context, R.string.net_error);
        }
        post(context, url, json, responseHandler);
    }

    /**
     * 表单（含文件）上传
     */
    public void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client().post(context, url, params, responseHandler);
    }

    /**
     * param为追加在url后的查询串，可为空
     */
    public void get(Context context, String url, String param, ResponseHandlerInterface responseHandler) {
        // param is appended exactly as given, so it must carry its own ? or &; for example, url
        // "/a" with "?id=1" requests "/a?id=1". A null or empty param sends url unchanged.
        client().get(context, param == null || param.isEmpty() ? url : url + param, responseHandler);
    }

    public void cancelRequest(Context context) {
        // true allows requests already running to be interrupted. Only requests started with this
        // same Context are cancelled.
        client.cancelRequests(context, true);
    }
}
