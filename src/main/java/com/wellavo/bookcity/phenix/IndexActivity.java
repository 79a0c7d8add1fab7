/*
 * Runs the book store screen and its page stack. contentHandle, made in onCreate, is the entry
 * point for the store views. doContentAction turns each message code into a new page pushed onto
 * mPages over the current tab page, and onBackPressed pops them. Statics shared with the other
 * store classes carry the running flag, the load executor, the handler and the shelves' actions,
 * so they hold the last created store's values. Buying and posting comments are handled here too.
 */
package com.wellavo.bookcity.phenix;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavo.bookcity.alipay.MobileSecurePayHelper;
import com.wellavo.bookcity.data.CategoryModel;
import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.data.CommentModel;
import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.view.ADView;
import com.wellavo.bookcity.view.BookDetailView;
import com.wellavo.bookcity.view.KeyWordsPanel;
import com.wellavo.bookcity.view.component.BookCommentDetailView;
import com.wellavo.bookcity.view.component.CategoryView;
import com.wellavo.bookcity.view.component.GenerateListCallBack;
import com.wellavo.bookcity.view.component.ListBookView;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;
import com.wellavo.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The book store: a top bar (back, bookshelves), the content area and three tabs (recommended,
 * categories, search). The store views open pages by sending messages to contentHandle; each page
 * is stacked over the tab's page, back pops it, and with none left the shelves come back.
 */
public class IndexActivity extends BaseActivity {
	/**
	 * True from onCreate to onDestroy; the views drop their load results while it is false.
	 */
	public static boolean isRunning = false;
	/**
	 * The store's loads run here, three at a time.
	 */
	public static final Executor LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * Made in onCreate, so the views always reach the running store.
	 */
	public static Handler contentHandle;
	/**
	 * Set by the shelves: what 下载, 阅读, 试读 and the bookshelves button do.
	 */
	public static BookDownAction bookDownAction;

	/**
	 * The tab codes double as the tab buttons' view ids, so showTab finds the pressed tab with
	 * findViewById.
	 */
	static final int ID_TAB_BEST = 20000001;
	static final int ID_TAB_CATEGORY = 20000002;
	static final int ID_TAB_SEARCH = 20000003;

	private FrameLayout mContent;
	/**
	 * Base of the page stack and never in mPages, so it stays when every page is popped.
	 */
	private View mTabPage;
	/**
	 * Pages opened over the tab, oldest first; the last one is on screen.
	 */
	private ArrayList<View> mPages = new ArrayList<View>();
	private Button mCurTab;
	private TextView mBuyButton;
	/**
	 * The latest comments page and its book, read by sendComment when a comment goes out.
	 */
	private BookCommentDetailView mCommentView;
	private CityBookModel mCommentBook;

	public interface BookDownAction {
		public boolean isExists(String bookID);

		public void doClickAction(Context context, CityBookModel book);

		public boolean doBackPressed(Context context);

		public void doProbationAction(Context context, CityBookModel book);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		// Bound to the main looper, so messages sent from load threads are handled on the UI
		// thread; made before initUI so the first tab's views can already send.
		contentHandle = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				doContentAction(msg);
			}
		};
		initUI();
		// initUI must run first so the tab buttons with these ids exist.
		showTab(ID_TAB_BEST);
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	private void initUI() {
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(Color.WHITE);
		setContentView(main);

		LinearLayout topBar = new LinearLayout(this);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setBackgroundResource(R.drawable.title_bg);
		Button btnBack = new Button(this);
		btnBack.setBackgroundResource(R.drawable.btnback);
		btnBack.setText(R.string.back);
		btnBack.setTextColor(Color.WHITE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnShelves = new Button(this);
		btnShelves.setBackgroundResource(R.drawable.bookshelves);
		btnShelves.setText(R.string.bookshelves);
		btnShelves.setTextColor(Color.WHITE);
		btnShelves.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goShelves();
			}
		});
		// the button art is 100x48
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(100, 48);
		btnLp.setMargins(10, 5, 10, 5);
		topBar.addView(btnBack, btnLp);
		// A zero-width spacer with weight 1 takes the free width, pushing the shelves button to
		// the right edge.
		topBar.addView(new LinearLayout(this), new LinearLayout.LayoutParams(0, 1, 1));
		topBar.addView(btnShelves, btnLp);
		main.addView(topBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContent = new FrameLayout(this);
		// Zero height with weight 1 makes the content fill what the two bars leave.
		main.addView(mContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottomBar = new LinearLayout(this);
		bottomBar.setBackgroundResource(R.drawable.bottombg);
		// three tabs across, each keeping the 160x64 shape of its art
		int tabHeight = AppContext.getScreenWidth(this) / 3 * 64 / 160;
		bottomBar.addView(newTab(ID_TAB_BEST, R.drawable.best), new LinearLayout.LayoutParams(0, tabHeight, 1));
		bottomBar.addView(newTab(ID_TAB_CATEGORY, R.drawable.category), new LinearLayout.LayoutParams(0, tabHeight, 1));
		bottomBar.addView(newTab(ID_TAB_SEARCH, R.drawable.search), new LinearLayout.LayoutParams(0, tabHeight, 1));
		main.addView(bottomBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private Button newTab(int id, int resId) {
		Button tab = new Button(this);
		tab.setId(id);
		tab.setBackgroundResource(resId);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(v.getId());
			}
		});
		return tab;
	}

	/**
	 * Builds the tab's page afresh; the pages opened over the old tab are dropped.
	 */
	private void showTab(int id) {
		// Deselects the old tab; on the first call there is none.
		if (mCurTab != null) {
			mCurTab.setSelected(false);
		}
		mCurTab = (Button) findViewById(id);
		mCurTab.setSelected(true);
		// With the opened pages dropped, back from a fresh tab goes straight to the shelves.
		mPages.clear();
		if (id == ID_TAB_CATEGORY) {
			mTabPage = new CategoryView(this);
		} else if (id == ID_TAB_SEARCH) {
			mTabPage = getSearchPage();
		} else {
			mTabPage = getBestPage();
		}
		setContent(mTabPage);
	}

	private View getBestPage() {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		// the banner is 640:200
		int adHeight = AppContext.getScreenWidth(this) * 200 / 640;
		page.addView(new ADView(this), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
		// ListBookView gets a callback rather than a list; the callback fetches the hot list from
		// DataManager.
		ListBookView hotList = new ListBookView(this, new GenerateListCallBack() {
			@Override
			public ArrayList<Object> getList() {
				return DataManager.getBookList(Constants.BOOK_LIST_HOT);
			}
		});
		page.addView(hotList, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return page;
	}

	private View getSearchPage() {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout searchBar = new LinearLayout(this);
		searchBar.setGravity(Gravity.CENTER_VERTICAL);
		searchBar.setPadding(10, 10, 10, 10);
		final EditText editText = new EditText(this);
		editText.setSingleLine(true);
		editText.setHint("书名、作者或关键字");
		Button btnSearch = new Button(this);
		btnSearch.setBackgroundResource(R.drawable.btnbg);
		btnSearch.setTextColor(Color.WHITE);
		btnSearch.setText("搜索");
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2000004 with the text as typed, empty included; doContentAction turns it
				// into a result page.
				Message msg = new Message();
				msg.what = 2000004;
				msg.obj = editText.getText().toString();
				contentHandle.sendMessage(msg);
			}
		});
		searchBar.addView(editText, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		searchBar.addView(btnSearch, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		page.addView(searchBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		page.addView(new KeyWordsPanel(this), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	private void doContentAction(Message msg) {
		// Each code builds a new page from msg.obj and pushes it, except 2000010, which posts a
		// comment and opens no page. Senders must put the matching type in msg.obj or the cast
		// fails. Unknown codes are ignored.
		switch (msg.what) {
		case 2000001:
			showPage(new BookDetailView(this, (CityBookModel) msg.obj));
			break;
		case 2000002:
			// Final so the callback can read it when the list loads later.
			final CategoryModel cat = (CategoryModel) msg.obj;
			showPage(new ListBookView(this, new GenerateListCallBack() {
				@Override
				public ArrayList<Object> getList() {
					return DataManager.getCatBookList(cat);
				}
			}));
			break;
		case 2000004:
			final String text = (String) msg.obj;
			showPage(new ListBookView(this, new GenerateListCallBack() {
				@Override
				public ArrayList<Object> getList() {
					return DataManager.getSearchList(text);
				}
			}));
			break;
		case 2000005:
			// Kept so that posting a comment reloads this page.
			mCommentBook = (CityBookModel) msg.obj;
			mCommentView = new BookCommentDetailView(this, mCommentBook);
			showPage(mCommentView);
			break;
		case 2000006:
			showPage(new BookDetailView(this, (String) msg.obj));
			break;
		case 2000010:
			sendComment((CommentModel) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the comment, reads the book again for its new comment count and level, then reloads
	 * the comment page.
	 */
	private void sendComment(CommentModel comment) {
		// Copied when the comment is sent, so a comments page opened meanwhile does not get this
		// reload.
		final BookCommentDetailView view = mCommentView;
		final CityBookModel book = mCommentBook;
		AsyncTask<CommentModel, Object, Boolean> task = new AsyncTask<CommentModel, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(CommentModel... params) {
				DataManager.doCommentAction(params[0]);
				DataManager.getBookDetail(book);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Skipped once the store is destroyed, so a late result does not touch a dead
				// page.
				if (isRunning) {
					view.loadData();
				}
			}
		};
		// API 12 and up run on the three-thread pool; older levels fall back to execute.
		if (AppContext.getAPILevel() > 11) {
			task.executeOnExecutor(LIMITED_TASK_EXECUTOR, comment);
		} else {
			task.execute(comment);
		}
	}

	private void showPage(View page) {
		// The previous page leaves the frame but stays in the stack for back.
		mPages.add(page);
		setContent(page);
	}

	private void setContent(View page) {
		// The frame holds one page at a time, so the old page is removed first.
		mContent.removeAllViews();
		mContent.addView(page, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Back pops the last page opened; with none left the shelves come back.
	 */
	@Override
	public void onBackPressed() {
		if (mPages.isEmpty()) {
			goShelves();
			return;
		}
		// E.g. with [detail, comments] open, back shows detail, then the tab page, then the
		// shelves.
		mPages.remove(mPages.size() - 1);
		setContent(mPages.isEmpty() ? mTabPage : mPages.get(mPages.size() - 1));
	}

	private void goShelves() {
		// Without shelves actions the store just closes; the boolean from doBackPressed is not
		// used, and finish runs either way.
		if (bookDownAction != null) {
			bookDownAction.doBackPressed(this);
		}
		finish();
	}

	/**
	 * BookDetailSummaryView hands over its buy button, which turns to 下载 once the book is paid.
	 */
	public void setBuyButton(TextView btnBuy) {
		mBuyButton = btnBuy;
	}

	/**
	 * Asks the billing to pay for the book. Unpaid, the user is told and nothing is bought.
	 */
	public void doBuyBookAction(final CityBookModel book) {
		// Name=value pairs joined by &, e.g. bookID=42&bookName=Title&price=9.9.
		String orderInfo = "bookID=" + book.mBookID + "&bookName=" + book.mBookName
				+ "&price=" + book.mPrice;
		// When unpaid, the book, the button and its listener stay unchanged.
		if (!new MobileSecurePayHelper(this).pay(orderInfo)) {
			Toast.makeText(this, "支付未完成，未购买", Toast.LENGTH_LONG).show();
			return;
		}
		book.isBuyed = true;
		// setBuyButton must have run first. The new listener hands the paid book to the shelves'
		// download action, which relies on bookDownAction being set by then.
		mBuyButton.setText("下载");
		mBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookDownAction.doClickAction(IndexActivity.this, book);
			}
		});
	}
}
