/*
 * Sets a view's background from a drawable resource id; a direct pass-through.
 */
package com.wellavo.common;

import android.view.View;

public class ImageUtils {

	public static void setViewBackground(View view, int resId) {
		view.setBackgroundResource(resId);
	}
}
