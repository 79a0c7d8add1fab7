/*
 * Holds a decoded book: its info, set by BookDecoder, and its components in document order.
 * getComponents returns the live list, which the decoder appends to directly.
 */
package com.wellavo.android.model.entity;

import java.util.ArrayList;

public class BookEntity {
	private BookInfoEntity mBookInfo;
	private ArrayList<ComponentEntity> mComponents = new ArrayList<ComponentEntity>();

	public BookInfoEntity getBookInfo() {
		return mBookInfo;
	}

	public void setBookInfo(BookInfoEntity bookInfo) {
		mBookInfo = bookInfo;
	}

	public ArrayList<ComponentEntity> getComponents() {
		return mComponents;
	}
}
