/*
 * Mutable record of one shelf book, shared between the UI thread and the download thread.
 */
package com.wellavo.data;

/**
 * 书架上的一本书。state: 0 排队或下载中, 1 下载完成, -1 已取消, -2 已暂停。
 */
public class Book {
	public String bookID;
	public String mName;
	public String mIcon;
	public String downUrl;
	/**
	 * Read by the download thread while the shelf changes it, so it is volatile.
	 */
	public volatile int state;
	/**
	 * The book view's id, from the table's row id.
	 */
	public int mOrder;
	/**
	 * Fraction from 0 to 1, set while downloading.
	 */
	public double mCurrentRate;
}
