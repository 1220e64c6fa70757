package com.gallevel.util.file;

import com.gallevel.util.date.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Appends text to log files, making their folders as needed.
 */
public class FileHelper {

	/**
	 * Appends to the day's file in the folder, named yyyy-MM-dd.txt.
	 */
	public static void appendContent2file(String dir, String content) {
		appendContent2file(dir, ".txt", content);
	}

	/**
	 * Appends to the day's file in the folder, named yyyy-MM-dd followed by postFix.
	 */
	public static void appendContent2file(String dir, String postFix, String content) {
		// The name carries today's date, so each day starts a new file.
		appendContent2file(new File(dir, DateUtil.getFormatTime(DateUtil.DEFAULT_DATE_PATTERN) + postFix), content);
	}

	public static void appendContent2file(File file, String content) {
		File parent = file.getParentFile();
		if (parent != null) {
			// If the folder cannot be made, opening the file fails below and the content is
			// dropped after the stack trace is printed.
			parent.mkdirs();
		}
		// true opens in append mode and creates the file if it is missing.
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
