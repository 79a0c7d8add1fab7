/*
 * Keeps one process-wide base folder, so streams opened later resolve against whichever book set
 * it last. Callers own and must close the returned streams.
 */
package com.wellavo.android.resource.loader;

import android.content.Context;

import com.wellavo.android.common.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a book's resources by name, relative to the open book's folder: a folder on disk for
 * openFileStream, a folder of the app assets for openAssetStream. Returns null when the resource
 * cannot be opened.
 */
public class AssetStreamProvider {
	private static final AssetStreamProvider sInstance = new AssetStreamProvider();

	/**
	 * Starts empty, so names resolve as given until setFolder runs.
	 */
	private String mFolder = "";

	public static AssetStreamProvider getInstance() {
		return sInstance;
	}

	public void setFolder(String folder) {
		// Normalizes to one trailing slash: "book" and "book/" both become "book/", so mFolder +
		// name never runs the two together.
		mFolder = folder.endsWith("/") ? folder : folder + "/";
	}

	public InputStream openFileStream(String name) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it lands in the
			// catch and yields null.
			return new FileInputStream(mFolder + name);
		} catch (IOException e) {
			Logger.log("wellavo", "openFileStream", e.toString());
			return null;
		}
	}

	public InputStream openAssetStream(Context context, String name) {
		try {
			return context.getAssets().open(mFolder + name);
		} catch (IOException e) {
			Logger.log("wellavo", "openAssetStream", e.toString());
			return null;
		}
	}
}
