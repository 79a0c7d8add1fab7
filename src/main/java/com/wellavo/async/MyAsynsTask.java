/*
 * Downloads the file at the given URL, off the UI thread, into update.apk in a folder on external
 * storage. Progress, the saved path or a failure reach the activity as messages to its handler.
 * These are sent from the UI-thread callbacks of AsyncTask.
 */
package com.wellavo.async;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.wellavo.shelves.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：进度、成功(文件路径)或失败都发给WelcomeActivity的handler。
 */
public class MyAsynsTask extends AsyncTask<String, Double, String> {
	private WelcomeActivity mActivity;

	public MyAsynsTask(WelcomeActivity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/moueecitiy/update.apk");
		try {
			// Makes the target folder if needed; an existing folder is fine.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				// Any status other than 200 counts as failure; the finally below still
				// disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// Minus one when the server sends no length; progress is then never published.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long got = 0;
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						got += len;
						if (total > 0) {
							// Fraction done, e.g. 8192 of 20480 bytes gives 0.4.
							publishProgress((double) got / total);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// Reached only after the body is fully copied and both streams are closed.
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any exception, from the folder to the last write, ends in the failure message.
			Log.e("wellavo", "下载新版本失败", e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Double... values) {
		// Runs on the UI thread; the fraction rides as the message object.
		mActivity.handler.obtainMessage(WelcomeActivity.MSG_DOWNPROGRESS_ID, values[0]).sendToTarget();
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			mActivity.handler.obtainMessage(WelcomeActivity.MSG_DOWNSUCC_ID, path).sendToTarget();
		} else {
			mActivity.handler.sendEmptyMessage(WelcomeActivity.MSG_DOWNFAIL_ID);
		}
	}
}
