/*
 * Serializable comment record; doCommentAction sends its title, content, grade and book id, and
 * needs a non-null grade.
 */
package com.wellavo.bookcity.data;

import java.io.Serializable;

public class CommentModel implements Serializable
{
	public Double	mGrade;
	public String	mContent;
	public String	mTitle;
	public String	mID;
	public String	mUserName;
	public String	mDate;
	public String	mBookID;
	private static final long	serialVersionUID	= 1L;
}
