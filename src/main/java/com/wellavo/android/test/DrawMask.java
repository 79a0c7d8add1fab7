/*
 * Fills the screen with the testmask layout, adds a Mask view built with the display's pixel width
 * and height to relativeLayout1, and starts its slide animation at once from onCreate, with a
 * MaskAnimationListener given this activity.
 */
package com.wellavo.android.test;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellavo.android.R;

public class DrawMask extends Activity implements DialogInterface.OnClickListener {
	private LinearLayout rootLayout;
	View maskView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.testmask);
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		maskView = new Mask(this, screenWidth, screenHeight);
		relativeLayout.addView(maskView);
		startMaskAnimation();

    }
    

    private void startMaskAnimation() {
		// Deltas are absolute pixels: x stays at 0 while y moves from 0 to 500, so the view slides
		// 500 pixels down over 2000 ms.
		TranslateAnimation tAnima = new TranslateAnimation(0, 0, 0, 500);
		tAnima.setDuration(2000);
		tAnima.setAnimationListener(new MaskAnimationListener(this));
		maskView.startAnimation(tAnima);
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
