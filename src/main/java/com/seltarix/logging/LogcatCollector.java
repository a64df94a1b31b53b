/*
 * A thread that launches logcat writing to LogFile.logFile with timestamps, keeping Info and
 * higher entries from every tag. It stores the process in LogFile.logcatProcess and returns,
 * leaving logcat running.
 */
package com.seltarix.logging;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class LogcatCollector extends Thread {

	private Date date = null;

	private SimpleDateFormat df = null;

	private String fileName = null;

	public LogcatCollector() {
		super("LogCollectorThread");

		date = new Date(System.currentTimeMillis());

		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		df.format(date);
	}

	@Override
	public final void run() {
		try {
			List<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-f");

			// LogFile.logFile must already be set when this thread runs, as LogFile.createLogFile
			// ensures before starting it.
			commandLine.add(LogFile.logFile.getPath());

			commandLine.add("-v");
			commandLine.add("time");
			commandLine.add("*:I");

			LogFile.logcatProcess = (Runtime.getRuntime().exec(commandLine
					.toArray(new String[commandLine.size()])));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
