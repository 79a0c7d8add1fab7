/*
 * Chooses file or asset streams by AssetConfig.loadWithoutContext and decodes them into drawables;
 * scaled loading is handed to ImageUtils2.
 */
package com.wellavo.android.resource.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.wellavo.android.common.AssetConfig;
import com.wellavo.android.util.ImageUtils2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a book's images by name, from the book's folder or the assets as AssetConfig says.
 */
public class DrawableLoader {
	public static BitmapDrawable loadBitmapDrawable(Context context, String name) {
		AssetStreamProvider provider = AssetStreamProvider.getInstance();
		InputStream is = AssetConfig.loadWithoutContext ? provider.openFileStream(name)
				: provider.openAssetStream(context, name);
		// A resource that cannot be opened gives a null stream and so a null drawable, which
		// callers must handle.
		if (is == null)
			return null;
		// BitmapFactory.decodeStream returns null for data it cannot decode.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			// Closed after decoding; a close failure is ignored because the bitmap is already
			// read.
			is.close();
		} catch (IOException e) {
		}
		// Passing the resources lets the drawable take the display's density.
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * The bitmap is scaled to width by height, which must be positive.
	 */
	public static Bitmap loadBitmap(Context context, String name, int width, int height) {
		// The target size travels as the width and height of a ViewGroup.LayoutParams.
		return ImageUtils2.loadScaledBitmap(name, new ViewGroup.LayoutParams(width, height), context);
	}
}
