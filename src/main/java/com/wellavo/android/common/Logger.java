/*
 * Writes debug log lines as "action: msg" under the given tag.
 */
package com.wellavo.android.common;

import android.util.Log;

public class Logger {
	public static void log(String tag, String action, String msg) {
		Log.d(tag, action + ": " + msg);
	}
}
