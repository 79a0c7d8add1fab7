/*
 * Renders one row of a book list: cover on the left, a weighted middle column with title, author
 * and a two-line intro, and a right column with a price/action button, comment count and star
 * rating. The constructor creates all widgets once and then calls setBook to fill them; setNewBook
 * refills the same row for another model. Each fill rewrites the action button's text and listener
 * in every branch so a reused row keeps no handler from its previous book. The static font sizes
 * and image key prefix are also read by other views in this package.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;
import com.wellavo.common.BitmapCache;
import com.wellavo.common.StringUtils;

public class BookView extends LinearLayout
{

	Context mContext;
	CityBookModel mModel;
	LinearLayout.LayoutParams bookIconLp = null;
	LinearLayout.LayoutParams bookInforLp = null;
	LinearLayout.LayoutParams bookActionLp = null;

	TextView bookName;
	TextView bookIntroduce;
	TextView bookAuthor;// 要显示作者信息

	TextView priceText;
	TextView commentCount;
	StarLayout starLayout;
	ImageView bookIcon;// 图标

	public BookView(Context context, CityBookModel model)
	{

		super(context);
		mModel = model;
		// Screen width comes from the hosting IndexActivity, so the cast requires that activity as
		// context.
		mBookWidth = AppContext.getScreenWidth((IndexActivity) context);
		mContext = context;

		// Fixed 80x122 pixel cover, with outer margins from Constants and a 2 px gap toward the
		// info column.
		bookIconLp = new LinearLayout.LayoutParams(80, 122);
		bookIconLp.setMargins(Constants.bookViewHorPadding, Constants.bookViewVerPadding, 2,
				Constants.bookViewVerPadding);

		// Weight 1 makes the info column absorb the width left between the fixed cover and the
		// action column.
		bookInforLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		bookInforLp.setMargins(2, Constants.bookViewVerPadding, 2, Constants.bookViewVerPadding);

		bookActionLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bookActionLp.setMargins(2, Constants.bookViewVerPadding, Constants.bookViewHorPadding,
				Constants.bookViewVerPadding);
		this.setGravity(Gravity.CENTER);

		bookIcon = new ImageView(context);

		// The child layouts must exist before setBook, which writes into the fields they create.
		LinearLayout bookInfor = this.getInforLayout(context);
		LinearLayout bookAction = this.getActionLayout(context);

		this.addView(bookIcon, bookIconLp);
		this.addView(bookInfor, bookInforLp);
		this.addView(bookAction, bookActionLp);
		this.setBook(model);
	}

	public LinearLayout getActionLayout(Context context)
	{
		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setGravity(Gravity.CENTER);
		priceText = new TextView(context);
		priceText.setTextColor(Color.WHITE);

		priceText.setBackgroundResource(R.drawable.pricebgsmall);
		// COMPLEX_UNIT_PX treats the shared font constants as raw pixels here.
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallfontsize);
		priceText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams pricewrap = new LinearLayout.LayoutParams(
				82, 50);
		pricewrap.topMargin = 2;
		pricewrap.bottomMargin = 2;
		commentCount = new TextView(context);
		commentCount.setTextColor(Color.rgb(129, 52, 13));

		commentCount.setText("评论:0条");
		commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallfontsize);

		// Starts at zero until setBook applies the model's level.
		starLayout = new StarLayout(context, 0.0);

		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wrap.topMargin = 2;
		wrap.bottomMargin = 2;

		result.addView(priceText, pricewrap);
		result.addView(commentCount, wrap);
		result.addView(starLayout, wrap);
		return result;

	}

	public LinearLayout getInforLayout(Context context)
	{
		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.VERTICAL);

		bookName = new TextView(context);
		bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigfontsize);
		bookName.getPaint().setFakeBoldText(true);
		bookName.setSingleLine(true);
		bookName.setTextColor(Color.BLACK);

		bookAuthor = new TextView(context);
		bookAuthor.setGravity(Gravity.CENTER_VERTICAL);
		bookAuthor.setTextColor(Color.rgb(136, 136, 136));
		bookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalfontsize);
		bookAuthor.setText("作者：webcat");

		LinearLayout.LayoutParams authlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		bookIntroduce = new TextView(context);
		// Exactly two lines, so every row's intro area has the same height whatever the text
		// length.
		bookIntroduce.setLines(2);
		bookIntroduce.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalfontsize);
		bookIntroduce.setTextColor(Color.rgb(136, 136, 136));

		result.addView(bookName);
		result.addView(bookAuthor, authlp);
		result.addView(bookIntroduce);

		return result;
	}

	GestureDetector mGesture;
	Bitmap bitmap;
	int mBookWidth = 0;
	int mBookHeight = 0;
	/**
	 * Pixel font sizes used throughout this view; other views pass the same values as sp.
	 */
	public static int bigfontsize = 24;
	public static int normalfontsize = 21;
	public static int smallfontsize = 18;
	/**
	 * Combined with a book id to form the BitmapCache key for that book's cover.
	 */
	public static String imgkeyprefix = "com.wellavo.book.detail";

	private void setBook(CityBookModel model)
	{

		// A null model blanks name and intro and hides the cover while keeping its space; author,
		// comment count, stars and the action button keep their old values.
		if (model == null)
		{
			bookName.setText("");
			bookIntroduce.setText("");
			bookIcon.setVisibility(View.INVISIBLE);
			bookIcon.setTag(null);
		}
		else
		{
			bookIcon.setVisibility(View.VISIBLE);
			bookName.setText(model.mBookName);
			String intro = model.mDescripation;
			// An empty intro is replaced by a placeholder text before the length check.
			if (StringUtils.isEmpty(intro)) intro = "暂无介绍";
			// Longer intros are cut to 50 characters plus an ellipsis: an 80-character intro
			// becomes 53 characters.
			if(intro.length()>50){
				intro = intro.substring(0,50);
				intro += "...";
			}
			bookIntroduce.setText(intro);
			String path = model.mCoverPath;

			bookIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bitmap = BitmapCache.getSimpleBitmap(imgkeyprefix + model.mBookID, path);
			if (bitmap == null)
			{
				bookIcon.setImageResource(R.drawable.default_icon);
				Log.d("wellavo", path + "文件不存在");
			}
			else
			{
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				bookIcon.setImageDrawable(drawable);
			}

			// The tag carries the current model, and is cleared to null for an empty row.
			bookIcon.setTag(model);
			commentCount.setText("评论:" + model.mCommentSum + "条");
			bookAuthor.setText("作者:" + model.mAuthor);
			// 已下载显示阅读,免费或已购买显示下载
			if (IndexActivity.bookDownAction != null && IndexActivity.bookDownAction.isExists(model.mBookID))
			{
				priceText.setText("阅读");
				// 设置点击监听
				priceText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Reads mModel at tap time, not the parameter, so the tap follows whatever
						// book the row holds now.
						IndexActivity.bookDownAction.doClickAction(mContext, mModel);
					}
				});
			}
			else if (model.mPrice <= 0 || model.isBuyed)
			{// 显示下载
				priceText.setText("下载");
				// 设置点击监听
				priceText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (IndexActivity.bookDownAction != null)
						{
							IndexActivity.bookDownAction.doClickAction(mContext, mModel);
						}
					}
				});
			}
			else
			{// 收费未购买：复用的行不留下载
				// Clearing both text and listener stops a reused row from keeping a read or
				// download handler from the previous book.
				priceText.setText("");
				priceText.setOnClickListener(null);
			}
			starLayout.setStar(model.mLevel);
		}
	}

	public void setNewBook(CityBookModel model)
	{
		// Must precede setBook because the click listeners read mModel.
		mModel = model;
		setBook(model);
	}

}
