/*
 * Robolectric end-to-end tests of the book store screens against BookstoreServer, which starts
 * once for the class and is restarted whenever a test stops it to force failures. Each test builds
 * real activities and drives them with synthetic touches. waitFor sleeps while the store's loader
 * threads work and idles the main looper so their results reach the views. Small helpers walk the
 * decor view tree to find views by type or exact text, so assertions rest on the visible labels
 * and on the server's fixed catalogue.
 */
package com.wellavo.bookcity.phenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bookstore.BookstoreServer;

import com.wellavo.bookcity.BookCityActivity;
import com.wellavo.bookcity.alipay.MobileSecurePayHelper;
import com.wellavo.bookcity.data.ADModel;
import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.view.MyListView;
import com.wellavo.bookcity.view.component.BookCommentDetailView;
import com.wellavo.bookcity.view.component.BookCommentView;
import com.wellavo.bookcity.view.component.BookDetailSummaryView;
import com.wellavo.bookcity.view.component.BookView;
import com.wellavo.bookcity.view.component.CategoryItemView;
import com.wellavo.bookcity.view.component.StarActionLayout;
import com.wellavo.bookcity.view.component.StarLayout;
import com.wellavo.bookcityphone.R;
import com.wellavo.data.ShelvesDataManager;
import com.wellavo.shelves.ShelvesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The store against the bookstore stand-in: home, categories, search, details, comments, buying and back; and the star rules. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {
	/**
	 * The text shown in place of content after a failed load; tapping it loads again.
	 */
	private static final String RETRY = "下载数据失败，重新下载";
	private static final String MOONLIT = "A Moonlit Night on the Spring River";
	/**
	 * Shared by all tests; a test that stops it assigns a fresh instance, so later tests and
	 * stopServer see a running one.
	 */
	private static BookstoreServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = BookstoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Test
	public void storeButtonOpensStoreOnlyWhenOnline() {
		ShelvesActivity shelves = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) shelves.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network makes the tap show a toast and start nothing.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		tap(shelves.findViewById(10000002));
		assertEquals("网络连接错误，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelves).getNextStartedActivity());
		// Once connected, the same tap starts BookCityActivity.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		tap(shelves.findViewById(10000002));
		assertStarted(shelves, BookCityActivity.class);
	}

	@Test
	public void homeShowsAdsAndHotListPagesAndRetries() throws Exception {
		// With the server down before the store opens, both the ad banner and the hot list fail
		// and show the retry text.
		sServer.stop();
		BookCityActivity store = openStore();
		waitFor(() -> all(root(store), TextView.class, RETRY).size() == 2); // banner and list
		sServer = BookstoreServer.start();
		// Tapping each retry after the restart reloads both parts; rows then waits for five
		// hot-list rows.
		for (TextView retry : all(root(store), TextView.class, RETRY))
			tap(retry);
		MyListView list = rows(store, 5);
		Gallery gallery = all(root(store), Gallery.class, null).get(0);
		assertEquals("1001", ((ADModel) gallery.getAdapter().getItem(0)).mBookID);
		assertEquals("1003", ((ADModel) gallery.getAdapter().getItem(1)).mBookID);
		// Items 0 and 1 are the two ads, and position 2 gives back the first ad's own object.
		assertSame(gallery.getAdapter().getItem(0), gallery.getAdapter().getItem(2));
		assertNotNull(gallery.getSelectedView().getBackground()); // the ad image
		assertEquals(0, gallery.getSelectedItemPosition());
		// the banner moves on by itself after 5 s; the clock goes 10 ms a task, so its slide ends
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Up to 700 steps of 10 ms, 7 s of clock in all, covers the 5 s wait and the slide; the
		// loop also goes on until the looper is idle, so the slide has finished.
		for (int i = 0; i < 700 && (gallery.getSelectedItemPosition() == 0 || !main.isIdle()); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			if (!main.isIdle())
				main.runOneTask();
		}
		assertEquals(1, gallery.getSelectedItemPosition());

		// a finger's tap on a row opens its detail and asks for no next page
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Touching the middle of the first row with a 50 ms press counts as a tap, not a drag, so
		// the list opens the detail page.
		int y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> find(root(store), "春江花月夜") != null);
		// The pause lets a next-page load, had one started, finish and move page_start; 0
		// afterwards shows none was asked for.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Constants.page_start);
		// Back leaves the detail page and shows the hot list again.
		store.onBackPressed();

		// a next page that fails is taken back, so the following pull gets that page
		sServer.stop();
		// This pull fails with the server down; page_start staying 0 shows the failed page was not
		// counted.
		pullUp(rows(store, 5));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Constants.page_start);
		sServer = BookstoreServer.start();
		pullUp(rows(store, 5));
		// The five first-page rows plus two from the next page make seven.
		waitFor(() -> count(list) == 7);
		assertEquals("安徒生童话", name(list, 6));

		// Clicking the ad at position 1, now selected, opens its book's detail page.
		gallery.performItemClick(gallery.getSelectedView(), 1, 0);
		waitFor(() -> find(root(store), "小红帽") != null);
	}

	@Test
	public void categoriesExpandAndListTheirBooks() throws Exception {
		BookCityActivity store = openStore();
		// The category tab loads two top-level categories; their sub-categories stay hidden until
		// one is tapped.
		tap(store.findViewById(IndexActivity.ID_TAB_CATEGORY));
		waitFor(() -> all(root(store), CategoryItemView.class, null).size() == 2);
		List<CategoryItemView> cats = all(root(store), CategoryItemView.class, null);
		assertEquals("文学", cats.get(0).mButton.getText().toString());
		assertEquals("少儿", cats.get(1).mButton.getText().toString());
		assertNull(find(cats.get(0), "诗词"));
		tap(cats.get(0).mButton);
		assertNotNull(find(cats.get(0), "小说"));
		// A sub-category opens a list of its two books in server order.
		tap(find(cats.get(0), "诗词"));
		MyListView list = rows(store, 2);
		assertEquals("春江花月夜", name(list, 0));
		assertEquals("唐诗三百首", name(list, 1));
	}

	@Test
	public void searchByKeywordAndTextAsksOnceForSameText() throws Exception {
		BookCityActivity store = openStore();
		tap(store.findViewById(IndexActivity.ID_TAB_SEARCH));
		// The search page shows the server's keywords as texts; tapping one lists its books.
		waitFor(() -> find(root(store), "童话") != null);
		tap(find(root(store), "童话"));
		MyListView list = rows(store, 2);
		assertEquals("小红帽", name(list, 0));
		assertEquals("安徒生童话", name(list, 1));

		store.onBackPressed();
		all(root(store), EditText.class, null).get(0).setText("鲁迅");
		tap(find(root(store), "搜索"));
		Object first = rows(store, 1).getItemAtPosition(0);
		assertEquals("呐喊", ((CityBookModel) first).mBookName);
		store.onBackPressed();
		tap(find(root(store), "搜索"));
		// Searching the same text again reuses the earlier result objects instead of asking the
		// server.
		assertSame(first, rows(store, 1).getItemAtPosition(0)); // the same result: not asked again

		store.onBackPressed();
		all(root(store), EditText.class, null).get(0).setText("的"); // in all seven descriptions
		tap(find(root(store), "搜索"));
		MyListView found = rows(store, 5);
		// The first page holds five; the pull loads the rest, and all seven ids must differ, so no
		// book repeats across pages.
		pullUp(found);
		waitFor(() -> count(found) == 7);
		HashSet<String> ids = new HashSet<String>();
		for (int i = 0; i < 7; i++)
			assertTrue(ids.add(((CityBookModel) found.getItemAtPosition(i)).mBookID));

		store.onBackPressed();
		// A search that fails shows the retry text; after the restart one tap repeats the same
		// query.
		sServer.stop();
		all(root(store), EditText.class, null).get(0).setText("边城");
		tap(find(root(store), "搜索"));
		waitFor(() -> find(root(store), RETRY) != null);
		sServer = BookstoreServer.start();
		tap(find(root(store), RETRY));
		assertEquals("边城", name(rows(store, 1), 0));
	}

	@Test
	public void detailShowsBookStateCommentsAndRelatedBooks() throws Exception {
		ShelvesActivity shelves = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		// A book with state 1 on the shelf makes its store page show 阅读 instead of a download
		// button.
		com.wellavo.data.Book read = new com.wellavo.data.Book();
		read.bookID = "1002";
		read.mName = "呐喊";
		read.state = 1;
		ShelvesDataManager.createNewBook(shelves, read);
		BookCityActivity store = openStore();
		// The list model carries the description text.
		assertTrue(((CityBookModel) rows(store, 5).getItemAtPosition(0)).mDescripation.contains(MOONLIT));
		openRow(store, 0);
		waitFor(() -> find(root(store), "春江花月夜") != null);
		View page = root(store);
		assertTrue(shows(page, MOONLIT));
		assertTrue(shows(page, "张若虚"));
		assertTrue(shows(page, "出版时间:2010-05-01"));
		// The first book shows 试读 and 下载.
		assertEquals(View.VISIBLE, find(page, "试读").getVisibility());
		assertNotNull(find(page, "下载"));
		assertTrue(shows(page, "唐诗名篇"));
		BookDetailSummaryView summary = all(page, BookDetailSummaryView.class, null).get(0);
		assertNotNull(((ImageView) summary.getChildAt(0)).getDrawable()); // the cover
		BookCommentView comments = all(page, BookCommentView.class, null).get(0);
		assertTrue(shows(comments, "评论：0条"));
		// With no comments the grade shows five empty stars.
		assertEquals("EEEEE", stars(all(comments, StarLayout.class, null).get(0)));
		// Related books load after the page, so the test waits for them by their tag models.
		waitFor(() -> related(store, "1006") != null);
		assertNotNull(related(store, "1005"));

		tap(related(store, "1002"));
		waitFor(() -> find(root(store), "呐喊") != null);
		assertNotNull(find(root(store), "阅读"));
		store.onBackPressed();
		tap(related(store, "1005"));
		waitFor(() -> find(root(store), "唐诗三百首") != null);
		// Book 1005's page hides 试读.
		assertEquals(View.GONE, find(root(store), "试读").getVisibility());
	}

	@Test
	public void commentsListSendAndCount() throws Exception {
		BookCityActivity store = openStore();
		openRow(store, 1);
		waitFor(() -> all(root(store), BookCommentView.class, null).size() == 1);
		tap(all(root(store), BookCommentView.class, null).get(0));
		waitFor(() -> find(root(store), "我要评论") != null);
		assertTrue(shows(root(store), "评论：0条"));
		tap(find(root(store), "我要评论"));
		// The comment dialog is reached through the static dlg field.
		View dialog = BookCommentDetailView.dlg.getWindow().getDecorView();
		tap(find(dialog, "提交评论")); // no content: nothing is sent, the dialog stays
		assertTrue(BookCommentDetailView.dlg.isShowing());
		StarActionLayout grade = all(dialog, StarActionLayout.class, null).get(0);
		// Tapping the fourth star sets the grade to 4.
		tap(grade.getChildAt(3));
		assertEquals(4.0, grade.getValue(), 0);
		List<EditText> edits = all(dialog, EditText.class, null);
		// The second text field takes the comment body; the blank sender is shown as 匿名.
		edits.get(1).setText("值得一读");
		tap(find(dialog, "提交评论"));
		assertFalse(BookCommentDetailView.dlg.isShowing());
		waitFor(() -> shows(root(store), "值得一读"));
		assertTrue(shows(root(store), "评论人：匿名"));
		// The count label rises from 0 to 1 once the new comment shows.
		assertTrue(shows(root(store), "评论：1条"));
	}

	@Test
	public void buyingAPaidBookIsRefusedUnpaid() throws Exception {
		ShelvesActivity shelves = Robolectric.buildActivity(ShelvesActivity.class).setup().get();
		BookCityActivity store = openStore();
		MyListView list = rows(store, 5);
		assertNotNull(find(list.getChildAt(0), "下载"));
		list.setSelection(3); // the paid row takes the place of a free one
		shadowOf(Looper.getMainLooper()).idle();
		// Book 1004's cover is found by its tag model, and its row is checked for a download
		// button.
		View paidRow = related(store, "1004");
		// Climbs from the cover image to its enclosing BookView row.
		while (!(paidRow instanceof BookView))
			paidRow = (View) paidRow.getParent();
		assertNull(find(paidRow, "下载"));
		openRow(store, 2);
		waitFor(() -> related(store, "1004") != null);
		tap(related(store, "1004"));
		waitFor(() -> find(root(store), "购买") != null);
		tap(find(root(store), "购买"));
		// With payment unconfirmed the buy button stays, no shelf book is created and no activity
		// starts.
		assertEquals("支付未完成，未购买", ShadowToast.getTextOfLatestToast());
		assertNotNull(find(root(store), "购买"));
		assertNull(ShelvesDataManager.getBookByID(shelves, "1004"));
		assertNull(shadowOf(store).getNextStartedActivity());
		// setPaidForTest makes payment report success; it is reset in finally so other tests see
		// unpaid.
		MobileSecurePayHelper.setPaidForTest(true);
		try {
			tap(find(root(store), "购买"));
			assertNotNull(find(root(store), "下载"));
		} finally {
			MobileSecurePayHelper.setPaidForTest(false);
		}
	}

	@Test
	public void backPopsPagesThenShelvesComeBack() throws Exception {
		Robolectric.buildActivity(ShelvesActivity.class).setup();
		BookCityActivity store = openStore();
		// The shelf tab starts ShelvesActivity and finishes the store.
		tap(find(root(store), "书架"));
		assertStarted(store, ShelvesActivity.class);
		assertTrue(store.isFinishing());

		BookCityActivity again = openStore();
		openRow(again, 0);
		// Waits until the detail page has fully replaced the list, so the list count after 返回 is
		// meaningful.
		waitFor(() -> find(root(again), "春江花月夜") != null && all(root(again), MyListView.class, null).isEmpty());
		// The page's 返回 text brings the list back; a hardware back from there goes to the shelf.
		tap(find(root(again), "返回"));
		assertEquals(1, all(root(again), MyListView.class, null).size());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertStarted(again, ShelvesActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void starGrades() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Grades map to five stars: 3 gives three full, 3.5 adds a half, and 7 is capped at five
		// full.
		assertEquals("EEEEE", stars(new StarLayout(a, 0)));
		assertEquals("FFFEE", stars(new StarLayout(a, 3)));
		assertEquals("FFFHE", stars(new StarLayout(a, 3.5)));
		assertEquals("FFFFF", stars(new StarLayout(a, 7)));
		StarActionLayout action = new StarActionLayout(a, 0);
		assertEquals(0, action.getValue(), 0);
		action = new StarActionLayout(a, 3);
		assertEquals(3, action.getValue(), 0);
		assertEquals("FFFEE", stars(action));
		// The action row keeps only whole grades up to five; 2.5 and 6 both give 0, and the latest
		// toast is the over-total message.
		assertEquals(0, new StarActionLayout(a, 2.5).getValue(), 0);
		assertEquals(0, new StarActionLayout(a, 6).getValue(), 0);
		assertEquals(a.getString(R.string.wellavo_bookdetail_overtotalstar), ShadowToast.getTextOfLatestToast());
	}

	/** Scrolls till the last row shows in part, then pulls up past it, which loads the next page. */
	private static void pullUp(MyListView list) {
		// Selecting the second-to-last row scrolls the list to its end, so the last row is partly
		// visible.
		list.setSelection(count(list) - 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag starts 5 px above the bottom and moves up 200 px in 20 px steps over 300 ms,
		// far enough to pull past the end.
		int y = list.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int dy = 20; dy <= 200; dy += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, y - 200, 0));
	}

	private static BookCityActivity openStore() {
		return Robolectric.buildActivity(BookCityActivity.class).setup().get();
	}

	/** Taps a row of the hot list: its detail page replaces the list. */
	public static void openRow(BookCityActivity store, int position) throws Exception {
		MyListView list = rows(store, 5);
		// performItemClick skips touch handling and reports the row directly.
		list.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the shown book list has n rows. */
	public static MyListView rows(Activity a, int n) throws Exception {
		waitFor(() -> {
			List<MyListView> lists = all(root(a), MyListView.class, null);
			// Requires exactly one list on screen, so a detail page still covering it keeps the
			// wait going.
			return lists.size() == 1 && count(lists.get(0)) == n;
		});
		return all(root(a), MyListView.class, null).get(0);
	}

	private static int count(ListView list) {
		// Footer views are left out, so only book rows count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int position) {
		return ((CityBookModel) list.getItemAtPosition(position)).mBookName;
	}

	/** The related book's cover on the shown detail page. */
	private static ImageView related(Activity a, String id) {
		for (ImageView icon : all(root(a), ImageView.class, null)) {
			// Related covers carry their CityBookModel as the view tag, which is how the id is
			// matched.
			if (icon.getTag() instanceof CityBookModel && ((CityBookModel) icon.getTag()).mBookID.equals(id))
				return icon;
		}
		return null;
	}

	/** F full, H half, E empty, per star background. */
	private static String stars(ViewGroup row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			int id = shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId();
			// Each star's background resource id decides its letter; anything but full or half
			// counts as empty.
			sb.append(id == R.drawable.fullstar || id == R.drawable.actionfullstar ? 'F' : id == R.drawable.halfstar ? 'H' : 'E');
		}
		return sb.toString();
	}

	private static void assertStarted(Activity from, Class<?> target) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Takes the next started intent, so each call uses up one start.
		assertEquals(target.getName(), next.getComponent().getClassName());
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** A finger's tap: down and up on the view. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at (1, 1) in the view's own coordinates, and the 50 ms gap keeps it well
		// short of a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs the click handler and any posted work before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while the loads run on their own threads, up to 20 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each sleep, so one already true costs no wait; the final
		// assert fails the test on timeout.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static TextView find(View root, String text) {
		List<TextView> found = all(root, TextView.class, text);
		// The first match in depth-first order, with the root checked before its children.
		return found.isEmpty() ? null : found.get(0);
	}

	private static boolean shows(View root, String part) {
		for (TextView v : all(root, TextView.class, null)) {
			// Substring match, unlike find, which needs the whole text.
			if (v.getText().toString().contains(part))
				return true;
		}
		return false;
	}

	/** The views of that type under root, with exactly that text if text is given. */
	public static <T extends View> List<T> all(View root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		// The text test casts to TextView, so a text may only be given with a TextView type.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
			found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type, text));
		}
		return found;
	}
}
