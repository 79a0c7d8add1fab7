package com.wellavo.shelves;

import static com.wellavo.shelves.ShelvesTest.ID_ACTION;
import static com.wellavo.shelves.ShelvesTest.ID_CLOSE;
import static com.wellavo.shelves.ShelvesTest.ID_PROGRESS;
import static com.wellavo.shelves.ShelvesTest.art;
import static com.wellavo.shelves.ShelvesTest.book;
import static com.wellavo.shelves.ShelvesTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import bookstore.BookstoreServer;

import com.wellavo.bookcity.BookCityActivity;
import com.wellavo.bookcity.data.DataManager;
import com.wellavo.data.Book;
import com.wellavo.data.BookDownRunnable;
import com.wellavo.data.ShelvesDataManager;
import com.wellavo.epub.EpubActivity;
import com.wellavo.shelvesphenix.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Job 12 against the bookstore stand-in; a deleted, a failed and a resumed download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class DownloadTest {
	static BookstoreServer server;

	@BeforeClass
	public static void startServer() {
		server = BookstoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		ShelvesDataManager.initBookList(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "1001.epub", "1002.pdf", "1003.zip" }) {
			Book old = new Book();
			old.bookID = name.substring(0, 4);
			old.downUrl = name;
			ShelvesDataManager.deleteBook(RuntimeEnvironment.getApplication(), old);
		}
	}

	@After
	public void tearDown() {
		ShelvesDataManager.releaseBookDownRunnable();
	}

	static void waitFor(boolean idle, BooleanSupplier ok) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !ok.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (idle)
				shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static byte[] served(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/data/files/books", name));
	}

	static ShelvesActivity shelves() {
		return Robolectric.buildActivity(ShelvesActivity.class).setup().get();
	}

	/** The store's 下载: the book is queued, the store closes and the shelf, back in front, shows it. */
	static Book download(ShelvesActivity a, String id) {
		BookCityActivity store = Robolectric.buildActivity(BookCityActivity.class).get();
		BookCityActivity.bookDownAction.doClickAction(store, DataManager.getBookDetail(id));
		assertEquals(ShelvesActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertTrue(store.isFinishing());
		a.refreshShelves();
		return ShelvesDataManager.getBookByID(a, id);
	}

	@Test
	public void freeBooksDownloadPauseContinueAndUnzip() throws Exception {
		ShelvesActivity a = shelves();
		Book epub = download(a, "1001");
		File file = new File(DataManager.localbookbasepath + "1001.epub");
		View view = a.findViewById(epub.mOrder);
		View action = view.findViewById(ID_ACTION);
		assertEquals(R.drawable.shelf_b_pause, art(action));
		action.performClick();
		waitFor(true, () -> !BookDownRunnable.isDown);
		assertEquals(-2, epub.state);
		assertEquals(R.drawable.shelf_b_continue, art(action));
		assertTrue(file.length() < served("1001.epub").length);
		action.performClick();
		waitFor(true, () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, epub.state);
		assertEquals(1000, ((ProgressBar) view.findViewById(ID_PROGRESS)).getProgress());
		assertArrayEquals(served("1001.epub"), Files.readAllBytes(file.toPath()));
		view.performClick();
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(EpubActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), read.getData());

		Book zip = download(a, "1003");
		waitFor(true, () -> zip.state == 1 && !BookDownRunnable.isDown);
		assertEquals(R.drawable.unzip, art(a.findViewById(zip.mOrder).findViewById(ID_ACTION)));
		assertTrue(new File(DataManager.localbookbasepath + "1003/book.xml").exists());
		ShelvesDataManager.initBookList(a);
		assertEquals(1, ShelvesDataManager.getBookByID(a, "1001").state);
		assertEquals(1, ShelvesDataManager.getBookByID(a, "1003").state);
	}

	@Test
	public void deletingADownloadingBookStopsItAndLeavesNoFile() throws Exception {
		ShelvesActivity a = shelves();
		Book pdf = download(a, "1002");
		waitFor(false, () -> BookDownRunnable.isDown);
		a.findViewById(10000003).performClick();
		click(a.findViewById(pdf.mOrder).findViewById(ID_CLOSE), DialogInterface.BUTTON_POSITIVE);
		waitFor(true, () -> !BookDownRunnable.isDown);
		assertNull(a.findViewById(pdf.mOrder));
		assertFalse(new File(DataManager.localbookbasepath + "1002.pdf").exists());
		ShelvesDataManager.initBookList(a);
		assertNull(ShelvesDataManager.getBookByID(a, "1002"));
	}

	@Test
	public void aFailedDownloadIsPausedAndResumesOnContinue() throws Exception {
		byte[] full = served("1002.pdf");
		File file = new File(DataManager.localbookbasepath + "1002.pdf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.copyOf(full, 100));
		Book pdf = book("1002", ".pdf", 0);
		server.stop();
		ShelvesActivity a;
		try {
			a = shelves();
			waitFor(true, () -> pdf.state == -2 && !BookDownRunnable.isDown);
		} finally {
			server = BookstoreServer.start();
		}
		ShelvesDataManager.initBookList(a);
		Book saved = ShelvesDataManager.getBookByID(a, "1002");
		assertEquals(-2, saved.state);
		a.refreshShelves();
		View action = a.findViewById(saved.mOrder).findViewById(ID_ACTION);
		assertEquals(R.drawable.shelf_b_continue, art(action));
		assertEquals(100, file.length());
		action.performClick();
		waitFor(true, () -> saved.state == 1 && "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(full, Files.readAllBytes(file.toPath()));
	}
}
