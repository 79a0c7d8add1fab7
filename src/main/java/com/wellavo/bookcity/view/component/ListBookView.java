/*
 * Shows a pull-to-refresh list of books fed by a GenerateListCallBack. loadData shows a loading
 * view and runs MyTask, which resets the shared page offset and fetches the first page, then swaps
 * in the list or a retry button. Each refresh pull waits one second, ends the refresh animation
 * and runs NextPageTask to append the next page through MyAdapter.addData. Both tasks are held in
 * one static _curTask, so starting a load or a page fetch cancels whatever task was running in any
 * instance. Tapping a row posts its book ID to IndexActivity.contentHandle.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcity.view.MyListView;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;

import java.util.ArrayList;

public class ListBookView extends LinearLayout{
	private Context mContext;
	private MyListView mListView;
	private ArrayList<Object> mBookList;
	/**
	 * Static, so it is shared by every ListBookView instance and cancelTask can be called without
	 * one.
	 */
	private static AsyncTask<?, ?, ?> _curTask;
	private LinearLayout loadLayout = null;
	GenerateListCallBack mCallback;
	private MyAdapter adapter;
	IndexActivity mActivity;

	public ListBookView(Context context, GenerateListCallBack callBack) {
		super(context);
		mContext = context;
		mActivity = (IndexActivity) mContext;
		mCallback = callBack;
		mListView = new MyListView(mContext);
		mListView.setFadingEdgeLength(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setFastScrollEnabled(false);
		mListView.setDivider(context.getResources().getDrawable(R.drawable.listline));
		mListView.setCacheColorHint(0);
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The one-second sleep runs on a new thread so it does not block the UI;
				// onRefreshComplete touches views and so goes back through runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						});
						getNextPage();
					}
				}).start();
			}
		});
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		loadLayout = new LoadView(context);
		loadData(mCallback);
	}

	public static void cancelTask() {
		if (_curTask != null && !_curTask.isCancelled()) {
			_curTask.cancel(true);
		}
	}
	
	public void getNextPage(){
		try {
			if (_curTask != null) {
				_curTask.cancel(true);
			}
			// executeOnExecutor exists from API level 11; above 11 tasks run on
			// IndexActivity.LIMITED_TASK_EXECUTOR, otherwise the plain execute is used.
			if (AppContext.getAPILevel() > 11) {
				_curTask = new NextPageTask().executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR);
			} else {
				_curTask = new NextPageTask().execute();
			}
		} catch (Exception e) {
		}
	}

	public void loadData(GenerateListCallBack callBack){
		// Clears the previous list or retry button, so only the loading view shows while the task
		// runs.
		this.removeAllViews();
		this.addView(loadLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mCallback = callBack;
		if (_curTask != null) {
			_curTask.cancel(true);
		}
		if (AppContext.getAPILevel() > 11) {
			_curTask = new MyTask().executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR);
		} else {
			_curTask = new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<Object, Object, Boolean> {

		public MyTask() {
		}

		@Override
		synchronized protected Boolean doInBackground(Object... arg0) {
			// Resets the offset, so the first load fetches from the start and later NextPageTask
			// runs count on from zero.
			Constants.page_start = 0;
			mBookList = mCallback.getList();
			if (mBookList!=null)
			return true;
			else return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Leaves the views untouched when IndexActivity.isRunning is false.
			if (!IndexActivity.isRunning)
				return;
			
			if (result){
				Log.d("wellavo","have data");
				// Each successful load builds a new adapter, and NextPageTask appends to this one
				// from then on.
				adapter = new MyAdapter(mContext,mBookList);
				mListView.setAdapter(adapter);
				addView(mListView);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						CityBookModel book = (CityBookModel) parent.getItemAtPosition(position);
						if (book != null) {
							// open the detail view of the selected book
							Message msg = new Message();
							msg.obj = book.mBookID;
							msg.what = 2000006;
							IndexActivity.contentHandle.sendMessage(msg);
						}
					}
				});
			}
			else{
				Log.d("wellavo","no data");
				Button failBtn = new Button(mContext);
				failBtn.setText("下载数据失败，重新下载");
				failBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A retry reruns loadData with the same callback, which removes this
						// button and shows the loading view again.
						loadData(mCallback);
					}
				});
				LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				flp.topMargin = 20;
				addView(failBtn,flp);
			}
			// The loading view is removed in both branches, after the list or the retry button has
			// been added.
			removeView(loadLayout);
		}
	}
	class NextPageTask extends AsyncTask<Object, Object, Boolean> {
		private ArrayList<Object> newDataList;
		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Advances the shared offset by one page before fetching. With page_size 20 the
			// offsets go 0, 20, 40. A page that fails or whose task was cancelled is taken back,
			// and one page load at a time moves the offset, so no page is skipped.
			synchronized (NextPageTask.class) {
				Constants.page_start += Constants.page_size;
				newDataList = mCallback.getList();
				if (newDataList == null || isCancelled())
					Constants.page_start -= Constants.page_size;
			}
			// The result depends only on whether data arrived; for a cancelled task AsyncTask
			// calls onCancelled instead of onPostExecute.
			if (newDataList!=null)
			return true;
			else return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!IndexActivity.isRunning)
				return;
			
			if (result){
				// onPostExecute already runs on the UI thread, so runOnUiThread runs addData at
				// once.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Appends to the adapter's list and notifies the list view; adapter is set
						// only by a successful MyTask.
						adapter.addData(newDataList);
					}
				});
				
			}
		}
	}

}
