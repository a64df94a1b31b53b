/*
 * One shared SyncHttpClient with a 30-second timeout serves every caller, and get blocks until the
 * handler has run.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

/**
 * 同步请求（在调用线程上完成，回调也在该线程）
 */
public class SyncHttpHelper {
    private static SyncHttpHelper instance;
    private final SyncHttpClient client = new SyncHttpClient();

    private SyncHttpHelper() {
        client.setTimeout(30000);
    }

    public static synchronized SyncHttpHelper getInstance() {
        if (instance == null) {
            instance = new SyncHttpHelper();
        }
        return instance;
    }

    /**
     * param为追加在url后的查询串，可为空
     */
    public void get(Context context, String url, String param, ResponseHandlerInterface responseHandler) {
        // param is appended as-is, so it must carry its own '?' or '&'; null or empty leaves url
        // unchanged.
        client.get(context, param == null || param.isEmpty() ? url : url + param, responseHandler);
    }
}
