/*
 * Debug logger behind a lazily created singleton. print always writes to logcat, and once open()
 * has attached an appending file writer it also adds a timestamped line to the file. open can be
 * called repeatedly, but the writer is created only on the first successful call.
 */
package com.seltarix.icm.hcelib.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试日志：open后写入外部存储seltarix/hcelog.txt，未打开时只输出到logcat
 */
public class LogWriter {
    private static final String TAG = "LogWriter";
    private static LogWriter instance;
    private Writer writer;

    private LogWriter() {
    }

    public static synchronized LogWriter getInstance() {
        if (instance == null) {
            instance = new LogWriter();
        }
        return instance;
    }

    public static void open() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "seltarix");
        // Throws only when the directory is missing and cannot be created; an existing directory
        // passes.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        LogWriter lw = getInstance();
        // Locks the same instance that print synchronizes on, so two opens cannot both create a
        // writer and print never sees one half set.
        synchronized (lw) {
            if (lw.writer == null) {
                // Append mode keeps earlier lines across opens and app runs.
                lw.writer = new FileWriter(new File(dir, "hcelog.txt"), true);
            }
        }
    }

    public synchronized void print(String msg) {
        Log.d(TAG, msg);
        if (writer != null) {
            try {
                // A new SimpleDateFormat is made on each call, so no formatter instance is shared
                // between calls.
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                        + " " + msg + "\n");
                // Flushing after each line puts it in the file at once, at the cost of one write
                // per message.
                writer.flush();
            } catch (IOException e) {
                // Write errors only go to logcat; the writer stays set, so later prints try again.
                Log.e(TAG, e.toString());
            }
        }
    }
}
