/*
 * Routes navigation inside the web view and times page loads. The listener gets first refusal on
 * each URL; otherwise mailto and tel links open outside the view, a fixed success URL sends a
 * broadcast and closes the activity, and every other URL loads in the same view. Page start
 * records a timestamp that page finish turns into a logged load time, and both events are passed
 * on to the listener.
 */
package webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

class SystemWebViewClient extends WebViewClient {

    private Activity mActivity;

    private BaseWebView.WebViewClientListener mListener;

    private long mLoadTime;

    SystemWebViewClient(Activity activity) {
        mActivity = activity;
    }

    void setWebViewClientListener(BaseWebView.WebViewClientListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("...shouldOverrideUrlLoading : " + url);
        // A listener returning true claims the URL completely, and none of the routing below runs.
        if ((mListener != null && mListener.shouldOverrideUrlLoading(url))) {
            return true;
        }

        // The scheme check ignores case, so MAILTO: matches too; with no mail app installed the
        // link is only logged.
        if (url.toLowerCase().startsWith("mailto:")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.d("...no activity for : " + url);
            }
        } else if (url.startsWith("http://www.payportal.example/unionpay/fristAccoutSuccess")) {
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in
            // the stopped state; the hosting activity then closes.
            mActivity.sendBroadcast(new Intent("com.seltarix.icm.icmapp.action.ACTION_OPEN_SUCCESS").addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
            mActivity.finish();
        } else if (url.toLowerCase().startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } else {
            view.loadUrl(url);
        }

        // Returning true in every branch means the WebView never loads a URL on its own; plain
        // links load through view.loadUrl above.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Read back in onPageFinished; a start at 1000 ms and a finish at 1450 ms logs a load time
        // of 450.
        this.mLoadTime = System.currentTimeMillis();
        if (mListener != null) {
            mListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onLoadResource(WebView webview, String url) {
        LogUtil.d("...onLoadResource : " + url);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        long end = System.currentTimeMillis();
        LogUtil.d(String.format(Locale.SIMPLIFIED_CHINESE, "URL is : %s, load time is : %d", url,
                (end - this.mLoadTime)));
        if (mListener != null) {
            mListener.onPageFinished(webview, url);
        }
    }

}
