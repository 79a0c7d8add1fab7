/*
 * Blocking HTTP helpers over HttpURLConnection for text, form posts and file downloads. All of
 * them go through open(), which sets the same connect and read timeout, and copy(), which streams
 * in 8 KB chunks. A status other than 200, or any exception, ends in null, and exceptions are
 * logged under the tag "wellavo".
 */
package com.wellavo.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP for the book store. Every call answers null on any failure.
 */
public class HttpManager {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getUrlContent(String url, String charset) {
		try {
			HttpURLConnection conn = open(url);
			// read() gives null for a non-200 status, so callers cannot tell a refused request
			// from a network error.
			return read(conn, charset);
		} catch (Exception e) {
			Log.e("wellavo", "get " + url, e);
			return null;
		}
	}

	/**
	 * Posts the values as a form, each URL-encoded as UTF-8; answers the body.
	 */
	public static String postDataToUrl(String url, HashMap<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			// Pairs are joined in the HashMap's iteration order, and a null value is sent as an
			// empty field, for example "a=1&b=".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			// The reply is decoded as UTF-8, whatever charset the server names.
			return read(conn, "utf-8");
		} catch (Exception e) {
			Log.e("wellavo", "post " + url, e);
			return null;
		}
	}

	/**
	 * Saves the resource at localPath, making its folders; answers localPath, or null when the
	 * download fails (no partial file is left).
	 */
	public static String downLoadResource(String url, String localPath) {
		File file = new File(localPath);
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Folders are made only after a 200 answer, so a refused download creates nothing on
			// disk.
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				copy(is, os);
			} finally {
				os.close();
				is.close();
			}
			return localPath;
		} catch (Exception e) {
			Log.e("wellavo", "download " + url, e);
			// Removes whatever partial file the failed copy left.
			file.delete();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn, String charset) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(is, bos);
		} finally {
			is.close();
		}
		// The whole body is buffered before decoding, so a multi-byte character split across two
		// chunks still decodes correctly.
		return bos.toString(charset);
	}

	private static void copy(InputStream is, OutputStream os) throws Exception {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
	}
}
