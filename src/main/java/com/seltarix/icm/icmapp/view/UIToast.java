/*
 * Shows a custom toast, inflated from a layout and placed just above the centre of the screen, for
 * a chosen time that can outlast the system's long duration. Each showMsg call builds a new
 * instance and stores it in the static iToast. show() calls the toast's show again every 3000 ms
 * through a Handler runnable, while a Timer task stops the repeating and cancels the toast once
 * showTime has passed.
 */
package com.seltarix.icm.icmapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class UIToast {

    private static UIToast iToast = null;
    private static TextView textView;
    /**
     * Display time in milliseconds used by the two-argument showMsg overloads.
     */
    private static final long DEFAULT_LENGTH = 5000;
    private final Timer timer = new Timer();
    private Toast toast;
    private TimerTask task;
    /**
     * Handler() binds to the looper of the thread that creates the instance, so showMsg must be
     * called from a thread with a looper, such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Calls show again every 3 s so the toast stays on screen past the system's long duration,
     * until the runnable is removed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            toast.show();
            handler.postDelayed(this, 3000);
        }
    };

    @SuppressLint({"ShowToast", "InflateParams"})
    public static void showMsg(Context context, String str) {
        UIToast.showMsg(context, str, DEFAULT_LENGTH);
    }

    @SuppressLint({"ShowToast", "InflateParams"})
    public static void showMsg(Context context, int strId) {
        UIToast.showMsg(context, context.getResources().getText(strId), DEFAULT_LENGTH);
    }

    @SuppressLint({"ShowToast", "InflateParams"})
    public static void showMsg(Context context, Object str, long showTime) {
        iToast = new UIToast();
        iToast.toast = new Toast(context);
        iToast.toast.setDuration(Toast.LENGTH_LONG);
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        textView = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
        // Concatenating with an empty string turns any object, including a CharSequence from a
        // resource, into its text; null becomes "null".
        textView.setText("" + str);
        iToast.toast.setView(toastRoot);
        // Moves the toast up by a twentieth of the screen height; a 1920 px screen gives an offset
        // of -96 px.
        iToast.toast.setGravity(Gravity.CENTER, 0, -1 * UIToast.getScreenHeight(context) / 20);
        iToast.show(showTime);
    }

    private static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    public void show(long showTime) {
        toast.show();
        handler.post(runnable);
        task = new TimerTask() {
            @Override
            public void run() {
                handler.removeCallbacks(runnable);
                toast.cancel();
                iToast = null;
            }
        };
        // The task runs once on the Timer thread after showTime ms, stops the repeats, cancels the
        // toast and clears the static reference.
        timer.schedule(task, showTime);
    }

    /**
     * Stops the toast right away, without waiting for the timer.
     */
    public void cancel() {
        handler.removeCallbacks(runnable);
        toast.cancel();
        iToast = null;
    }

}
