/*
 * Receives JSON messages from page scripts and dispatches each one to the handler method whose
 * JavascriptProtocol action matches the message's action field. That method is invoked by
 * reflection with the inObj object and the callback key; actions that match nothing are only
 * logged.
 */
package webkit;

import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class JavascriptBridge {

    private static final String KEY_ACTION = "action";
    private static final String KEY_INOBJ = "inObj";
    private static final String KEY_CALLBACK = "callbackKey";

    private BaseWebView.MessageHandler mMessageHandler;

    void setMessageHandler(BaseWebView.MessageHandler messageHandler) {
        this.mMessageHandler = messageHandler;
    }

    /**
     * Runs on the WebView's JavaScript bridge thread, not the UI thread; malformed JSON throws
     * JSONException back to the page call.
     */
    @JavascriptInterface
    public void postMessage(String json)
            throws JSONException {
        // Read once so a concurrent setMessageHandler cannot change the handler partway through
        // this dispatch.
        BaseWebView.MessageHandler handler = mMessageHandler;
        LogUtil.d("JavascriptBridge.postMessage() json = " + json);
        LogUtil.d("JavascriptBridge Thread is : " + Thread.currentThread().getName());
        JSONObject root = new JSONObject(json);

        // Missing keys yield an empty action or callback key and a null inObj.
        String action = root.optString(KEY_ACTION);
        JSONObject in = root.optJSONObject(KEY_INOBJ);
        String callbackKey = root.optString(KEY_CALLBACK);

        if (handler != null) {
            Class clazz = handler.getClass();
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                JavascriptProtocol methodInfo = method.getAnnotation(JavascriptProtocol.class);
                if (methodInfo != null && methodInfo.action().equals(action)) {
                    try {
                        // getMethods lists only public methods, and the target must accept a
                        // JSONObject and a String; a failed invocation is printed and the scan
                        // continues.
                        method.invoke(handler, in, callbackKey);
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        switch (action) {
            default:
                LogUtil.d("====== UnSupport js protocol action: " + action);
        }
    }

}
