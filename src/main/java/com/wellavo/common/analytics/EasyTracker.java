/*
 * Logs activity start, stop and configuration-retain events with the class's simple name; the
 * context and account id are only stored and echoed in those log lines.
 */
package com.wellavo.common.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Page views of each activity, from BaseActivity's life cycle. No analytics server exists here, so
 * every view is logged (tag "EasyTracker") and nothing is sent.
 */
public class EasyTracker {
	private Context mContext;
	/**
	 * Appended to each page log line; it prints "null" until loadParameters runs.
	 */
	private String mAccountId;

	public void setContext(Context context) {
		mContext = context;
	}

	public void loadParameters(String accountId) {
		mAccountId = accountId;
	}

	public void trackActivityStart(Activity activity) {
		Log.i("EasyTracker", "page view " + activity.getClass().getSimpleName() + " " + mAccountId);
	}

	public void trackActivityStop(Activity activity) {
		Log.i("EasyTracker", "page end " + activity.getClass().getSimpleName() + " " + mAccountId);
	}

	public void trackActivityRetainNonConfigurationInstance() {
		// A missing context is logged as an empty name.
		Log.i("EasyTracker", "retain " + (mContext == null ? "" : mContext.getClass().getSimpleName()));
	}
}
