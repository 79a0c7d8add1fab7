package com.wellavo.bookcity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import bookstore.BookstoreServer;

import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.common.BitmapCache;
import com.wellavo.common.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's data layer against the bookstore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private BookstoreServer mServer;

	@Before
	public void setUp() {
		mServer = BookstoreServer.start();
		DataManager.clearData();
		Constants.page_start = 0;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void bookListsParseWithPagingAndCovers() throws Exception {
		ArrayList<Object> first = DataManager.getBookList(Constants.BOOK_LIST_HOT);
		assertEquals(5, first.size());
		CityBookModel book = (CityBookModel) first.get(0);
		assertFalse(book.mBookName.isEmpty());
		assertTrue(new File(book.mCoverPath).length() > 0);

		ArrayList<Object> second = new ArrayList<Object>();
		ModelXMLHandler handler = new ModelXMLHandler(second, ModelXMLHandler.MODEL_CITYBOOK);
		String page = HttpManager.getUrlContent(String.format(Constants.BOOK_LIST_HOT, 5, 5), "utf-8");
		DataManager.decodeModel(new ByteArrayInputStream(page.getBytes("utf-8")), handler);
		assertEquals(2, second.size());
		assertEquals(7, handler.endIndex);
		assertEquals(7, handler.sum);
	}

	@Test
	public void categoriesAdsKeywordsAndDetail() {
		ArrayList<Object> cats = DataManager.getCategoryList();
		assertEquals(2, cats.size());
		CategoryModel literature = (CategoryModel) cats.get(0);
		assertEquals("文学", literature.mName);
		assertEquals(2, literature.childList.size());
		assertEquals("诗词", literature.childList.get(0).mName);

		ArrayList<Object> ads = DataManager.getADModelList();
		assertEquals(2, ads.size());
		assertEquals("1001", ((ADModel) ads.get(0)).mBookID);
		assertTrue(new File(((ADModel) ads.get(1)).mImgPath).exists());

		assertTrue(DataManager.getKeyWordList().contains("春江"));

		CityBookModel paid = DataManager.getBookDetail("1004");
		assertEquals(6.0, paid.mPrice, 0.001);
		assertTrue(paid.mBookUrl.endsWith("books/1004.epub"));
		CityBookModel withPreview = DataManager.getBookDetail("1001");
		assertEquals("1001T", withPreview.mTryBookID);
		assertTrue(new File(withPreview.mCoverPath).length() > 0);
	}

	@Test
	public void aSentCommentIsListedAndCounted() {
		CommentModel comment = new CommentModel();
		comment.mTitle = "读者";
		comment.mContent = "好书";
		comment.mGrade = 4.0;
		comment.mBookID = "1007";
		DataManager.doCommentAction(comment);

		ArrayList<CommentModel> comments = DataManager.getCommentList("1007");
		CommentModel last = comments.get(comments.size() - 1);
		assertEquals("好书", last.mContent);
		assertEquals("读者", last.mUserName);
		assertEquals(4.0, last.mGrade, 0.001);
		assertEquals(comments.size(), DataManager.getBookDetail("1007").mCommentSum);
	}

	@Test
	public void aFailedLoadGivesNullAndARepeatedSearchAsksOnce() {
		ArrayList<Object> found = DataManager.getSearchList("春江");
		assertTrue(found.size() > 0);
		mServer.stop();
		assertSame(found, DataManager.getSearchList("春江"));
		assertNull(DataManager.getSearchList("童话"));
		assertNull(DataManager.getBookList(Constants.BOOK_LIST_HOT));
		assertNull(DataManager.getCategoryList());
		assertNull(DataManager.getBookDetail("1001"));
		assertNull(DataManager.getCommentList("1001"));
		assertNull(DataManager.getKeyWordList());
		mServer = BookstoreServer.start();
	}

	@Test
	public void recyclingTheStoreKeepsTheShelf() throws Exception {
		ArrayList<Object> ads = DataManager.getADModelList();
		String path = ((ADModel) ads.get(0)).mImgPath;
		Bitmap shelf = BitmapCache.getBitmap("com.shelves.index.1", path);
		Bitmap store = BitmapCache.getSimpleBitmap("com.wellavo.forehead.0", path);
		BitmapCache.recyle("com.wellavo");
		assertTrue(store.isRecycled());
		assertFalse(shelf.isRecycled());
		assertSame(shelf, BitmapCache.getBitmap("com.shelves.index.1", null));
	}
}
