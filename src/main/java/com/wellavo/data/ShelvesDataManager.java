/*
 * Keeps the shelf in a SQLite table named book and mirrors it in one static list in _id order.
 * Every change writes the row first, then updates the list under the list's own lock, which the
 * download thread also takes while it scans. Each method opens and closes its own database handle.
 * The class also owns the single BookDownRunnable thread that the shelf starts, notifies and
 * releases.
 */
package com.wellavo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellavo.bookcity.data.DataManager;
import com.wellavo.shelves.ShelvesActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架数据：书表、书列表和下载线程。
 */
public class ShelvesDataManager {
	/**
	 * Created once by initBookList; later reloads refill the same object, so threads already
	 * holding it see the new contents.
	 */
	private static ArrayList<Book> mBookList;
	private static BookDownRunnable mDownRunnable;

	private static SQLiteDatabase openDb(Context ctx) {
		return ctx.openOrCreateDatabase(WellavoConstants.C_Str_DataBaseName, Context.MODE_PRIVATE, null);
	}

	public static void detectAndCreateBookTable(Context ctx) {
		SQLiteDatabase db = openDb(ctx);
		try {
			// _id is the autoincrement key that becomes Book.mOrder and is used by every update
			// and delete.
			db.execSQL("CREATE TABLE IF NOT EXISTS book (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookID TEXT, name TEXT, icon TEXT, downUrl TEXT, state INTEGER)");
		} finally {
			db.close();
		}
	}

	public static void initBookList(Context ctx) {
		detectAndCreateBookTable(ctx);
		ArrayList<Book> list = new ArrayList<Book>();
		SQLiteDatabase db = openDb(ctx);
		try {
			Cursor c = db.rawQuery("SELECT _id, bookID, name, icon, downUrl, state FROM book ORDER BY _id", null);
			while (c.moveToNext()) {
				Book book = new Book();
				book.mOrder = c.getInt(0);
				book.bookID = c.getString(1);
				book.mName = c.getString(2);
				book.mIcon = c.getString(3);
				book.downUrl = c.getString(4);
				book.state = c.getInt(5);
				list.add(book);
			}
			c.close();
		} finally {
			db.close();
		}
		// An existing list is refilled in place, because replacing it would leave the download
		// thread scanning an old object.
		if (mBookList == null) {
			mBookList = list;
		} else {
			synchronized (mBookList) {
				mBookList.clear();
				mBookList.addAll(list);
			}
		}
	}

	public static ArrayList<Book> getBookList(Context ctx) {
		if (mBookList == null) {
			initBookList(ctx);
		}
		return mBookList;
	}

	public static Book getBookByID(Context ctx, String id) {
		for (Book book : getBookList(ctx)) {
			// Linear scan: the first book with that id wins, and null comes back when there is
			// none.
			if (book.bookID.equals(id)) {
				return book;
			}
		}
		return null;
	}

	/**
	 * Inserts the book; its row id becomes mOrder.
	 */
	public static void createNewBook(Context ctx, Book book) {
		ArrayList<Book> list = getBookList(ctx);
		ContentValues values = new ContentValues();
		values.put("bookID", book.bookID);
		values.put("name", book.mName);
		values.put("icon", book.mIcon);
		values.put("downUrl", book.downUrl);
		values.put("state", book.state);
		SQLiteDatabase db = openDb(ctx);
		try {
			// The row id is set before the book joins the list, so list readers never see it
			// without its mOrder.
			book.mOrder = (int) db.insert("book", null, values);
		} finally {
			db.close();
		}
		synchronized (list) {
			list.add(book);
		}
	}

	public static void saveBookState(Context ctx, Book book) {
		SQLiteDatabase db = openDb(ctx);
		try {
			// Matches on mOrder, so a book that was never inserted (mOrder 0) updates no row.
			db.execSQL("UPDATE book SET state=? WHERE _id=?", new Object[] { book.state, book.mOrder });
		} finally {
			db.close();
		}
	}

	/**
	 * Removes the row, the list entry, the downloaded file and the unzipped folder.
	 */
	public static void deleteBook(Context ctx, Book book) {
		SQLiteDatabase db = openDb(ctx);
		try {
			db.delete("book", "_id=?", new String[] { String.valueOf(book.mOrder) });
		} finally {
			db.close();
		}
		ArrayList<Book> list = getBookList(ctx);
		synchronized (list) {
			list.remove(book);
		}
		new File(DataManager.localbookbasepath + book.bookID + DataManager.getFileType(book.downUrl)).delete();
		deleteFile(new File(DataManager.localbookbasepath + book.bookID + "/"));
	}

	private static void deleteFile(File file) {
		// Depth-first: children go before their folder, since File.delete fails on a non-empty
		// folder; a missing path lists null and is skipped.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	public static void initBookDownRunnable(ShelvesActivity activity) {
		// Any previous thread is released first, so only one scanner runs at a time.
		releaseBookDownRunnable();
		mDownRunnable = new BookDownRunnable(activity);
		new Thread(mDownRunnable).start();
	}

	public static void notifyBookDownRunnable(Context ctx) {
		if (mDownRunnable != null) {
			mDownRunnable.doNotify();
		}
	}

	public static void releaseBookDownRunnable() {
		if (mDownRunnable != null) {
			// release lets the thread return from wait; clearing the field makes later notices do
			// nothing until a new runnable starts.
			mDownRunnable.release();
			mDownRunnable = null;
		}
	}
}
