/*
 * Serializable record linking an ad image's path, URL and type to a book and top bar id.
 */
package com.wellavo.bookcity.data;

import java.io.Serializable;

public class ADModel implements Serializable
{
	public String	mBookID;
	public String	mImgPath;
	public String	mTopBarID;
	public String	mImgUrl;
	public int mImgType;
	private static final long	serialVersionUID	= 1L;
	public ADModel(String path,String bookid)
	{
		mImgPath =  path;
		mBookID  =  bookid;
	}
	public ADModel()
	{
	}
}
