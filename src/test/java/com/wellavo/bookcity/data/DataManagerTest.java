/*
 * Robolectric tests of DataManager against a local BookstoreServer. Every loader gives null while
 * the server is down, a truncated category reply is not kept, so the next good reply is parsed
 * afresh, and recycling the store's bitmaps leaves the shelf's. Each test starts the server, calls
 * DataManager.clearData and resets Constants.page_start.
 */
package com.wellavo.bookcity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import bookstore.BookstoreServer;

import com.sun.net.httpserver.HttpServer;

import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.common.BitmapCache;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's data layer against the bookstore stand-in: failed loads and the bitmap cache.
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
	public void aFailedLoadGivesNull() {
		// Stopping first makes every request fail; the server is started again so tearDown has one
		// to stop.
		mServer.stop();
		assertNull(DataManager.getBookList(Constants.BOOK_LIST_HOT));
		assertNull(DataManager.getCategoryList());
		assertNull(DataManager.getBookDetail("1001"));
		assertNull(DataManager.getCommentList("1001"));
		assertNull(DataManager.getKeyWordList());
		mServer = BookstoreServer.start();
	}

	@Test
	public void aCategoryAnswerCutShortIsNotKept() throws Exception {
		mServer.stop();
		// Listens on the bookstore.host address at port 8080 and answers 200 with a category list
		// cut off mid-element.
		HttpServer cut = HttpServer.create(new InetSocketAddress(System.getProperty("bookstore.host"), 8080), 0);
		cut.createContext("/", ex -> {
			byte[] body = "<CATAGORYLIST><CATAGORY><CATAGORYID>1".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		cut.start();
		try {
			assertNull(DataManager.getCategoryList());
		} finally {
			cut.stop(0);
		}
		mServer = BookstoreServer.start();
		// Two categories after the restart show the failed reply was not cached.
		assertEquals(2, DataManager.getCategoryList().size());
	}

	@Test
	public void recyclingTheStoreKeepsTheShelf() throws Exception {
		ArrayList<Object> ads = DataManager.getADModelList();
		String path = ((ADModel) ads.get(0)).mImgPath;
		// Both keys share one decoded file, but only the com.wellavo key falls under the recycled
		// prefix.
		Bitmap shelf = BitmapCache.getBitmap("com.shelves.index.1", path);
		Bitmap store = BitmapCache.getSimpleBitmap("com.wellavo.forehead.0", path);
		BitmapCache.recycle("com.wellavo");
		assertTrue(store.isRecycled());
		assertFalse(shelf.isRecycled());
		// A null path still returns the kept bitmap, because the key is looked up before the path
		// is checked.
		assertSame(shelf, BitmapCache.getBitmap("com.shelves.index.1", null));
	}
}
