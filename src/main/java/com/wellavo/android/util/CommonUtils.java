/*
 * Static helpers for semicolon-separated fields, date formatting, blank checks, slash path joining
 * and whole-file reading. The two shared formatters hold state: a caller's pattern is applied,
 * used and reset to the default under a lock on that formatter, so pattern-less calls get the
 * default.
 */
package com.wellavo.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日期
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

	/**
	 * 日期时间
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN);

	/**
	 * Splits on semicolons and parses the field at index, e.g. "3;7" gives 7 for index 1 and
	 * defaultValue for index 2; split drops trailing empty fields, so "3;;" has one field.
	 */
	public static int parseIntField(final String params, final int index, final int defaultValue) {
		String[] strs = params.split(";");
		if (strs.length > index)
			return Integer.parseInt(strs[index]);
		return defaultValue;
	}

	public static String getStringField(final String params, final int index, final String defaultValue) {
		String[] strs = params.split(";");
		if (strs.length > index)
			return strs[index];
		return defaultValue;
	}

	/**
	 * 格式化日期， 如果date==null则返回字符串空
	 * 
	 * @param date
	 *            日期
	 * @param pattern
	 *            格式化样式
	 * @return 字符串
	 */
	public static String formatDate(Date date, String... pattern) {
		String result = "";
		if (date == null) {
			return result;
		}
		// SimpleDateFormat is not thread-safe, and the temporary pattern must not reach another
		// caller, so apply, format and restore all run under this lock.
		synchronized (dateFormat) {
			if (pattern != null && pattern.length > 0) {
				dateFormat.applyPattern(pattern[0]);
				result = dateFormat.format(date);
				dateFormat.applyPattern(DATE_PATTERN);
			} else {
				result = dateFormat.format(date);
			}
		}
		return result;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 格式化当前日期
	 * 
	 * @param pattern
	 *            格式化样式
	 * @return 字符串
	 */
	public static String formatNow(String... pattern) {
		synchronized (dateFormat) {
			String result;
			if (pattern != null && pattern.length > 0) {
				dateFormat.applyPattern(pattern[0]);
				result = dateFormat.format(new Date());
				dateFormat.applyPattern(DATE_PATTERN);
			} else {
				result = dateFormat.format(new Date());
			}
			return result;
		}
	}

	public static String formatDateTime(Date date, String... pattern) {
		String result = "";
		if (date == null) {
			return result;
		}
		// Same lock-and-restore steps as formatDate, resetting to yyyy-MM-dd HH:mm:ss instead.
		synchronized (dateTimeFormat) {
			if (pattern != null && pattern.length > 0) {
				dateTimeFormat.applyPattern(pattern[0]);
				result = dateTimeFormat.format(date);
				dateTimeFormat.applyPattern(DATE_TIME_PATTERN);
			} else {
				result = dateTimeFormat.format(date);
			}
		}
		return result;
	}

	public static String formatNowDateTime(String... pattern) {
		synchronized (dateTimeFormat) {
			String result;
			if (pattern != null && pattern.length > 0) {
				dateTimeFormat.applyPattern(pattern[0]);
				result = dateTimeFormat.format(new Date());
				dateTimeFormat.applyPattern(DATE_TIME_PATTERN);
			} else {
				result = dateTimeFormat.format(new Date());
			}
			return result;
		}
	}

	/**
	 * Appends a slash after every part, then collapses doubled slashes: ("a/", "b") builds "a//b/"
	 * and returns "a/b/"; a null part appears as the text null.
	 */
	public static String joinPath(String... paths) {
		if (paths == null || paths.length == 0)
			return null;
		String ps = null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paths.length; ++i) {
			sb.append(paths[i]).append("/");
		}
		ps = sb.toString();
		int fdIndex = ps.indexOf("//");
		// Each pass removes one slash of the first doubled pair, so three slashes need two passes
		// to become one.
		while (fdIndex >= 0) {
			ps = ps.substring(0, fdIndex) + ps.substring(fdIndex + 1);
			fdIndex = ps.indexOf("//");
		}
		return ps;
	}
	
	public static String joinPathTrimmed(final String... paths){
		final String j = joinPath(paths);
		// Drops the trailing slash joinPath always adds, so ("a", "b") gives "a/b".
		if(j.endsWith("/")){
			return j.substring(0, j.length() - 1);
		}else {
			return j;
		}
	}

	public static String readFile(File file, String charSetName) {
		StringWriter writer = new StringWriter();
		InputStreamReader ir = null;
		try {
			// A null or blank charset name means the platform default charset.
			if (charSetName == null || "".equals(charSetName.trim()))
				ir = new InputStreamReader(new FileInputStream(file));
			else
				ir = new InputStreamReader(new FileInputStream(file), charSetName);
			char[] chs = new char[1024];
			int read = 0;
			while (-1 != (read = ir.read(chs))) {
				writer.write(chs, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or reading yields null, not partial text; the finally
			// block still closes the reader.
			return null;
		} finally {
			if (ir != null)
				try {
					ir.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return writer.toString();
	}

}
