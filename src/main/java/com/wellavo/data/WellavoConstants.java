package com.wellavo.data;

/**
 * 此类声明常量
 */
public class WellavoConstants {

	/**
	 * 对于Log，tag的常量
	 */
	public static String C_Str_Log_TagName = "bookapp";
	
	/**
	 * 对于数据库，名字常量
	 */
	public static String C_Str_DataBaseName = "database";
	
	/**
	 * 对于首选项，名字常量
	 */
	public static String C_Str_SharedPreferencesName = "sharedpreferences";
	
	/**
	 *  最后打开的书籍下次顺序
	 */
	public static String C_Str_LastBook_Order_key = "lastbookorder";
	
	/**
	 *  最后打开的书籍的下载地址
	 */
	public static String C_Str_LastBook_Down_Url_Key = "lastbookurl";
	
	/**
	 *  取书籍列表的网址_本地
	 */
	public static String C_Str_GetBookList_Url_Localhost = "http://192.168.1.46:8080/bookstore/book/bookList.action?bookShelfID=1";
	
	/**
	 * 取书籍列表的网址
	 */
	public static String C_Str_GetBookList_Url = "http://bookstore.example/bookstore/book/bookList.action?bookShelfID=1";
	
	/**
	 * 有关详细内容的意图之钥匙  城市馆
	 */
	public static String C_Str_Intent_CityBook_Key = "citybook";
	
}
