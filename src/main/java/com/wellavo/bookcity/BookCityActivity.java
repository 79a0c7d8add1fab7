/*
 * Gives the store a name the shelves start it by, and a static way to close it from a plain
 * Context.
 */
package com.wellavo.bookcity;

import android.content.Context;

import com.wellavo.bookcity.phenix.IndexActivity;

/**
 * The store activity the shelves start. The screen itself is IndexActivity.
 */
public class BookCityActivity extends IndexActivity {

	/**
	 * Closes the store. The shelves' actions pass the context they were given, which is the
	 * store activity itself.
	 */
	public static void killSelf(Context context) {
		// Any other kind of context is ignored, so the call does nothing there.
		if (context instanceof BookCityActivity) {
			((BookCityActivity) context).finish();
		}
	}
}
