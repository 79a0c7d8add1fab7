/*
 * Builds a fixed loading indicator: a vertical, centred LinearLayout holding a default ProgressBar
 * above a black text label.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown while a store page loads: a spinning ProgressBar over the text "正在加载...", centred.
 */
public class LoadView extends LinearLayout {

	public LoadView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// One wrap-content params object serves both children, so each keeps its natural size and
		// the gravity centres them.
		LinearLayout.LayoutParams wrapLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(new ProgressBar(context), wrapLp);
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setTextColor(Color.BLACK);
		addView(text, wrapLp);
	}
}
