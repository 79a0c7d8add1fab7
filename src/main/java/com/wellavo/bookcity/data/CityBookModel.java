/*
 * Serializable book record filled by the XML handlers and DataManager: ids, names, URLs and local
 * paths for the book, its cover and its preview, plus price, rating, comment count and comments,
 * and a bought flag.
 */
package com.wellavo.bookcity.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CityBookModel implements Serializable {
    public double           mLevel;
    public String           mCategory;
    public ArrayList<CommentModel>    mCommentList = new ArrayList<CommentModel>();
    public int              mCommentSum;
    public double           mPrice;
    /**
     * String fields start as empty strings, so path building and getFileType(mCoverUrl) see ""
     * rather than null when a tag is missing.
     */
    public String           mBookID             = "";
    public String           mBookName           = "";
    public String           mCoverPath          = ""; 
    public String           mCoverUrl           = ""; 
    public String           mDescripation       = "";
    public String           mBookUrl            = "";
    public String           mBookLocalPath      = "";
    public String           mPublisherName      = "";
    public String           mAuthor             = "";

    public String           mTryBookID          = "";
    public String           mTryBookLocalPath   = "";
    public String           mTryBookUrl         = "";
    public String           mPublishDT          = "";
    public boolean          isBuyed             = false;

    private static final long serialVersionUID = 1L;

    public CityBookModel() {
        isBuyed = false;
    }
    public CityBookModel(String id,String name){
        mBookID = id;
        mBookName = name;
    }
}
