package webkit;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页加载进度交给 OnProgressChangedListener
 */
class SystemWebChromeClient extends WebChromeClient {
    private Activity mActivity;
    private BaseWebView.OnProgressChangedListener mListener;

    SystemWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    void setOnProgressChangedListener(BaseWebView.OnProgressChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mListener != null) {
            mListener.onProgressChanged(view, newProgress);
        }
    }
}
