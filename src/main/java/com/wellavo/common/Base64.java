/*
 * Wraps the platform Base64 encoder with NO_WRAP, so output has no newlines.
 */
package com.wellavo.common;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
