/*
 * Shows the category list, loading its data off the UI thread. The constructor puts up a LoadView
 * and calls loadData, whose AsyncTask fetches DataManager.getCategoryList into mDataList in the
 * background. On the UI thread, onPostExecute replaces the loader with either a scrollable column
 * of CategoryItemView entries or a retry button that runs loadData again.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.wellavo.bookcity.data.DataManager;
import com.wellavo.common.AppContext;

import java.util.ArrayList;

public class CategoryView extends FrameLayout
{
	private ArrayList<Object> mDataList;
	private Context mContext;

	public CategoryView(Context context)
	{
		super(context);
		mContext = context;
		// 初始化异步获取数据
		loadLayout = new LoadView(mContext);
		loadData();
	}

	FrameLayout.LayoutParams full = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);

	LoadView loadLayout;
	AsyncTask<Object, Object, Boolean> loadTask = null;

	private void loadData()
	{
		// Clears any earlier result or retry button so only the loader shows while fetching.
		this.removeAllViews();
		this.addView(loadLayout, full);

		loadTask = new AsyncTask<Object, Object, Boolean>()
		{
			@Override
			protected synchronized Boolean doInBackground(Object... params)
			{
				try
				{
					// An exception here leaves mDataList as it was, and success is judged only by
					// whether it is non-null.
					mDataList = DataManager.getCategoryList();
				}
				catch (Exception ex)
				{

				}
				return mDataList != null ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Runs on the UI thread and removes the loader before adding the result.
				CategoryView.this.removeAllViews();
				if (result)
				{
					ScrollView sl = new ScrollView(mContext);
					LinearLayout ll = new LinearLayout(mContext);
					ll.setOrientation(LinearLayout.VERTICAL);
					CategoryView.this.addView(sl, full);
					sl.addView(ll);
					for (Object model : mDataList)
					{
						CategoryItemView item = new CategoryItemView(mContext,
								model);
						LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						itemLp.leftMargin = 10;
						itemLp.rightMargin = 10;
						itemLp.bottomMargin = 10;
						ll.addView(item, itemLp);
					}
				}
				else
				{
					Button tip = new Button(mContext);
					tip.setText("下载数据失败，重新下载");
					tip.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Retry rebuilds the loader view and starts a fresh task.
							loadData();
						}
					});

					LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					flp.topMargin = 20;

					CategoryView.this.addView(tip, flp);
				}
			}
		};
		
		// Above API 11 the task runs on the thread pool instead of the default serial queue; older
		// levels use plain execute.
		if (AppContext.getAPILevel() > 11)
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			loadTask.execute();
	}
}
