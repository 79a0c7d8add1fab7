/*
 * Holds the store's server address, the request URL templates built from it, display format
 * strings and layout and paging defaults. The host is read from the system property when the class
 * loads, so the derived URLs stay fixed after that.
 */
package com.wellavo.bookcity.phenix;

public class Constants {

	/**
	 * The store's host, from the system property bookstore.host.
	 */
	private static String HOST = System.getProperty("bookstore.host", "203.0.113.10");
	public static String BASE_URL = "http://" + HOST + ":8080/bookstore/bookandroidphone/";
	public static String COMMENT_BASE_URL = "http://" + HOST + ":8080/home";
	public static String BOOK_DOWNLOAD_BASE_URL = "http://" + HOST + "/";

	public static String FLIP_ADVERTISE = BASE_URL + "getTopBar.wellavo";
	/**
	 * Templates for String.format with positional arguments: %1$d is the start offset and %2$d the
	 * page size.
	 */
	public static String BOOK_LIST_HOT = BASE_URL + "getHotReferenceListForFlip.wellavo?start=%1$d&pageSize=%2$d";
	/**
	 * Ends with an empty catalogID parameter, so the ID is appended after formatting;
	 * BOOK_COMMENT_LIST does the same with objectID.
	 */
	public static String BOOK_LIST_RANK = BASE_URL + "getBookListByCatalogID.wellavo?start=%1$d&pageSize=%2$d&catalogID=";
	public static String CATEGORY_LIST = BASE_URL + "getCatagoryList.wellavo";
	public static String BOOK_LIST_WITH_CATEGORY = BASE_URL + "getBookListByCatagoryCodeForFlipPage.wellavo?categoryCode=%1$s&start=%2$d&pageSize=%3$d";
	public static String BOOK_DETAIL = BASE_URL + "getBookByID.wellavo?bookID=%1$s";
	public static String BOOK_RELATION_LIST = BASE_URL + "getRefList.wellavo?bookID=%1$s";
	public static String BOOK_SEARCH_LIST = BASE_URL + "search.wellavo?key=%1$s&start=%2$d&pageSize=%3$d";
	public static String GET_SEARCH_KEY_WORDS = BASE_URL + "getHotKeywordList.wellavo";
	public static String BOOK_COMMENT_LIST = COMMENT_BASE_URL + "/getCommentsByObjectID.wellavo?start=%1$d&pageSize=%2$d&objectID=";
	/**
	 * Ends with "?" so the comment's query parameters are appended directly.
	 */
	public static String BOOK_COMMENT_ADD = COMMENT_BASE_URL + "/comments/addComment.wellavo?";
	
	public static int welcomedelayTime = 100;
	/**
	 * Display strings with HTML markup, formatted with a count or search key before being shown.
	 */
	public static String BOOK_DETAIL_COMMENT_INFOR = "评论：%1$s条&nbsp;&nbsp;&nbsp;&nbsp;";
	public static String BOOK_SEARCH_RESULT_INFOR = "关于“<font color='red'>%1s</font>”的搜索记录(<font color='red'>%2d</font>条)";
	public static String BOOK_SEARCHING_INFOR = "正在查找“<font color='red'>%1s</font>”...";

	public static int leftPadding = 30;
	public static int bookViewVerPadding = 15;
	public static int bookViewHorPadding = 10;


	/**
	 * Default paging values for list requests: five items per page starting at offset 0.
	 */
	public static int page_size = 5; //页面数据条数
	public static int page_start = 0; //页面数据起始位置

	public static final String server_url = "https://msp.alipay.com/x.htm";
}
