/*
 * Static gateway between the views and the book server. Each fetch method requests an XML answer
 * from a Constants URL, decodes it with a SAX handler through decodeModel, and returns the filled
 * list or model. An empty answer gives null. Most fetch methods also give null when an exception
 * reaches them, while a parse error caught inside decodeModel leaves a partly filled result.
 * Categories and the last search are cached in static fields until clearData, and the user is kept
 * until logOut; clearCityCache stops view tasks and frees bitmaps.
 */
package com.wellavo.bookcity.data;

import android.os.Environment;
import android.util.Log;

import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.bookcity.view.ADView;
import com.wellavo.bookcity.view.component.ListBookView;
import com.wellavo.common.Base64;
import com.wellavo.common.BitmapCache;
import com.wellavo.common.HttpManager;
import com.wellavo.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataManager {
    /**
     * Holds the cache key built in getSearchList, the encoded text plus the page start, not the
     * raw search text; null means nothing is cached.
     */
    private static String      lastSearchText = null;
    /**
     * Holds the result for lastSearchText; it is returned again when the same text is searched
     * from the same page start.
     */
    static ArrayList<Object>   searchResult;
    /**
     * Filled by getCategoryList only after a full parse; null means the next call fetches.
     */
    private static ArrayList<Object> categoryList = null;
    /**
     * Returned by getUser and set to null by logOut.
     */
    private static User user;
    /**
     * Base folder on external storage for downloaded books, built once when the class loads.
     */
    public static String       localbookbasepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/moueecitiy/book/";
    
    /**
     * Makes the next getCategoryList and getSearchList calls fetch again; the user and the view
     * bitmaps are left as they are.
     */
    public static void clearData() {
        categoryList = null;
        lastSearchText = null;
        searchResult = null;
    }
    /**
     * 获取搜索的信息列表
     */
    public static ArrayList<String> getKeyWordList() {
        String content;
        ArrayList<String> resultList = new ArrayList<String>();
        content = HttpManager.getUrlContent(Constants.GET_SEARCH_KEY_WORDS, "utf-8");
        if (StringUtils.isEmpty(content)) {
            resultList = null;
        } else {
            // decodeModel catches parse errors itself, so the catch below sees only errors raised
            // before parsing, and a failed parse returns the words read so far.
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                decodeModel(is, new KeyWordsXMLHandler(resultList));
            } catch (Exception e) {
                resultList = null;
            }
        }
        return resultList;
    }

    /**
     * 获取图书列表
     */
    public static ArrayList<Object> getBookList(String url) {
        ArrayList<Object> bookList = new ArrayList<Object>();
        // url is a format string whose next two arguments are the page start and size; with
        // page_start 0 and page_size 20 those two numbers fill its slots in that order.
        String content = HttpManager.getUrlContent(String.format(url, Constants.page_start, Constants.page_size), "utf-8");
        if (StringUtils.isEmpty(content))
            bookList = null;
        else {
            try {
                // Only the encoding error is caught here; a failed parse inside decodeModel still
                // returns the list with the books read so far, which may be empty.
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                decodeModel(is, new ModelXMLHandler(bookList, ModelXMLHandler.MODEL_CITYBOOK));
            } catch (UnsupportedEncodingException e) {

            }
        } 
        return bookList;
    }

    public static boolean doCommentAction(CommentModel comment){
        HashMap<String, String> param = new HashMap<String, String>();
        String path = Constants.BOOK_COMMENT_ADD;
        param.put("userName", comment.mTitle);
        param.put("commentDesc", comment.mContent);
        // The grade is truncated, e.g. 4.7 is sent as "4". The method returns true when the server
        // answered the post.
        param.put("commentLevel", Integer.toString(comment.mGrade.intValue()));
        param.put("objectID", comment.mBookID);
        return HttpManager.postDataToUrl(path, param) != null;
    }
    
    public static void logOut(){
        user = null;
    }
    public static ArrayList<CommentModel> getCommentList(String bookID) {
        // The id is appended to the format string before formatting, which then fills the page
        // start and a size of 1000, asking for up to 1000 comments in one request.
        String url = Constants.BOOK_COMMENT_LIST + bookID;
        String content = HttpManager.getUrlContent(String.format(url, Constants.page_start, 1000), "utf-8");
        ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();
        if (StringUtils.isEmpty(content))
            commentList = null;
        else {
            CommentXMLHandler handler = new CommentXMLHandler(commentList);
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                // As in the other fetch methods, a parse error is handled inside decodeModel and
                // leaves the comments read so far.
                decodeModel(is, handler);
            } catch (Exception e) {
                commentList = null;
            }
        }
        return commentList;
    }
    
    public static ArrayList<Object> getCatBookList(CategoryModel cat) {
        ArrayList<Object> bookList = new ArrayList<Object>();
        // The format receives the category code, then the page start and size; for example code
        // "A1", start 0 and size 10 fill its three slots in that order.
        String content = HttpManager.getUrlContent(String.format(Constants.BOOK_LIST_WITH_CATEGORY, cat.mCatCode, Constants.page_start, Constants.page_size), "utf-8");
        if (StringUtils.isEmpty(content))
            bookList = null;
        else {
            ModelXMLHandler handler = new ModelXMLHandler(bookList, ModelXMLHandler.MODEL_CITYBOOK);
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                decodeModel(is, handler);
            } catch (Exception e) {
                bookList = null;
            }
        }
        return bookList;
    }
    
    /**
     * 获取广告的信息列表
     */
    public static ArrayList<Object> getADModelList() {
        String content;
        ArrayList<Object> adModelList = new ArrayList<Object>();
        content = HttpManager.getUrlContent(Constants.FLIP_ADVERTISE, "utf-8");
        if (StringUtils.isEmpty(content))
            adModelList = null;
        else {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                // The handler in MODEL_AD mode turns the advertisement feed into list entries.
                decodeModel(is, new ModelXMLHandler(adModelList, ModelXMLHandler.MODEL_AD));
            } catch (Exception e) {
                adModelList = null;
            }
        }
        return adModelList;
    }

    /**
     * 获取所有分类的信息列表
     */
    public static ArrayList<Object> getCategoryList() {
        ArrayList<Object> list = null;
        String content;
        // The first call that parses a whole answer fills the static cache; later calls return it
        // without a network request.
        if (categoryList != null)
            list = categoryList;
        else {
            ArrayList<Object> fetched = new ArrayList<Object>();
            content = HttpManager.getUrlContent(Constants.CATEGORY_LIST, "utf-8");
            if (StringUtils.isEmpty(content))
                list = null;
            else {
                try {
                    ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                    // Only here is decodeModel's result checked: a failed parse returns null and
                    // leaves the cache null, so the next call tries again instead of caching a
                    // partial list.
                    if (!decodeModel(is, new ModelXMLHandler(fetched, ModelXMLHandler.MODEL_CATEGORY)))
                        return list;
                } catch (Exception e) {
                    return list;
                }
                // The cache is set only after a full parse, and every later caller gets this same
                // list object.
                list = categoryList = fetched;
            }
        }
        return list;
    }

    /**
     * 解析XML
     * 
     * @param xmlStream
     * @return true when the whole document was parsed
     */
    public static boolean decodeModel(InputStream xmlStream, ContentHandler handler) {
        SAXParserFactory saxfac = null;
        SAXParser saxparser = null;
        XMLReader xmlreader = null;
        // A null stream returns false without parsing; otherwise the finally block closes the
        // stream whether the parse succeeds or fails.
        if (xmlStream != null) {
            try {
                saxfac = SAXParserFactory.newInstance();
                // Namespace awareness makes the parser fill localName, which the handlers read to
                // tell tags apart.
                saxfac.setNamespaceAware(true);
                saxparser = saxfac.newSAXParser();
                xmlreader = saxparser.getXMLReader();
                try {
                    // Switching off external general and parameter entities stops the parser from
                    // loading outside resources that the document references.
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // parser does not support these features; parse anyway
                }
                xmlreader.setContentHandler(handler);
                xmlreader.parse(new InputSource(xmlStream));
                // Reached only when parse returns without an exception; any exception thrown by a
                // handler, such as NumberFormatException, goes to the catch and gives false.
                return true;
            } catch (Exception ex) {
                Log.e("wellavo", ex.getMessage(), ex);
            } finally {
                try {
                    xmlStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 获取文件类型
     * 
     * @param url
     */
    public static String getFileType(String url) {
        String type;
        if (StringUtils.isEmpty(url)) {
            type = "";
        } else {
            // Returns the text from the last dot to the end, dot included: "covers/12.jpg" gives
            // ".jpg", and a URL with no dot, null or empty gives "".
            int start = url.lastIndexOf(".");
            type = start < 0 ? "" : url.substring(start, url.length());
        }
        return type;
    }

    /**
     * 获取相关图书
     * 
     * @param bookID
     */
    public static ArrayList<Object> getRelationList(String bookID) {
        String content;
        ArrayList<Object> result = new ArrayList<Object>();
        // The book id fills the single format slot of the relation URL.
        content = HttpManager.getUrlContent(String.format(Constants.BOOK_RELATION_LIST, bookID), "utf-8");
        if (StringUtils.isEmpty(content))
            result = null;
        else {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                decodeModel(is, new ModelXMLHandler(result, ModelXMLHandler.MODEL_CITYBOOK));
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }
    
    public static User getUser(){
        return user;
    }
    

    /**
     * 搜索出书籍
     * 
     * @param text
     */
    public static ArrayList<Object> getSearchList(String text) {
        Log.d("wellavo","get search list ing");
        if (text == null)
            text = "";
        try {
            // The text is Base64-encoded from its UTF-8 bytes, and that encoded form goes into
            // both the cache key and the request URL.
            String searchText = new String(Base64.encode(text.getBytes("UTF-8")));
            // The Base64 form of the text with the page start is the cache key, so repeating a
            // search of the same page makes no request.
            String key = searchText + "&start=" + Constants.page_start;
            if (!key.equals(lastSearchText)) {
                String urlPath = String.format(Constants.BOOK_SEARCH_LIST, searchText, Constants.page_start, Constants.page_size);
                searchResult = getBookList(urlPath);
                // Updated only after the fetch returns, so a thrown exception leaves the earlier
                // key and result in place; a failed fetch (null) is not kept.
                lastSearchText = searchResult == null ? null : key;
            }
        } catch (Exception e) {

        }
        // Returns the cached result when the key matched; after an exception it returns whatever
        // searchResult held before.
        return searchResult;
    }

    /**
     * 获取书籍详情
     * @param id
     */
    public static CityBookModel getBookDetail(String id){
        // Builds a model that holds only the id and fills it through the overload below.
        CityBookModel book = new CityBookModel();
        book.mBookID = id;
        return getBookDetail(book);
    }
    public static CityBookModel getBookDetail(CityBookModel book) {
        String content;
        // The book id fills the format slot of the detail URL.
        content = HttpManager.getUrlContent(String.format(Constants.BOOK_DETAIL, book.mBookID), "utf-8");
        if (StringUtils.isEmpty(content))
            book = null;
        else {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));
                // The given model is filled in place and returned as the same object, or null for
                // an empty answer or an error before parsing; a failed parse returns the book with
                // the fields read so far.
                decodeModel(is, new BookModelXMLHandler(book));
            } catch (Exception e) {
                book = null;
            }
        }
        return book;
    }
    /**
     * Stops the view tasks before the "com.wellavo" bitmaps are released.
     */
    private static void cancelAllTask(){
        ADView.cancelTask();
        ListBookView.cancelTask();
        ADView.isRunning = false;
        BitmapCache.recycle("com.wellavo");
        // System.gc only asks the runtime to collect; it does not wait for a collection or
        // guarantee one.
        System.gc();
    }
    /**
     * Only stops view tasks and frees bitmaps; the category and search caches stay until
     * clearData.
     */
    public static void clearCityCache() {
        cancelAllTask();
    }
}
