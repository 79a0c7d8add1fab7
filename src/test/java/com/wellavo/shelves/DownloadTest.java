/*
 * Runs downloads against a local bookstore server that lives for the whole class. A download goes
 * shelves, then store, then the detail button, then back to the shelves. Each AsyncTask it starts
 * is held in a PausedExecutorService, so the test can pause, delete or let it run at a chosen
 * moment. Results are checked on three sides: the shelf icon and state, the file on disk against
 * the served bytes, and the saved rows after initBookList reloads them. Book state values in use
 * here are -2 paused, 0 downloading and 1 finished.
 */
package com.wellavo.shelves;

import static com.wellavo.bookcity.phenix.BookStoreTest.all;
import static com.wellavo.bookcity.phenix.BookStoreTest.find;
import static com.wellavo.bookcity.phenix.BookStoreTest.openRow;
import static com.wellavo.bookcity.phenix.BookStoreTest.root;
import static com.wellavo.bookcity.phenix.BookStoreTest.tap;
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
import com.wellavo.bookcity.view.component.BookDetailSummaryView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Downloads and try-reads against the bookstore stand-in; a deleted, a failed and a resumed download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class DownloadTest {
	static BookstoreServer server;

	@BeforeClass
	public static void startServer() {
		// One server for every test in the class; a test that stops it has to start it again
		// before it ends.
		server = BookstoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Holds each download task until the test runs it. */
	private final PausedExecutorService downloads = new PausedExecutorService();

	@Before
	public void setUp() {
		// Loads the saved list before the deletes, so each of the four ids is removed from both
		// the list and the disk whatever an earlier test left behind.
		ShelvesDataManager.initBookList(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "1001.epub", "1001T.epub", "1002.pdf", "1003.zip" }) {
			Book old = new Book();
			// The id is the file name up to its first dot, so "1001T.epub" gives "1001T".
			old.bookID = name.substring(0, name.indexOf('.'));
			old.downUrl = name;
			ShelvesDataManager.deleteBook(RuntimeEnvironment.getApplication(), old);
		}
	}

	@After
	public void tearDown() {
		// Releases the static download runnable, so no download from this test carries into the
		// next.
		ShelvesDataManager.releaseBookDownRunnable();
	}

	/**
	 * Polls ok every 10 ms and fails after 10 s. When idle is true it runs the main looper between
	 * polls, so posted UI work such as toasts and icon changes can happen.
	 */
	static void waitFor(boolean idle, BooleanSupplier ok) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !ok.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (idle)
				shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static byte[] served(String name) throws Exception {
		// The expected content of a downloaded book, read from the same folder the server answers
		// from.
		return Files.readAllBytes(Paths.get("stubs/data/files/books", name));
	}

	/**
	 * As a user does it: the shelves' Store button, a hot-list row, the detail's button; the store
	 * closes and the shelves, resumed, show the book downloading. Its task, and every task after
	 * the tap, waits in downloads.
	 */
	Book download(ActivityController<ShelvesActivity> shelves, int row, String button, String id) throws Exception {
		ShelvesActivity a = shelves.get();
		// With a null executor the store's own AsyncTasks run normally, so its lists can load
		// while the test waits.
		ShadowPausedAsyncTask.overrideExecutor(null); // the store loads on its own threads
		tap(a.findViewById(10000002));
		// The store is built from the intent the shelves just started, so it opens as the shelves
		// asked.
		ActivityController<BookCityActivity> store = Robolectric.buildActivity(BookCityActivity.class, shadowOf(a).getNextStartedActivity());
		shelves.pause().stop();
		store.setup();
		openRow(store.get(), row);
		waitFor(true, () -> all(root(store.get()), BookDetailSummaryView.class, null).size() == 1);
		// From here on every AsyncTask, the download included, queues in downloads and does not
		// run.
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		tap(find(all(root(store.get()), BookDetailSummaryView.class, null).get(0), button));
		Intent back = shadowOf(store.get()).getNextStartedActivity();
		assertEquals(ShelvesActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(store.get().isFinishing());
		// The order follows a real switch back: the store pauses, the shelves get the returning
		// intent and resume, and only then does the store stop and get destroyed.
		store.pause();
		shelves.newIntent(back).restart().resume();
		store.stop().destroy();
		// A book's mOrder is also the id of its view on the shelves.
		Book book = ShelvesDataManager.getBookByID(a, id);
		// The download is queued once the resumed shelves start it, and the pause icon shows it as
		// running.
		waitFor(true, downloads::hasQueuedTasks);
		assertEquals(R.drawable.shelf_b_pause, art(a.findViewById(book.mOrder).findViewById(ID_ACTION)));
		return book;
	}

	@Test
	public void freeBooksDownloadPauseContinueAndUnzip() throws Exception {
		ActivityController<ShelvesActivity> shelves = Robolectric.buildActivity(ShelvesActivity.class).setup();
		ShelvesActivity a = shelves.get();
		Book epub = download(shelves, 0, "下载", "1001");
		File file = new File(DataManager.localbookbasepath + "1001.epub");
		View view = a.findViewById(epub.mOrder);
		View action = view.findViewById(ID_ACTION);
		// Pausing while the task is still queued means that when it runs it leaves state -2 and
		// writes only part of the file.
		action.performClick();
		// runAll runs the queued task on this thread; waitFor then idles until the static isDown
		// flag drops.
		downloads.runAll();
		waitFor(true, () -> !BookDownRunnable.isDown);
		assertEquals(-2, epub.state);
		assertEquals(R.drawable.shelf_b_continue, art(action));
		assertTrue(file.length() < served("1001.epub").length);
		// Continue queues a new task, which runs the file to its end; progress then reads 1000,
		// the bar's full count.
		action.performClick();
		waitFor(true, downloads::hasQueuedTasks);
		downloads.runAll();
		waitFor(true, () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, epub.state);
		assertEquals(1000, ((ProgressBar) view.findViewById(ID_PROGRESS)).getProgress());
		assertArrayEquals(served("1001.epub"), Files.readAllBytes(file.toPath()));
		view.performClick();
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(EpubActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), read.getData());

		// Row 2 is the zip book; once it finishes, the folder named by its id holds book.xml and
		// the icon shows the unzip art.
		Book zip = download(shelves, 2, "下载", "1003");
		downloads.runAll();
		waitFor(true, () -> zip.state == 1 && !BookDownRunnable.isDown);
		assertEquals(R.drawable.unzip, art(a.findViewById(zip.mOrder).findViewById(ID_ACTION)));
		assertTrue(new File(DataManager.localbookbasepath + "1003/book.xml").exists());
		// Reloading from storage shows that the finished state was saved, not just held in memory.
		ShelvesDataManager.initBookList(a);
		assertEquals(1, ShelvesDataManager.getBookByID(a, "1001").state);
		assertEquals(1, ShelvesDataManager.getBookByID(a, "1003").state);
	}

	@Test
	public void deletingADownloadingBookStopsItAndLeavesNoFile() throws Exception {
		ActivityController<ShelvesActivity> shelves = Robolectric.buildActivity(ShelvesActivity.class).setup();
		ShelvesActivity a = shelves.get();
		Book pdf = download(shelves, 1, "下载", "1002");
		// The view with id 10000003 turns on edit mode, which shows the close icon the next line
		// taps and confirms.
		a.findViewById(10000003).performClick();
		click(a.findViewById(pdf.mOrder).findViewById(ID_CLOSE), DialogInterface.BUTTON_POSITIVE);
		// The download task runs only after the delete, so this checks that a deleted book's task
		// neither recreates the file nor the row.
		downloads.runAll();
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
		// Leaves a 100-byte partial file and a row in state 0, so the shelves start this download
		// as soon as they open.
		Files.write(file.toPath(), Arrays.copyOf(full, 100));
		Book pdf = book("1002", ".pdf", 0);
		// With the server down the download fails, and the test expects a failure to leave state
		// -2 and keep the partial file at 100 bytes.
		server.stop();
		ShelvesActivity a;
		try {
			a = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
			waitFor(true, () -> pdf.state == -2 && !BookDownRunnable.isDown);
		} finally {
			// Started again in finally so that later tests and stopServer still find a running
			// server.
			server = BookstoreServer.start();
		}
		ShelvesDataManager.initBookList(a);
		Book saved = ShelvesDataManager.getBookByID(a, "1002");
		assertEquals(-2, saved.state);
		// The activity still shows the list it loaded before the reload, so it is refreshed to
		// draw the reloaded book's view.
		a.refreshShelves();
		View action = a.findViewById(saved.mOrder).findViewById(ID_ACTION);
		assertEquals(R.drawable.shelf_b_continue, art(action));
		assertEquals(100, file.length());
		action.performClick();
		// No executor override here, so the resumed download runs on its own thread and is waited
		// for.
		waitFor(true, () -> saved.state == 1 && "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(full, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void tryReadDownloadsThePreviewAsItsOwnShelfEntry() throws Exception {
		ActivityController<ShelvesActivity> shelves = Robolectric.buildActivity(ShelvesActivity.class).setup();
		// The try-read button makes its own entry with id 1001T and its own file, and adds no
		// entry for 1001.
		Book trial = download(shelves, 0, "试读", "1001T");
		assertNull(ShelvesDataManager.getBookByID(shelves.get(), "1001"));
		downloads.runAll();
		waitFor(true, () -> trial.state == 1 && !BookDownRunnable.isDown);
		assertArrayEquals(served("1001T.epub"), Files.readAllBytes(Paths.get(DataManager.localbookbasepath + "1001T.epub")));
	}
}
