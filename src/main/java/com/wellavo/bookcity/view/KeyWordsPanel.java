/*
 * Shows a loading view while a background task fetches keyword strings from DataManager, then
 * replaces it with the keywords. They are placed in a three-column grid by absolute margins, each
 * in a random color, and each forwards its text to IndexActivity.contentHandle when tapped. A null
 * or empty list leaves the panel empty.
 */
package com.wellavo.bookcity.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcity.view.component.LoadView;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;

import java.util.ArrayList;

public class KeyWordsPanel extends RelativeLayout {
	// status
	private ArrayList<String> mKeyWords;
	private Context mContext;
	AsyncTask<?, ?, ?> _curTask;

	public KeyWordsPanel(Context context) {
		super(context);
		mContext = context;
		addView(new LoadView(context), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		if (_curTask != null) {
			_curTask.cancel(true);
		}
		if (AppContext.getAPILevel() > 11) {
			_curTask = new LoadKeyWordTask()
					.executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR);
		} else {
			_curTask = new LoadKeyWordTask().execute();
		}
	}

	class LoadKeyWordTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			mKeyWords = DataManager.getKeyWordList();
			if (mKeyWords != null && mKeyWords.size() > 0) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			removeAllViews();
			if (result) {
				// Uses the width already measured by layout; if the panel has not been measured
				// yet this is 0 and every keyword gets x = 20.
				int width = getMeasuredWidth();
				for (int index = 0; index < mKeyWords.size(); index++) {
					// Each color component falls in 0 to 254, because the product stays below 255
					// before truncation.
					int r = (int) (255 * Math.random());
					int g = (int) (255 * Math.random());
					int b = (int) (255 * Math.random());

					// Three keywords per row, rows 100 pixels apart; e.g. width 480 and index 4
					// give column 1, so x = 160 + 20 = 180 and y = 100.
					int x = (index % 3) * (width / 3) + 20;
					int y = (index / 3) * 100;

					TextView text = new TextView(mContext);
					text.setText(mKeyWords.get(index));
					text.setGravity(Gravity.CENTER);

					LayoutParams lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.leftMargin = x;
					lp.topMargin = y;
					text.setTextColor(Color.rgb(r, g, b));
					text.setPadding(5, 5, 5, 5);
					text.setBackgroundResource(R.drawable.textbg);
					// The tag carries the keyword, so the click listener sends the tapped text.
					text.setTag(mKeyWords.get(index));
					addView(text, lp);

					text.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 2000004;
							msg.obj = v.getTag();
							IndexActivity.contentHandle.sendMessage(msg);
						}

					});
				}
			}
		}

	}
}
