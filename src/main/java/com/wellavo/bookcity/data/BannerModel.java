/*
 * Serializable banner record: local image path and URL, ad and book ids, image type; the
 * two-argument constructor sets only path and URL.
 */
package com.wellavo.bookcity.data;

import java.io.Serializable;

public class BannerModel implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public String	mImgPath;
	public String	mImgUrl;
	public String   mAdID;
	public String   mBookID;
	public int     mImgType;
	public BannerModel(String path,String url)
	{
	    mImgPath = path;
	    mImgUrl = url;
	}
	public BannerModel()
	{
	    
	}
}
