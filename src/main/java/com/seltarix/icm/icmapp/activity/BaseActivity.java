/*
 * Base for the app's screens, adding a translucent-status-bar toggle and a short alias for
 * findViewById.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 页面基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the FLAG_TRANSLUCENT_STATUS bit is set or cleared, so other window flags stay
            // as they were; the setAttributes call below is what applies the change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * findViewById 的简写
     */
    protected View $(int id) {
        return findViewById(id);
    }
}
