package com.wellavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.wellavo.android.common.AssetConfig;
import com.wellavo.android.common.Logger;
import com.wellavo.android.resource.loader.AssetStreamProvider;
import com.wellavo.android.resource.loader.DrawableLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class ImageUtils2 {
	/**
	 * Opens the resource from a plain file when AssetConfig.loadWithoutContext is set, otherwise
	 * from the app assets via context. Returns null if decoding fails or runs out of memory.
	 */
	public static Bitmap loadScaledBitmap(String resName, ViewGroup.LayoutParams ly, Context context) {
		InputStream is = null;
		Bitmap scaledBitmap = null;
		try {
			if (AssetConfig.loadWithoutContext) {
				is = AssetStreamProvider.getInstance().openFileStream(resName);
			} else {
				is = AssetStreamProvider.getInstance().openAssetStream(context, resName);
			}
			scaledBitmap = decodeScaledBitmap(is, ly);
		} catch (OutOfMemoryError e) {
			Logger.log("imagecomponents", "load", e.toString());
		}
		return scaledBitmap;
	}

	/**
	 * The result is sized to ly.width by ly.height. Bitmap.createScaledBitmap rejects sizes of
	 * zero or below, so layout constants such as MATCH_PARENT cannot be passed here.
	 */
	public static Bitmap decodeScaledBitmap(InputStream is, ViewGroup.LayoutParams ly) {
		// A resource that could not be opened gives no bitmap.
		if (is == null)
			return null;
		Bitmap bt = null;
		Bitmap scaledBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		// Marked at its start, so the retry below reads the image again from its first byte.
		is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		try {
			try {
				bt = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				// A sample size of 2 halves each side, so 800x600 decodes as 400x300, a quarter of
				// the pixels.
				options.inSampleSize = 2;
				is.reset();
				bt = BitmapFactory.decodeStream(is, null, options);
			}
			// 规定bitmap的大小; a stream that decodes to nothing gives null.
			if (bt != null)
				scaledBitmap = Bitmap.createScaledBitmap(bt, ly.width, ly.height, true);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return scaledBitmap;
	}

	public static StateListDrawable createPressedDrawable(String normalName, String selectedName, Context context) {
		StateListDrawable states = new StateListDrawable();
		BitmapDrawable normal = DrawableLoader.loadBitmapDrawable(context, normalName);
		BitmapDrawable selected = DrawableLoader.loadBitmapDrawable(context, selectedName);
		// StateListDrawable uses the first entry that matches, so the pressed state must come
		// before focused and enabled, and the empty fallback must stay last.
		states.addState(new int[] { android.R.attr.state_pressed }, selected);
		states.addState(new int[] { android.R.attr.state_focused }, normal);
		states.addState(new int[] { android.R.attr.state_enabled }, normal);
		states.addState(new int[] {}, normal);
		return states;
	}

	/**
	 * Every exception and error is swallowed. Callers get no signal whether the background was
	 * applied.
	 */
	public static void setBackgroundSafely(View object, int resId) {
		try {
			try {
				object.setBackgroundResource(resId);
			} catch (Exception e) {
				System.gc();
			}
		} catch (Error e) {
		}
	}
}
