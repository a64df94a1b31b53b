/*
 * Posts the task once after the delay on the main looper; calling schedule again queues another
 * run.
 */
package com.seltarix.icm.icmapp.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时在主线程执行一次任务
 */
public class TimerUtil {
    private final Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TimerUtil(Runnable task) {
        this.task = task;
    }

    public void schedule(long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
