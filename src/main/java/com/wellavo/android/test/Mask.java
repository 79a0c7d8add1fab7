/*
 * Draws a fixed-size translucent black rectangle whose size ignores the parent's measure specs.
 */
package com.wellavo.android.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A translucent dark rectangle of the given size in pixels.
 */
public class Mask extends View {
	private final int mWidth;
	private final int mHeight;
	private final Paint mPaint = new Paint();

	public Mask(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		// ARGB with alpha 0x99, 153 of 255, or about 60 percent opacity over black.
		mPaint.setColor(0x99000000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports the fixed size whatever the specs say, so a parent cannot shrink or stretch it.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
	}
}
