/*
 * Root action set up only through its constructor: 3, the "languages" key and the languages menu
 * icon.
 */
package org.geometerplus.android.fbreader.network.action;

import android.app.Activity;

import org.geometerplus.zlibrary.ui.android.R;

public class LanguageFilterAction extends RootAction {
	public LanguageFilterAction(Activity activity) {
		super(activity, 3, "languages", R.drawable.ic_menu_languages);
	}
}
