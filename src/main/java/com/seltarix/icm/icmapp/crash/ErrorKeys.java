/*
 * Declares three constant string keys for a file path, a stack trace and a message.
 */
package com.seltarix.icm.icmapp.crash;

public interface ErrorKeys {
	public static final String FILE_PATH = "fbreader.filePath";
	public static final String STACKTRACE = "fbreader.stacktrace";
	public static final String MESSAGE = "fbreader.message";
}
