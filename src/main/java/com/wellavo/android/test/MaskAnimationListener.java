/*
 * Reacts only to the end of an animation, hiding the mask view held by a DrawMask; start and
 * repeat do nothing.
 */
package com.wellavo.android.test;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides DrawMask's mask when its slide ends.
 */
public class MaskAnimationListener implements Animation.AnimationListener {
	private final DrawMask mActivity;

	public MaskAnimationListener(DrawMask activity) {
		mActivity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE also frees the mask's layout space, unlike INVISIBLE.
		mActivity.maskView.setVisibility(View.GONE);
	}
}
