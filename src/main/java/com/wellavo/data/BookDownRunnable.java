/*
 * A single waiting thread hands queued books to the shelf one at a time: doNotify wakes it to look
 * for the first book with state 0, release ends it, and the static isDown flag stops a second
 * start from being sent while one download runs.
 */
package com.wellavo.data;

import android.util.Log;

import com.wellavo.shelves.ShelvesActivity;

import java.util.ArrayList;

/**
 * Waits for notices; when nothing is downloading, sends the first queued book (state 0) to the
 * shelf's downhandle.
 */
public class BookDownRunnable implements Runnable {
	public static volatile boolean isDown = false;
	private ShelvesActivity mActivity;
	/**
	 * Set by doNotify and cleared when taken, so notices sent while the thread is busy merge into
	 * one pass.
	 */
	private boolean mNotified = false;
	private boolean mReleased = false;

	public BookDownRunnable(ShelvesActivity activity) {
		mActivity = activity;
	}

	public synchronized void doNotify() {
		mNotified = true;
		notify();
	}

	public synchronized void release() {
		mReleased = true;
		notify();
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				while (!mNotified && !mReleased) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (mReleased) {
					return;
				}
				mNotified = false;
			}
			if (isDown) {
				// The notice is used up here, so another doNotify is needed before the next book
				// is picked.
				continue;
			}
			Book next = null;
			ArrayList<Book> list = ShelvesDataManager.getBookList(mActivity);
			synchronized (list) {
				for (Book book : list) {
					if (book.state == 0) {
						next = book;
						break;
					}
				}
			}
			if (next != null) {
				Log.d("wellavo", "book down runnable takes " + next.bookID);
				isDown = true;
				mActivity.downhandle.obtainMessage(ShelvesActivity.MSG_START_DOWN, next).sendToTarget();
			}
		}
	}
}
