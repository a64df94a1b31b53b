/*
 * Wraps the platform WebView with a one-time setup that installs custom page and chrome clients,
 * JavaScript settings and a bridge object named __nativeBridge. Pages call into native code
 * through that bridge. Native code answers by building a javascript: URL in doJsCallback and
 * posting it to a handler that loads it into the view. A layout listener reports the soft keyboard
 * showing and hiding to the page through the same callback path. init must run first, because the
 * handler, clients and bridge only exist afterwards; the setters just log when called too early.
 */
package webkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class BaseWebView extends WebView {

    private boolean mInitialized = false;

    private SystemWebChromeClient mSystemWebChromeClient;

    private SystemWebViewClient mSystemWebViewClient;

    private JavascriptBridge mJavascriptBridge;

    private WebviewHandler mHandler;

    /**
     * Class-wide, so each constructor overwrites it with the Context of the most recently built
     * view.
     */
    static Context context;

    private String mKeyboardEventKey;

    public BaseWebView(Context context) {
        super(context);
        this.context = context;
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d("keyCode : " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once per view; repeat calls return this unchanged. The handler is created here on the
     * calling thread, so callback scripts are later loaded on that thread's looper.
     */
    public BaseWebView init(Activity activity) {
        if (!mInitialized) {
            mHandler = new WebviewHandler(this);
            mSystemWebViewClient = new SystemWebViewClient(activity);
            this.setWebViewClient(mSystemWebViewClient);

            mSystemWebChromeClient = new SystemWebChromeClient(activity);
            this.setWebChromeClient(mSystemWebChromeClient);
            initWebViewSettings();
            mInitialized = true;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            // A height change larger than a third of the screen counts as the keyboard; on a
            // 1920-pixel screen that is 640 pixels.
            final int keyHeight = screenHeight / 3;
            this.addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A zero bottom means there was no earlier layout, so the first layout pass
                    // fires nothing. The bottom moving up by more than keyHeight means the view
                    // shrank for the keyboard, e.g. 1800 to 1000 is 800, above 640, so show.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                        LogUtil.d("keyboard is show.");
                        // Nothing reaches the page unless setKeyboardEventKey has supplied a
                        // non-empty key.
                        doJsCallback(mKeyboardEventKey, "{\"show\":1}");
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                        LogUtil.d("keyboard is hidden.");
                        doJsCallback(mKeyboardEventKey, "{\"show\":0}");
                    }
                }
            });
        }
        return this;
    }

    public void setKeyboardEventKey(String keyboardEventKey) {
        this.mKeyboardEventKey = keyboardEventKey;
    }

    public BaseWebView setOnProgressChangedListener(OnProgressChangedListener listener) {
        if (mSystemWebChromeClient != null) {
            mSystemWebChromeClient.setOnProgressChangedListener(listener);
        } else {
            LogUtil.d("WebChromeClient is not initial, please call init.");
        }
        return this;
    }

    public BaseWebView setWebViewClientListener(WebViewClientListener listener) {
        if (mSystemWebViewClient != null) {
            mSystemWebViewClient.setWebViewClientListener(listener);
        } else {
            LogUtil.d("WebViewClient is not initial, please call init.");
        }
        return this;
    }

    /**
     * The bridge is created inside initWebViewSettings, so this takes effect only after init.
     */
    public BaseWebView setMessageHandler(MessageHandler messageHandler) {
        if (mJavascriptBridge != null) {
            mJavascriptBridge.setMessageHandler(messageHandler);
        } else {
            LogUtil.d("javascript bridge is not initial, please call init.");
        }
        return this;
    }

    /**
     * For key k1 and response {"show":1} this posts
     * javascript:window.__hbAPI.invokeJsCallback('k1','{"show":1}'); a null response is passed as
     * the bare literal null.
     */
    public void doJsCallback(String callbackKey, String response) {
        if (!TextUtils.isEmpty(callbackKey)) {
            StringBuilder builder = new StringBuilder();
            builder.append("javascript:window.__hbAPI.invokeJsCallback('").append(escapeJs(callbackKey)).append("',");

            if (response != null) {
                builder.append("'").append(escapeJs(response)).append("'");
            } else {
                builder.append("null");
            }
            builder.append(");");
            LogUtil.d(getClass().getSimpleName() + ".doJsCallback() js = " + builder.toString());

            // mHandler exists only after init; the message's obj carries the script URL that
            // WebviewHandler loads.
            Message msg = mHandler.obtainMessage();
            msg.obj = builder.toString();
            msg.sendToTarget();
        } else {
            LogUtil.d("callbackKey is null");
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebViewSettings() {
        // The application context keeps the database directory tied to the app rather than the
        // Activity.
        final Context context = getContext().getApplicationContext();

        // Zero leaves the initial zoom to the WebView default.
        this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Allow media playback to start without user action
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // One private app directory holds the web database, the geolocation database and the app
        // cache.
        String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(databasePath);

        ApplicationInfo appInfo = context.getApplicationInfo();
        // Remote inspection of web contents is switched on only for debuggable builds, and only on
        // KitKat and later where the API exists.
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                enableRemoteDebugging();
            }
        }

        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        webSettings.setAppCachePath(databasePath);
        webSettings.setAppCacheEnabled(true);

        mJavascriptBridge = new JavascriptBridge();
        // Pages reach the bridge as window.__nativeBridge.postMessage(json).
        this.addJavascriptInterface(mJavascriptBridge, "__nativeBridge");

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            // The setting is process-wide and applies to every WebView in the app.
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static with a weak reference so pending messages do not keep the view alive; messages
     * arriving after it is collected are dropped.
     */
    private static class WebviewHandler extends Handler {

        WeakReference<WebView> mRef;

        WebviewHandler(WebView wv) {
            mRef = new WeakReference<WebView>(wv);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRef.get() != null) {
                mRef.get().loadUrl((String) msg.obj);
            }
        }
    }

    /**
     * Gets the first say on each URL load; returning true from shouldOverrideUrlLoading stops
     * SystemWebViewClient's own handling.
     */
    public interface WebViewClientListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(String url);

    }

    public interface OnProgressChangedListener {

        void onProgressChanged(WebView view, int newProgress);
    }

    public interface MessageHandler {

    }
}
