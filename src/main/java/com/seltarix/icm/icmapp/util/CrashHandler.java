/*
 * Catches exceptions that no thread handled. It writes a report of the version name and stack
 * trace to the log and to a crash file, then passes the exception to the handler that was
 * installed before it. init must run with a Context before a crash, because the report is built
 * from that Context.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.util.Log;

import com.seltarix.icm.icmapp.FileUtil;
import com.seltarix.icm.icmapp.crash.ErrorUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：写入崩溃日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // The previous default handler is saved before it is replaced, so every crash still
        // reaches it afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String report = new ErrorUtil(context).getVersionName() + "\n" + sw;
        Log.e("CrashHandler", report);
        // Wrapped in a try block so that a failure writing the file cannot stop the exception from
        // reaching the saved handler.
        try {
            FileUtil.writeToSDcard(report, "crash");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when no default handler existed at init. In that case the report is written and the
        // method simply returns.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
