/*
 * Shows the detail page for one book inside a vertical layout. The page holds a summary block, a
 * divider, and a scrollable column with the description, a comment view, a related-books bar and a
 * row of related-book covers. It is built at once when a CityBookModel is given, or after a
 * background task fetches it by ID from DataManager, with a retry button on failure. Building the
 * page always starts a second task that loads the related books and swaps the in-column loading
 * view for their covers or an error text. Both tasks live in static fields, so starting one
 * cancels the pending task of the same kind in any instance.
 */
package com.wellavo.bookcity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcity.view.component.BookCommentView;
import com.wellavo.bookcity.view.component.BookDetailSummaryView;
import com.wellavo.bookcity.view.component.BookView;
import com.wellavo.bookcity.view.component.LoadView;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;
import com.wellavo.common.BitmapCache;
import com.wellavo.common.StringUtils;

import java.util.ArrayList;

public class BookDetailView extends LinearLayout {

	public static String imgkeyprefix = "com.wellavo.detail.";
	// UI
	private BookDetailSummaryView summaryView;
	private LinearLayout layInfor;
	/**
	 * Size of each related-book cover; the 90x120 default is overwritten by setLayoutParams before
	 * any cover is added.
	 */
	private LinearLayout.LayoutParams bookImgLp = new LinearLayout.LayoutParams(
			90, 120);
	LinearLayout.LayoutParams bookInforLp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams fullLp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,10);
	// basic
	private Context mContext;
	// data
	private CityBookModel mBook = null;
	private ArrayList<Object> relationList = null;
	/**
	 * Static, so each new related-books load cancels the previous one, even one started by another
	 * instance.
	 */
	private static AsyncTask<?, ?, ?> _relationTask;
	private LoadView loadView;
	// deliver param
	private String mBookID;

	public BookDetailView(Context context, CityBookModel book) {
		super(context);
		loadView = new LoadView(context);
		setOrientation(VERTICAL);
		mContext = context;
		mBook = book;
		initBookView(context);
	}
	/**
	 * Starts with only the loading view; the page is built when the detail task succeeds.
	 */
	public BookDetailView(Context context, String bookID) {
		super(context);
		loadView = new LoadView(context);
		setOrientation(VERTICAL);
		mContext = context;
		mBookID = bookID;
		setGravity(Gravity.CENTER);
		loadData(bookID);
	}

	private static AsyncTask<String, CityBookModel, CityBookModel> _loadTask;

	public void loadData(String bookID) {
		removeAllViews();
		addView(loadView, fullLp);
		// Cancelling the earlier task keeps its result from building a page after this newer
		// request.
		if (_loadTask != null) {
			_loadTask.cancel(true);
		}
		_loadTask = new AsyncTask<String, CityBookModel, CityBookModel>() {
			@Override
			protected CityBookModel doInBackground(String... params) {
				String bookID = params[0];
				// Stored in mBook as well as returned, since initBookView and its helpers read
				// mBook rather than the task result.
				mBook = DataManager.getBookDetail(bookID);
				return mBook;
			}

			@Override
			protected void onPostExecute(CityBookModel result) {
				// On failure the loading view stays in place and the retry button is added beneath
				// it.
				if (result == null) {
					Button failBtn = new Button(mContext);
					failBtn.setText("下载数据失败，重新下载");
					failBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadData(mBookID);
						}

					});
					LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					flp.topMargin = 20;
					addView(failBtn, flp);
				} else {
					initBookView(mContext);
				}
			}
		};
		if (AppContext.getAPILevel() > 11) {
			_loadTask.executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR,
					bookID);
		} else {
			_loadTask.execute(bookID);
		}
	}
	
	public void initBookView(final Context context) {
		// The context must be an Activity; runOnUiThread runs the build at once when already on
		// the UI thread, otherwise posts it there.
		Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				removeAllViews();
				// summary information
				summaryView = new BookDetailSummaryView(mContext);
				LinearLayout.LayoutParams summLp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				summLp.topMargin = 30;
				// Sizes must be set before anything below is added, because bookImgLp and
				// bookInforLp are shared by every row built afterwards.
				setLayoutParams();
				summaryView.setGravity(Gravity.CENTER);
				addView(summaryView, summLp);
				ImageView imgLine3 = new ImageView(mContext);
				imgLine3.setImageResource(R.drawable.line3);
				addView(imgLine3, lineLp);
				// scroll view
				ScrollView scroll = new ScrollView(mContext);
				layInfor = new LinearLayout(mContext);
				layInfor.setOrientation(VERTICAL);
				scroll.addView(layInfor, fullLp);
				// Everything after the summary and divider goes into layInfor inside the scroll
				// view; the order of the calls below is the on-screen order.
				addView(scroll, fullLp);

				// set scroll data
				summaryView.setBookDetailSummaryView(mBook);
				addDescrptView();
				insertLine();
				BookCommentView commentView = new BookCommentView(mContext,
						mBook);
				layInfor.addView(commentView, bookInforLp);
				insertLine();
				addBarView();
				addRelationView();
			}
		});

	}

	public void addDescrptView() {
		// introduction
		TextView textIntroduce = new TextView(mContext);
		textIntroduce.setTextSize(BookView.normalfontsize - 3.0f);
		String intro = "暂无介绍";
		if (!StringUtils.isEmpty(mBook.mDescripation)) {
			intro = mBook.mDescripation;
		}
		// Eight non-breaking spaces indent the first line, since plain leading spaces would be
		// collapsed when the HTML is parsed.
		textIntroduce.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ intro));
		textIntroduce.setTextColor(Color.BLACK);
		layInfor.addView(textIntroduce, bookInforLp);
	}

	public void addRelationView() {
		LinearLayout.LayoutParams loadLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 100);
		// Reuses the same loading view; initBookView has already removed all children, so it is
		// free to be placed in layInfor.
		layInfor.addView(loadView, loadLp);
		if (_relationTask != null) {
			_relationTask.cancel(true);
		}
		if (AppContext.getAPILevel() > 11) {
			_relationTask = new MyTask()
					.executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR);
		} else {
			_relationTask = new MyTask().execute();
		}
	}

	public void addBarView() {
		LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textlp.leftMargin = 5;
		textlp.rightMargin = 5;
		TextView textBar = new TextView(mContext);
		textBar.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;相关书籍"));
		textBar.setBackgroundResource(R.drawable.relationbar);
		textBar.setTextSize(BookView.normalfontsize);
		textBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textBar.setTextColor(Color.WHITE);
		layInfor.addView(textBar, textlp);
	}

	private void insertLine() {
		ImageView imgLine3 = new ImageView(mContext);
		imgLine3.setImageResource(R.drawable.line3);
		layInfor.addView(imgLine3, lineLp);
	}

	private void setLayoutParams() {
		// Splits the screen width minus 60 pixels among five covers; e.g. a 480-pixel screen gives
		// 84, so a cover is 74 wide and 74*4/3 = 98 tall after integer division.
		int mWidth = (AppContext.getScreenWidth((Activity) mContext) - 60) / 5;
		bookImgLp.width = mWidth - 10;
		bookImgLp.height = bookImgLp.width * 4 / 3;
		bookImgLp.setMargins(5, 10, 5, 10);
		setPadding(5, 0, 5, 0);
		bookInforLp.setMargins(30, 15, 30, 15);
	}

	class MyTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected synchronized Boolean doInBackground(Object... params) {
			// get related book list
			relationList = DataManager.getRelationList(mBook.mBookID);
			if (relationList != null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Leaves the page untouched if the index activity has stopped.
			if (!IndexActivity.isRunning) {
				return;
			}
			if (result) {
				LinearLayout relationLay = new LinearLayout(mContext);
				relationLay.setOrientation(LinearLayout.HORIZONTAL);
				relationLay.setGravity(Gravity.CENTER);
				for (Object o : relationList) {
					CityBookModel bookModel = (CityBookModel) o;
					View view = getIconView(bookModel);
					relationLay.addView(view, bookImgLp);
				}
				// The loading view is removed in both branches and replaced by the result, keeping
				// the section's place at the end of the column.
				layInfor.removeView(loadView);
				layInfor.addView(relationLay, fullLp);
			} else {
				TextView failText = new TextView(mContext);
				failText.setText("下载数据失败，请检查您的网络后重新尝试");
				layInfor.removeView(loadView);
				layInfor.addView(failText, fullLp);
			}
		}
	}

	private View getIconView(CityBookModel model) {

		String bitmapPath = model.mCoverPath;

		// Cached under this class's prefix plus the book ID; a null result falls back to the
		// default icon below.
		Bitmap bitmap = BitmapCache.getSimpleBitmap(imgkeyprefix
				+ model.mBookID, bitmapPath);

		ImageView bookIcon = new ImageView(mContext);
		if (bitmap == null) {
			Log.d("wellavo", bitmapPath + "文件不存在");
			bookIcon.setBackgroundResource(R.drawable.default_icon);
		} else {
			BitmapDrawable newBackground = new BitmapDrawable(bitmap);
			bookIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			bookIcon.setImageDrawable(newBackground);
		}
		// The model rides on the view's tag, so the listener reads the tapped book from the view
		// itself.
		bookIcon.setTag(model);
		bookIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CityBookModel model = (CityBookModel) v.getTag();
				if (model != null) {
					Message msg = new Message();
					msg.what = 2000001;
					msg.obj = model;
					IndexActivity.contentHandle.sendMessage(msg);
				}
			}

		});
		return bookIcon;
	}
}
