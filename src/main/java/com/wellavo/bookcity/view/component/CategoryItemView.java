/*
 * A collapsible category entry: a title button toggles a two-column grid of child category buttons
 * beneath it. The grid is built on the first expansion, then kept and only removed or re-added on
 * later toggles. Tapping a child posts a Message carrying that child's model to
 * IndexActivity.contentHandle. All grid sizes scale from the screen width against a 640 px base.
 */
package com.wellavo.bookcity.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellavo.bookcity.data.CategoryModel;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;

public class CategoryItemView extends LinearLayout
{

	LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, 100);

	public CategoryModel mModel;

	public Button mButton;
	private boolean isShowChild = false;

	public CategoryItemView(Context context)
	{
		super(context);
		mContext = context;
		screenWidth = AppContext.getScreenWidth((Activity) context);
		// For a 720 px screen: itemWidth 720*270/640 = 303, itemHeight 303*109/276 = 119, margin
		// 33, topmargin 11, all by integer division.
		itemWidth = screenWidth * 270 / 640;
		itemHeight = itemWidth * 109 / 276;
		margin = screenWidth * 30 / 640;
		topmargin = screenWidth * 10 / 640;
		btnLp.setMargins(10, 0, 10, 0);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
	}

	public CategoryItemView(Context context, Object model)
	{
		this(context);
		// The model must be a CategoryModel, and it has to be set before setTitleView reads its
		// name.
		mModel = (CategoryModel) model;
		setTitleView();
	}

	View.OnClickListener mListener = null;
	public Context mContext;
	private RelativeLayout childCatLay;
	private int screenWidth;
	private int itemWidth;
	private int itemHeight;
	private int margin;
	private int topmargin;

	private void setChildCatLay()
	{
		if (childCatLay == null)
		{
			childCatLay = new RelativeLayout(mContext);
			// RelativeLayout places buttons by margins: even indexes hug the left, odd the right,
			// and row i/2 sets the top offset; with the sizes above, i = 3 sits right at topMargin
			// (119+11)*1 = 130.
			for (int i = 0; i < mModel.childList.size(); i++)
			{
				CategoryModel model = mModel.childList.get(i);
				Button btn = new Button(mContext);
				btn.setBackgroundResource(R.drawable.itemcat);
				btn.setText(model.mName);
				btn.setTextSize(BookView.normalfontsize);
				btn.setSingleLine(true);
				RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(
						itemWidth, itemHeight);
				itemLp.alignWithParent = true;
				if (i % 2 == 0)
				{
					itemLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					itemLp.leftMargin = margin;
				}
				else
				{
					itemLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					itemLp.rightMargin = margin;
				}
				int row = i / 2;
				itemLp.topMargin = (itemHeight + topmargin) * row;
				btn.setTag(model);
				btn.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 通知主线程显示某个类别的书籍
						Message msg = new Message();
						msg.what = 2000002;
						// The tapped child's CategoryModel is taken from the button tag and sent
						// as the message object.
						msg.obj = v.getTag();
						IndexActivity.contentHandle.sendMessage(msg);
					}
				});

				childCatLay.addView(btn, itemLp);
			}
		}
		// The cached layout is re-added on each expansion, which works because collapsing removes
		// it first.
		addView(childCatLay);
	}

	private void setTitleView()
	{
		mButton = new Button(mContext);
		mButton.setBackgroundResource(R.drawable.category_close);
		mButton.setTextSize(BookView.bigfontsize);
		mButton.setText(mModel.mName);
		mButton.setTextColor(Color.BLACK);
		addView(mButton, btnLp);
		// 设置监听事件
		mButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchChildView();
			}
		});
	}

	private void switchChildView()
	{
		if (isShowChild)
		{
			mButton.setBackgroundResource(R.drawable.category_close);
			// 隐藏子view
			if (childCatLay != null)
			{
				removeView(childCatLay);
			}
		}
		else
		{
			mButton.setBackgroundResource(R.drawable.category_open);
			// 显示子view
			setChildCatLay();
		}
		// Flipped after the branch so the flag records the state just shown.
		isShowChild = !isShowChild;
		requestLayout();
	}
}
