/*
 * Appends text lines to a file in a TerminalLog folder under external storage. The first writeLine
 * call creates the folder and the file. It also starts a LogcatCollector, which has logcat write
 * into the same file, so the file mixes these lines with logcat output.
 */
package com.seltarix.logging;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class LogFile {


	private static String logRoot = Environment.getExternalStorageDirectory().getPath();

	private static String logDirName = "TerminalLog";

	private static String logFileSuffix = "TerminalLog.txt";




	public static Process logcatProcess = null;

	static File logFile = null;

	private static void createLogFile() {

		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date = formatter.format(currentTime);

		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = formatter.format(currentTime);

		File dir = new File(logRoot + "/" + logDirName);
		if (!dir.exists())
			dir.mkdirs();

		// The name is the date of the first write in yyyy-MM-dd form followed by logFileSuffix. A
		// file that already exists is reused and appended to.
		logFile = new File(logRoot + "/" + logDirName, date + logFileSuffix);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Copies logcat output into the log file
		LogcatCollector task = new LogcatCollector();
		// logFile must be assigned before this start, because the collector reads its path.
		task.start();
	}

	/**
	 * Creates the log file on first use; each call opens, appends one
	 * CRLF-terminated line and closes.
	 */
	public static void writeLine(String text) {
		// Only the creation step runs under the class lock, so concurrent first calls create the
		// file and start the collector once. The append below runs outside the lock.
		synchronized (LogFile.class) {
			if (logFile == null)
				createLogFile();
		}
		if (logFile != null) {
			BufferedWriter bos = null;
			try {
				FileOutputStream outputFile = new FileOutputStream(logFile, true);

				bos = new BufferedWriter(new OutputStreamWriter(outputFile));

				String buf = text + "\r\n";
				bos.write(buf);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

			}
		}
	}

}
