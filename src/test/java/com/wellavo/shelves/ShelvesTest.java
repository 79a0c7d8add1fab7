/*
 * Checks the shelves screen and the helpers around it: the welcome screen and its update download,
 * book ids used as view ids, shelf layout, edit and delete, opening readers, the leave dialog and
 * the pull-down. Books are put straight into storage with book() and then read back by
 * ShelvesActivity. State -2 shows a continue icon and progress, 0 a pause icon, 1 a finished book,
 * and -1 is left off the shelves. Dialogs are driven through Robolectric's latest alert dialog,
 * and the main looper is idled so posted work runs.
 */
package com.wellavo.shelves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bookstore.BookstoreServer;

import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.data.Book;
import com.wellavo.data.ShelvesDataManager;
import com.wellavo.data.Version;
import com.wellavo.data.WellavoConstants;
import com.wellavo.epub.EpubActivity;
import com.wellavo.interbook.InterBookActivity;
import com.wellavo.pdf.PdfActivity;
import com.wellavo.shelvesphenix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;

/** Welcome, the shelves at 768 px, edit and delete, leaving, pull-down, reading; book ids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class ShelvesTest {
	/**
	 * View ids of the action icon, close icon and progress bar inside a book's view; they are
	 * looked up under the view whose id is the book's mOrder.
	 */
	static final int ID_ACTION = 10000005, ID_CLOSE = 10000006, ID_PROGRESS = 10000007;

	@Before
	public void setUp() {
		ShelvesDataManager.initBookList(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		ShelvesDataManager.releaseBookDownRunnable();
	}

	/**
	 * The download URL is the bookstore base, "books/", the id and the type, so the type decides
	 * the reader and the local file name.
	 */
	static Book book(String id, String type, int state) {
		Book b = new Book();
		b.bookID = id;
		b.mName = "书" + id;
		b.downUrl = Constants.BOOK_DOWNLOAD_BASE_URL + "books/" + id + type;
		b.state = state;
		// createNewBook gives the book its mOrder, which the tests then use as its view id.
		ShelvesDataManager.createNewBook(RuntimeEnvironment.getApplication(), b);
		return b;
	}

	static int art(View v) {
		// The drawable resource the view's background was made from, which is how icon state is
		// checked.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null view means the dialog is already on screen, as after onBackPressed.
	 */
	static AlertDialog click(View v, int button) {
		if (v != null)
			v.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		// Runs what the button posted, so the test sees its effect at once.
		idle();
		return d;
	}

	@Test
	public void welcomeLoadsTheTableThenATapOpensTheShelves() throws Exception {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(R.drawable.welcome_ver, art(w.img));
		// The welcome image gets a click listener only after its setup work is done, so the
		// database is checked only after that.
		for (long end = System.currentTimeMillis() + 10000; !w.img.hasOnClickListeners(); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
			idle();
		}
		SQLiteDatabase db = w.openOrCreateDatabase(WellavoConstants.C_Str_DataBaseName, 0, null);
		// The book table has to exist once the welcome screen is ready.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='book'", null);
		assertTrue(c.moveToFirst());
		c.close();
		db.close();

		// an update download shows its progress dialog, then hands the file to the installer
		Version v = new Version();
		v.appUrl = Constants.BOOK_DOWNLOAD_BASE_URL + "books/1002.pdf";
		BookstoreServer server = BookstoreServer.start();
		Intent install;
		try {
			// MSG_STARTDOWN_ID with a Version starts the update download from appUrl; a served pdf
			// is used only for its size.
			w.handler.obtainMessage(WelcomeActivity.MSG_STARTDOWN_ID, v).sendToTarget();
			idle();
			assertSame(w.myDialog, ShadowDialog.getLatestDialog());
			// Polls until the installer intent appears, since the download runs off the main
			// thread.
			for (long end = System.currentTimeMillis() + 10000; (install = shadowOf(w).getNextStartedActivity()) == null; Thread.sleep(10)) {
				assertTrue(System.currentTimeMillis() < end);
				idle();
			}
		} finally {
			server.stop();
		}
		assertFalse(w.myDialog.isShowing());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer is exactly as long as the served file.
		assertEquals(new File("stubs/data/files/books/1002.pdf").length(), new File(install.getData().getPath()).length());
		w.img.performClick();
		idle();
		assertEquals(ShelvesActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void bookOrderIsUniqueAndSurvivesAReload() {
		HashSet<Integer> orders = new HashSet<Integer>();
		for (int i = 0; i < 4; i++) {
			Book b = book("20" + i, ".epub", 1);
			// mOrder has to be positive and outside 10000001 to 10000008, so a book's view id
			// never matches one of the fixed view ids the shelves use.
			assertTrue(b.mOrder > 0 && (b.mOrder < 10000001 || b.mOrder > 10000008));
			assertTrue(orders.add(b.mOrder));
		}
		Book gone = ShelvesDataManager.getBookByID(RuntimeEnvironment.getApplication(), "203");
		ShelvesDataManager.deleteBook(RuntimeEnvironment.getApplication(), gone);
		// orders still holds the deleted book's mOrder, so adding 204 succeeds only if it gets a
		// new value and does not reuse 203's.
		assertTrue(orders.add(book("204", ".pdf", 0).mOrder));
		ShelvesDataManager.initBookList(RuntimeEnvironment.getApplication());
		for (String id : new String[] { "200", "201", "202", "204" })
			assertTrue(orders.contains(ShelvesDataManager.getBookByID(RuntimeEnvironment.getApplication(), id).mOrder));
		assertNull(ShelvesDataManager.getBookByID(RuntimeEnvironment.getApplication(), "203"));
		// Only the four books left remain, each with the same mOrder after the reload.
		assertEquals(4, ShelvesDataManager.getBookList(RuntimeEnvironment.getApplication()).size());
	}

	@Test
	public void shelvesHoldThreeBooksAndPausedOnesShowProgressAndContinue() {
		for (int i = 0; i < 3; i++)
			book("30" + i, ".epub", 1);
		Book paused = book("303", ".pdf", -2);
		Book cancelled = book("304", ".epub", -1);
		ShelvesDataManager.initBookList(RuntimeEnvironment.getApplication());
		ShelvesActivity a = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		assertEquals(768, a.getResources().getDisplayMetrics().widthPixels);
		// The scroll view's content starts with the pull-down padding view, so children 1 and 2
		// are the first two shelf rows.
		ViewGroup shelves = (ViewGroup) ((ViewGroup) a.findViewById(10000004)).getChildAt(0);
		// Four books show, since the -1 book is left out: three fill the first row at 768 px and
		// one goes to the next.
		assertEquals(3, ((ViewGroup) shelves.getChildAt(1)).getChildCount());
		assertEquals(1, ((ViewGroup) shelves.getChildAt(2)).getChildCount());
		assertNull(a.findViewById(cancelled.mOrder));
		View done = a.findViewById(ShelvesDataManager.getBookByID(a, "300").mOrder);
		assertEquals(View.INVISIBLE, done.findViewById(ID_PROGRESS).getVisibility());
		View pv = a.findViewById(paused.mOrder);
		ImageView action = (ImageView) pv.findViewById(ID_ACTION);
		assertEquals(View.VISIBLE, pv.findViewById(ID_PROGRESS).getVisibility());
		assertEquals(R.drawable.shelf_b_continue, art(action));
		// A click toggles the paused book between state 0 with the pause icon and state -2 with
		// the continue icon.
		action.performClick();
		assertEquals(R.drawable.shelf_b_pause, art(action));
		assertEquals(0, ShelvesDataManager.getBookByID(a, "303").state);
		action.performClick();
		assertEquals(R.drawable.shelf_b_continue, art(action));
		assertEquals(-2, ShelvesDataManager.getBookByID(a, "303").state);
	}

	@Test
	public void editShowsCloseIconsAndDeleteAsksThenRemovesRowFilesAndView() throws Exception {
		book("400", ".epub", 1);
		Book zip = book("401", ".zip", 1);
		// A zip book has both the zip file and a folder named by its id, and delete has to remove
		// both.
		File file = new File(DataManager.localbookbasepath + "401.zip");
		File folder = new File(DataManager.localbookbasepath + "401");
		folder.mkdirs();
		assertTrue(file.createNewFile() && new File(folder, "book.xml").createNewFile());
		ShelvesActivity a = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		View edit = a.findViewById(10000003);
		View close = a.findViewById(zip.mOrder).findViewById(ID_CLOSE);
		assertEquals(View.GONE, close.getVisibility());
		edit.performClick();
		// Edit toggles its own art between done and edit, and the close icons follow it.
		assertEquals(R.drawable.done, art(edit));
		assertEquals(View.VISIBLE, close.getVisibility());
		edit.performClick();
		assertEquals(R.drawable.edit, art(edit));
		assertEquals(View.GONE, close.getVisibility());

		edit.performClick();
		// Cancel keeps the view and the file; only the positive button deletes.
		click(close, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(a.findViewById(zip.mOrder));
		assertTrue(file.exists());
		click(close, DialogInterface.BUTTON_POSITIVE);
		assertNull(a.findViewById(zip.mOrder));
		assertFalse(file.exists() || folder.exists());
		// After a reload, only the deleted book's row is gone.
		ShelvesDataManager.initBookList(a);
		assertNull(ShelvesDataManager.getBookByID(a, "401"));
		assertNotNull(ShelvesDataManager.getBookByID(a, "400"));
	}

	@Test
	public void finishedBooksOpenInTheirReaderAndBackReturns() {
		Book[] books = { book("501", ".epub", 1), book("502", ".pdf", 1), book("503", ".zip", 1) };
		Class<?>[] readers = { EpubActivity.class, PdfActivity.class, InterBookActivity.class };
		// A zip book opens its folder, named by the id, not the zip file.
		String[] files = { "501.epub", "502.pdf", "503" };
		ShelvesActivity a = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		Intent[] read = new Intent[3];
		for (int i = 0; i < 3; i++) {
			a.findViewById(books[i].mOrder).performClick();
			read[i] = shadowOf(a).getNextStartedActivity();
			assertEquals(readers[i].getName(), read[i].getComponent().getClassName());
			assertEquals(Uri.fromFile(new File(DataManager.localbookbasepath + files[i])), read[i].getData());
		}
		EpubActivity epub = Robolectric.buildActivity(EpubActivity.class, read[0]).setup().get();
		// Back from the epub reader only finishes it, while back from the pdf reader also starts
		// the shelves.
		epub.onBackPressed();
		assertTrue(epub.isFinishing());
		PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, read[1]).setup().get();
		pdf.onBackPressed();
		assertEquals(ShelvesActivity.class.getName(), shadowOf(pdf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pdf.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		ShelvesActivity a = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		a.onBackPressed();
		// The returned dialog is checked for the button label after its click.
		assertEquals("取消", click(null, DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertEquals("退出", click(null, DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pullDownMovesThePaddingAndReleaseSpringsBack() {
		ShelvesActivity a = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		View scroll = a.findViewById(10000004);
		View padding = ((ViewGroup) ((ViewGroup) scroll).getChildAt(0)).getChildAt(0);
		int rest = padding.getPaddingBottom();
		// At rest the padding view is pushed up by 306 px.
		assertEquals(-306, rest);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		int[] ys = { 100, 120, 150, 200 };
		for (int i = 0; i < 4; i++) {
			// A down at y 100, then moves to 120, 150 and 200, each with the looper idled so the
			// view can react.
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 300, ys[i], 0));
			idle();
		}
		// A drag ending 100 px below the down raises the bottom padding by 80 px, from -306 to
		// -226.
		assertEquals(rest + 80, padding.getPaddingBottom());
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 300, 200, 0));
		idle();
		// Lifting the finger puts the padding back to -306.
		assertEquals(rest, padding.getPaddingBottom());
	}
}
