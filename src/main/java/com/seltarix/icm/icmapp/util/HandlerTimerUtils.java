/*
 * An abstract periodic timer that calls onTime on the main looper. start posts one self-reposting
 * Runnable after a delay, and stop removes it. At most one runnable exists at a time, so restart
 * stops the current one before it starts again. No method here reads isFinish; it is only stored
 * for subclasses or callers.
 */
package com.seltarix.icm.icmapp.util;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerTimerUtils {
    /** 子线程调用handler.post等方法时，主线程也会跟着执行 */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isFinish;

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /** 定时任务 */
    private Runnable runnable;

    /**
     * 启动定时
     * 
     * @param period
     *            毫秒
     */
    synchronized public void restart(long period) {
        restart(0, period);
    }

    /**
     * 重新启动定时
     * 
     * @param delay
     *            延迟多长时间启动,毫秒
     * @param period
     *            周期,毫秒
     */
    synchronized public void restart(long delay, long period) {
        stop();
        start(delay, period);
    }

    /**
     * 启动定时
     * 
     * @param period
     *            毫秒
     */
    synchronized public void start(long period) {
        start(0, period);
    }

    /**
     * 启动定时
     * 
     * @param delay
     *            延迟多长时间启动,毫秒
     * @param period
     *            周期,毫秒
     */
    synchronized public void start(final long delay, final long period) {
        // While a runnable exists, a second start is ignored and the original delay and period are
        // kept; use restart to change them.
        if (runnable == null) {

            runnable = new Runnable() {
                @Override
                public void run() {
                    // Reposting before onTime spaces ticks from the start of each tick: delay 0
                    // and period 1000 give ticks at about 0, 1000 and 2000 ms, however long onTime
                    // takes.
                    handler.postDelayed(this, period);
                    onTime();
                }
            };

            handler.postDelayed(runnable, delay);
        }
    }

    /** 停止定时 */
    synchronized public void stop() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            // Clearing the field lets the next start build a fresh runnable with new timings.
            runnable = null;
        }
    }

    /** 定时任务要执行的方法,时间到<br>一些耗时的操作，所以尽量不要直接在这里写逻辑，要在另启线程处理<br>不然会失去意义 */
    protected abstract void onTime();
}
