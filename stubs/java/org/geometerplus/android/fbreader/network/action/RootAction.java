// Stand-in for FBReader's network-library menu action base: only the constructor LanguageFilterAction calls.
package org.geometerplus.android.fbreader.network.action;

import android.app.Activity;

public class RootAction {

	public RootAction(Activity activity, int code, String resourceKey, int iconId) {
	}
}
