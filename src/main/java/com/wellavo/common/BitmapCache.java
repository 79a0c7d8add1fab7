/*
 * A process-wide cache of decoded bitmaps under caller-chosen keys; lookup and prefix release both
 * lock the class, and an entry stays until a recycle prefix matches its key.
 */
package com.wellavo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Decoded bitmaps by key. A key is decoded once; recycle drops every key under a prefix, so the
 * store ("com.wellavo") and the shelf ("com.shelves.index.") are released apart.
 */
public class BitmapCache {
	/**
	 * Static, so every screen shares it; getSimpleBitmap reads the same map, and a cached entry is
	 * returned whatever path a later call passes.
	 */
	private static HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	/**
	 * Null for an empty path or a file that does not decode; a failed decode is not kept, so a
	 * later call tries again.
	 */
	public static synchronized Bitmap getBitmap(String key, String path) {
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			mCache.put(key, bitmap);
		}
		return bitmap;
	}

	public static Bitmap getSimpleBitmap(String key, String path) {
		return getBitmap(key, path);
	}

	public static synchronized void recycle(String prefix) {
		Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Bitmap> entry = it.next();
			if (entry.getKey().startsWith(prefix)) {
				// The bitmap is recycled before its entry leaves the map, and removal goes through
				// the iterator so the loop can go on.
				entry.getValue().recycle();
				it.remove();
			}
		}
	}
}
