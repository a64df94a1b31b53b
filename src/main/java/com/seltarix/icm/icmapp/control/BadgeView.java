/*
 * Re-parents a target view: it takes the target's slot and layout params in its parent, puts a
 * FrameLayout there, and stacks the target and this badge inside it. The badge starts hidden.
 * show() turns the stored position and margins into FrameLayout gravity and margins, then makes
 * the badge visible, and hide() only hides it. Position and margin setters take effect at the next
 * show.
 */
package com.seltarix.icm.icmapp.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 角标：把目标视图包进FrameLayout，角标叠在其角上，show/hide显示或隐藏
 */
public class BadgeView extends TextView {
    /**
     * Position codes read by show; any other value falls to top-right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    /**
     * Both start at 0 px, so the badge sits flush in its corner until setBadgeMargin is called.
     */
    private int horizontalMargin, verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        GradientDrawable bg = new GradientDrawable();
        // Radius and padding are raw pixels, not dp, so they look smaller on denser screens.
        bg.setCornerRadius(20);
        bg.setColor(Color.RED);
        setBackgroundDrawable(bg);
        setPadding(8, 0, 8, 0);
        // Hidden until show is called.
        setVisibility(View.GONE);
        // The target must already be attached to a ViewGroup; with a null parent this fails before
        // anything is moved.
        ViewGroup parent = (ViewGroup) target.getParent();
        // Index and LayoutParams are read before removal, so the container takes the target's
        // exact position and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, lp);
        // The target fills the container, so the wrapper occupies the same space the target had.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws on top of it.
        container.addView(this);
    }

    /**
     * 角标放在TabWidget的第index个标签上
     */
    public BadgeView(Context context, TabWidget tabs, int index) {
        // The tab view at index becomes the target and is wrapped like any other view.
        this(context, tabs.getChildTabViewAt(index));
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    /**
     * Stored only; applied at the next show.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // The same margin is used on both horizontal sides and both vertical sides; e.g. (10, 5)
        // with top-right puts the badge 10 px in from the right edge and 5 px down from the top.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public View getTarget() {
        return target;
    }
}
