/*
 * Shows a rotating advertisement banner. A loading view is displayed while a background task
 * fetches the ad list from DataManager. That view is then replaced by a Gallery whose adapter
 * repeats the list endlessly, or by a retry button if the list is null. A Handler runnable
 * advances the gallery one item every duration milliseconds by sending it a right-arrow key event,
 * and flings are turned into the same single-step key events. Tapping an ad forwards its book ID
 * to IndexActivity.contentHandle, and the pending load task sits in a static field shared by every
 * instance and by cancelTask.
 */
package com.wellavo.bookcity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavo.bookcity.data.ADModel;
import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcity.view.component.LoadView;
import com.wellavo.common.AppContext;
import com.wellavo.common.BitmapCache;

import java.util.ArrayList;

public class ADView extends FrameLayout {
	// UI
	private MyGallery mGallery;
	/**
	 * Static, so shared by all instances; set true once a list loads, and the auto-advance
	 * runnable stops rescheduling itself while it is false.
	 */
	public static boolean isRunning = false;

	// image
	public static String imgkeyprefix = "com.wellavo.forehead.";
	private ArrayList<Object> mDataList;
	/**
	 * Auto-advance interval in milliseconds (5 seconds), used for the first post and for each
	 * repost.
	 */
	private long duration = 5000;
	private Context mContext;
	private LinearLayout loadLayout = null;
	/**
	 * Static so a new load from any instance can cancel the earlier pending one; it is assigned
	 * only after the new task has been started.
	 */
	private static AsyncTask<?, ?, ?> _curTask;

	public ADView(Context context) {
		super(context);
		mContext = context;
		loadLayout = new LoadView(context);
		loadData();
	}

	public void loadData() {
		removeAllViews();
		addView(loadLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Cancelling the pending load keeps its onPostExecute, which clears this view's children,
		// from running after the new load begins.
		if (_curTask != null && !_curTask.isCancelled()) {
			_curTask.cancel(true);
		}
		this.loadTask = new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected synchronized Boolean doInBackground(Object... params) {
				// get ad list
				mDataList = DataManager.getADModelList();
				if (mDataList != null) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Skips all view changes when the index activity is no longer running.
				if (!IndexActivity.isRunning) {
					return;
				}
				removeAllViews();
				if (result) {
					isRunning = true;
					addView(initGallery());
					// Starts the auto-advance loop; the runnable reposts itself each time it runs.
					handler.postDelayed(runnable, duration);
					bringChildToFront(loadLayout);
					loadLayout.setVisibility(View.GONE);
				} else {
					Button failBtn = new Button(mContext);
					failBtn.setText("下载数据失败，重新下载");
					failBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Retries by running the whole load again, which first restores the
							// loading view.
							loadData();
						}

					});
					LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					flp.topMargin = 20;
					addView(failBtn, flp);
				}
			}
		};
		// Above API level 11 the task runs on IndexActivity's shared limited executor; otherwise
		// plain execute() uses the platform default.
		if (AppContext.getAPILevel() > 11) {
			loadTask.executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR);
		} else {
			loadTask.execute();
		}
		_curTask = loadTask;
	}
	
	public static void cancelTask(){
		if (_curTask != null && !_curTask.isCancelled()) {
			_curTask.cancel(true);
		}
	}

	AsyncTask<Object, Object, Boolean> loadTask = null;

	private View initGallery() {
		mGallery = new MyGallery(mContext);
		mGallery.setAdapter(new MyAdapter());
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions run far past the list size, so the position is folded back
				// into it; e.g. with 3 ads, position 7 maps to ad 1.
				int index = position % mDataList.size();
				ADModel model = (ADModel) mDataList.get(index);
				Message msg = new Message();
				msg.obj = model.mBookID;
				msg.what = 2000006;
				IndexActivity.contentHandle.sendMessage(msg);
			}

		});
		return mGallery;
	}

	public Handler handler = new Handler();
	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mDataList == null || mDataList.size() == 0) {
				return;
			}
			if (isRunning == false) {
				return;
			}
			if (mGallery == null) {
				return;
			}
			// A right-arrow key press makes the Gallery step forward one item, with the same
			// animation as a user keypress.
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			handler.postDelayed(this, duration);
		}
	};

	class MyAdapter extends BaseAdapter {

		Gallery.LayoutParams lp = new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		@Override
		public int getCount() {
			if (mDataList == null || mDataList.size() == 0) {
				return 0;
			}
			// Reports a huge count so the gallery can be scrolled forward practically without end;
			// getItem and getView wrap positions with modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// the adapter repeats the list endlessly
			return mDataList.get(position % mDataList.size());
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (mDataList.size() == 0) {
				text = new TextView(mContext);
				text.setLayoutParams(lp);
				text.setText("无数据");
			} else {
				int resultPos = position % mDataList.size();
				ADModel model = (ADModel) mDataList.get(resultPos);
				String bitmapPath = model.mImgPath;

				// The cache key uses the wrapped list index, so with 3 ads position 7 uses the
				// same key as position 1.
				Bitmap bitmap = BitmapCache.getSimpleBitmap(imgkeyprefix
						+ resultPos, bitmapPath);
				// A missing bitmap still yields a full-size blank TextView, so the slot is kept.
				if (bitmap == null) {
					text = new TextView(mContext);
					text.setLayoutParams(lp);
					Log.d("wellavo", bitmapPath + "文件不存在");
				} else {
					text = new TextView(mContext);
					BitmapDrawable newBackground = new BitmapDrawable(bitmap);
					text.setBackgroundDrawable(newBackground);
					text.setLayoutParams(lp);
				}

			}
			return text;
		}
	}

	class MyGallery extends Gallery {

		public MyGallery(Context context) {
			super(context);
		}

		/**
		 * Replaces the default momentum scroll with exactly one step per fling, in the direction
		 * of the swipe.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int kEvent;
			if (isScrollingLeft(e1, e2)) {
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);
			return true;
		}

		/**
		 * True when the finger moved right (end x greater than start x), which should show the
		 * previous item, hence the left key.
		 */
		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
			return e2.getX() > e1.getX();
		}
	}

}
