/*
 * Runs one book's download on an AsyncTask thread and reports through ShelvesActivity.downhandle:
 * MSG_PROGRESS as the permille grows, MSG_DOWN_HIDEBTN before unzipping, and MSG_DOWN_OVER from
 * onPostExecute on the main thread at the end. The book's volatile state is the shared control:
 * the copy loop runs only while it is 0, and the shelf stops it by writing -1 or -2. The final
 * state is saved to the book table unless the state is -1.
 */
package com.wellavo.data;

import android.os.AsyncTask;
import android.util.Log;

import com.wellavo.bookcity.data.DataManager;
import com.wellavo.shelves.ShelvesActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载一本书：暂停(-2)或删除(-1)时停下，zip书下载后解压，结束时发MSG_DOWN_OVER。
 */
public class BookDownLoadTask extends AsyncTask<Book, Object, Book> {
	private ShelvesActivity mActivity;

	public BookDownLoadTask(ShelvesActivity activity) {
		mActivity = activity;
	}

	@Override
	protected Book doInBackground(Book... params) {
		Book book = params[0];
		String type = DataManager.getFileType(book.downUrl);
		// The file name is the book id plus the URL's file type, so a paused download resumes into
		// the same file.
		File file = new File(DataManager.localbookbasepath + book.bookID + type);
		try {
			boolean complete = download(book, file);
			// A book set to -1 loses its file, and its state is not saved.
			if (book.state == -1) {
				file.delete();
				return book;
			}
			// When a pause stopped the loop, complete is false, so the book keeps -2 and its
			// partial file.
			if (complete) {
				if (".zip".equals(type)) {
					mActivity.downhandle.obtainMessage(ShelvesActivity.MSG_DOWN_HIDEBTN, book).sendToTarget();
					unzip(file, new File(DataManager.localbookbasepath + book.bookID + "/"));
				}
				book.state = 1;
			}
		} catch (Exception e) {
			Log.e("wellavo", "下载失败 " + book.downUrl, e);
			if (book.state == -1) {
				file.delete();
				return book;
			}
			// A failed download is kept as paused, so it can be resumed instead of restarted.
			book.state = -2;
		}
		ShelvesDataManager.saveBookState(mActivity, book);
		return book;
	}

	@Override
	protected void onPostExecute(Book book) {
		mActivity.downhandle.obtainMessage(ShelvesActivity.MSG_DOWN_OVER, book).sendToTarget();
	}

	/**
	 * Goes on from a partial file when the server answers the Range request, else starts over.
	 * Returns true when the whole file is in, false when the book's state stopped it.
	 */
	private boolean download(Book book, File file) throws IOException {
		file.getParentFile().mkdirs();
		long got = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(book.downUrl).openConnection();
		try {
			if (got > 0) {
				conn.setRequestProperty("Range", "bytes=" + got + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// A 200 means the server ignored the Range header and sends the whole file, so the
				// count restarts and the file is overwritten instead of appended.
				got = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// Under 206 the content length covers only the rest: with 400 bytes on disk and 600
			// sent, the total is 1000.
			long total = got + conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, got > 0);
			try {
				byte[] buf = new byte[8192];
				int lastPermille = -1;
				while (book.state == 0) {
					int len = in.read(buf);
					if (len == -1) {
						return true;
					}
					out.write(buf, 0, len);
					got += len;
					book.mCurrentRate = total > 0 ? (double) got / total : 0;
					int permille = (int) (book.mCurrentRate * 1000);
					// lastPermille starts at -1, so the first chunk always reports; after that
					// there is at most one message per new permille, about 1000 for a whole file.
					if (permille > lastPermille) {
						lastPermille = permille;
						mActivity.downhandle.obtainMessage(ShelvesActivity.MSG_PROGRESS, book).sendToTarget();
					}
				}
				return false;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void unzip(File zip, File dir) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try {
					int len;
					while ((len = zin.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
