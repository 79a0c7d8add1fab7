// Stand-in for FBReader's network-library menu action base: only the constructor LanguageFilterAction calls.
package org.geometerplus.android.fbreader.network.action;

import android.app.Activity;

public class RootAction {

	protected final Activity mActivity;
	protected final int mCode;
	protected final String mResourceKey;
	protected final int mIconId;

	public RootAction(Activity activity, int code, String resourceKey, int iconId) {
		mActivity = activity;
		mCode = code;
		mResourceKey = resourceKey;
		mIconId = iconId;
	}
}
