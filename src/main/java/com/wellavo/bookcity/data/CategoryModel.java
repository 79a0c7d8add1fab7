/*
 * Serializable category node with name, codes, parent and child categories, plus paging start and
 * size and a visibility flag.
 */
package com.wellavo.bookcity.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable
{
	public String		mName;
	public String		mParentCat;
	public String		mCatCode;
	public String		mCatID;
	public ArrayList<CategoryModel>		childList;
	public int          mStart;
	public int          mSize;
	public boolean      isShow;
	private static final long	serialVersionUID	= 1L;
	/**
	 * Starts with an empty, non-null child list, paging from 0 in pages of 10, and hidden.
	 */
	public CategoryModel()
	{
	    childList = new ArrayList<CategoryModel>();
	    mStart = 0;
	    mSize = 10;
	    isShow = false;
	}
}
