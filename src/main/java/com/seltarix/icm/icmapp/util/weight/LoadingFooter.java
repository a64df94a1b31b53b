/*
 * A horizontal row with a spinner and a label whose visibility and text follow the current State;
 * the constructor starts in Normal, which hides the whole footer.
 */
package com.seltarix.icm.icmapp.util.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载状态：正常、加载中、已到底、网络错误(点击重试)
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;
    private final ProgressBar progress;
    private final TextView text;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Padding and spinner size are raw pixels, not dp.
        setPadding(0, 30, 0, 30);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(60, 60));
        text = new TextView(context);
        addView(text);
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        // Normal hides the footer entirely; the spinner shows only while Loading.
        setVisibility(state == State.Normal ? GONE : VISIBLE);
        progress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        text.setText(state == State.Loading ? "正在加载..." : state == State.TheEnd ? "没有更多了" : state == State.NetWorkError ? "网络不给力，点击重试" : "");
    }
}
