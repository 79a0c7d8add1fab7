/*
 * Static helpers that read the default display's pixel size through an activity's window manager
 * and report the running platform API level.
 */
package com.wellavo.common;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen size and platform level for the screens that lay themselves out by hand.
 */
public class AppContext {

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * A fresh DisplayMetrics is filled on every call, so sizes follow the display's current state.
	 */
	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
