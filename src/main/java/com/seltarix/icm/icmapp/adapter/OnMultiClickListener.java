/*
 * Click listener that passes a click to onMultiClick only when at least one second has passed
 * since the last click it passed on; each instance keeps its own timer.
 */
package com.seltarix.icm.icmapp.adapter;

import android.view.View;

/**
 * 防连点：两次点击间隔不足MIN_CLICK_DELAY_TIME时忽略后一次
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes, and ignored clicks do not move it:
        // clicks at 0, 900 and 1000 ms pass the first and third.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
