/*
 * Adds a coloured view the height of the status bar at the top of the window's decor view. It
 * stays hidden until enabled, and its colour comes from a resource.
 */
package com.seltarix.icm.icmapp.control;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下在状态栏位置铺一层着色视图
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the view gets height 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // Full width, fixed at the status bar height, with TOP gravity so it covers only the top
        // strip.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        // Added after the decor's existing children, so it draws over them along the top edge.
        decorView.addView(statusBarTintView);
    }

    /**
     * Only toggles visibility; the view stays attached either way.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
