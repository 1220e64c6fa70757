/*
 * Writes exception stack traces and plain text messages to log storage through FileHelper appends.
 * An exception becomes one line per stack frame, each with class, line, method and a single
 * timestamp taken once per call. WS and service messages share one private helper that adds a
 * prefix and passes a directory plus a file-name suffix. The static exception writer targets a
 * fixed directory, while the instance overload writes to a File the caller supplies.
 */
package com.gallevel.util.logs;

import com.gallevel.util.date.DateUtil;
import com.gallevel.util.file.FileHelper;

import java.io.File;

public class ExceptionLogService {

	private static final String EXCEPTION_DIR = "/sdcard/logistics/exception";

	private static final String WS_MSG_DIR = "/sdcard/logistics/wsmsg";

	private static final String SERVICE_MSG_DIR = "/sdcard/logistics/service";

	public static void writeException2Log(Exception ex) {
		if (ex != null) {
			StringBuffer sb = new StringBuffer();
			// The frames logged below are the exception's own trace: where it was thrown.
			String message = ex.toString();
			sb.append("error message:").append(message);
			String timestr = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
			StackTraceElement[] arrayS = ex.getStackTrace();
			// Each frame is appended in its own call and the buffer is cleared afterwards, so the
			// error-message header goes out only with the first frame, and an empty stack trace
			// writes nothing at all.
			for (int i = 0; i < arrayS.length; i++) {
				sb.append(' ').append("class name").append(':')
						.append(arrayS[i].getClassName()).append(' ')
						.append("Line").append(':')
						.append(arrayS[i].getLineNumber()).append(' ')
						.append("method name").append(':')
						.append(arrayS[i].getMethodName()).append(' ')
						.append("time0").append(':').append(timestr)
						.append('\n');
				FileHelper.appendContent2file(EXCEPTION_DIR, sb.toString());
				sb.setLength(0);
			}
		}
	}
	
	public static void writeWsMsg2Log(String msg) {
		writeMsg2File(WS_MSG_DIR, "_wsmsg.txt", msg);
	}
	
	public static void writeServiceMsg2Log(String msg) {
		writeMsg2File(SERVICE_MSG_DIR, "_servicemsg.txt", msg);
	}
	
	private static void writeMsg2File(String fileDir, String postFix, String msg) {
		// A null message is dropped without any output, while an empty one is still written as the
		// bare prefix.
		if (msg != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("message:");
			sb.append(msg);
			FileHelper.appendContent2file(fileDir, postFix, sb.toString());
		}
	}
	
	/**
	 * Uses the same line format as the static version, but needs an instance and appends to the
	 * given file.
	 */
	public void writeException2Log(Throwable ex, File file) {
		if (ex != null) {
			StringBuffer sb = new StringBuffer();
			String message = ex.toString();
			sb.append("error message:").append(message);
			String timestr = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
			StackTraceElement[] arrayS = ex.getStackTrace();
			for (int i = 0; i < arrayS.length; i++) {
				sb.append(' ').append("class name").append(':')
						.append(arrayS[i].getClassName()).append(' ')
						.append("Line").append(':')
						.append(arrayS[i].getLineNumber()).append(' ')
						.append("method name").append(':')
						.append(arrayS[i].getMethodName()).append(' ')
						.append("time0").append(':').append(timestr)
						.append('\n');
				FileHelper.appendContent2file(file, sb.toString());
				sb.setLength(0);
			}
		}
	}
}
