/*
 * Watches the decor view's layout passes and compares the window's visible height with a stored
 * baseline. The first pass only records the baseline. Later, a drop of more than 200 px reports
 * the keyboard shown and a rise of more than 200 px reports it hidden, each time moving the
 * baseline. Smaller changes are ignored and leave the baseline unchanged.
 */
package com.seltarix.icm.icmapp.control;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, from the change in the visible height of
 * its window.
 */
public class SoftKeyBoardListener {

    private final View rootView;

    /**
     * Last accepted visible height; 0 means no layout has been measured yet.
     */
    private int rootViewVisibleHeight;

    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout only records a baseline and calls nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // A shrink of more than 200 px is the keyboard opening, a growth as large its closing.
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    if (listener != null) {
                        listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    // E.g. baseline 1800 and visible 1000: keyBoardShow(800), then the baseline
                    // becomes 1000, so returning to 1800 reports keyBoardHide(800).
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    if (listener != null) {
                        listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    // Changes of 200 px or less fall through both branches and keep the old
                    // baseline, so later heights are still compared with it.
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.listener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /**
     * Each call builds a new instance and adds another layout listener to the decor view; none is
     * ever removed.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
    }
}
