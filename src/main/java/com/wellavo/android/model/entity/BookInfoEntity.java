/*
 * Holds the book's name, which WellavoActivity uses as the screen title.
 */
package com.wellavo.android.model.entity;

public class BookInfoEntity {
	private String mName;

	public BookInfoEntity(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
