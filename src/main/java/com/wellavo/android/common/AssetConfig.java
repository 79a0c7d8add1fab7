/*
 * Holds one process-wide flag, written by WellavoActivity and read by DrawableLoader.
 */
package com.wellavo.android.common;

/**
 * Where book resources come from: true reads files from the open book's folder, false reads the
 * app assets.
 */
public class AssetConfig {
	public static boolean loadWithoutContext = false;
}
