/*
 * Builds the summary strip at the top of a book's detail screen: a cover image on the left and, to
 * its right, a column with title, author, publish date and two action buttons. The constructor
 * only shows a LoadView sized from the screen width; setBookDetailSummaryView later clears it and
 * rebuilds every child from the given CityBookModel, and can be called again for another book.
 * Button taps go to IndexActivity.bookDownAction or to the hosting IndexActivity, so the context
 * must be an IndexActivity. The main button's label and handler depend on whether the book is
 * already stored locally, is free or bought, or is priced and unbought.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavo.bookcity.alipay.MobileSecurePayHelper;
import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcity.view.BookDetailView;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;
import com.wellavo.common.BitmapCache;
import com.wellavo.common.StringUtils;

public class BookDetailSummaryView extends LinearLayout
{
	private LinearLayout.LayoutParams wrapLp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private CityBookModel mBook;
	private IndexActivity mActivity;
	private Context mContext;
	/**
	 * Fixed 85x35 pixel size shared by both action buttons; getBtnView sets its left margin on
	 * each build.
	 */
	private LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(85,
			35);
	private LinearLayout.LayoutParams bookImgLp;
	private static String PRICE_FORMAT_STRING = "￥%1$.2f";
	private int mWidth = 0;
	private int mHeight = 0;
	private int mIconWidth = 0;
	private int mIconHeight = 0;
	
	public BookDetailSummaryView(Context context)
	{
		super(context);
		mContext = context;
		// The cast fails with ClassCastException for any other context; mActivity supplies the
		// screen width and receives the buy button.
		mActivity = (IndexActivity) context;
		setParams();
		LoadView load = new LoadView(context);
		// Placeholder that stays until setBookDetailSummaryView replaces it.
		addView(load, new LinearLayout.LayoutParams(mWidth, mHeight));
	}

	/**
	 * Weight 1 splits the column's height evenly among the title, author and button rows in
	 * getInforView.
	 */
	LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

	public void setParams()
	{
		mWidth = AppContext.getScreenWidth(mActivity) - 10;
		// Keeps a 614:245 width-to-height ratio with integer division: on a 720 px screen, width
		// 710 gives height 710*245/614 = 283.
		mHeight = mWidth*245/614;
		// Fixed 80x120 pixel cover with a 10 px gap before the info column.
		bookImgLp = new LinearLayout.LayoutParams(80,120);
		bookImgLp.rightMargin = 10;
	}

	public void setBookDetailSummaryView(CityBookModel model)
	{
		// Clearing first drops the loading placeholder or the previous book's views, so repeated
		// calls do not stack children.
		this.removeAllViews();
		mBook = model;
		this.setGravity(Gravity.LEFT | Gravity.TOP);
		this.setPadding(10, 10, 10, 10);
		this.addView(this.getIconView(mBook), bookImgLp);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		// Weight 1 lets the info column take all width left after the fixed-size cover.
		this.addView(this.getInforView(), llp);

	}

	private View getIconView(CityBookModel model)
	{
		String path = model.mCoverPath;
		// The cache key is BookDetailView.imgkeyprefix plus the book id; a null result means no
		// bitmap was available for the cover path.
		Bitmap bitmap = BitmapCache.getSimpleBitmap(BookDetailView.imgkeyprefix
	+ model.mBookID, path);
		ImageView bookIcon = new ImageView(mContext);
		if (bitmap == null)
		{
			Log.d("wellavo", path + "文件不存在");
			bookIcon.setBackgroundResource(R.drawable.default_icon);
		}
		else
		{
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			// FIT_XY stretches the cover to the full 80x120 box, ignoring its aspect ratio.
			bookIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			bookIcon.setImageDrawable(drawable);
		}
		return bookIcon;
	}

	private LinearLayout getInforView()
	{
		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.LEFT | Gravity.TOP);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textName = new TextView(mContext);
		textName.getPaint().setFakeBoldText(true);
		textName.setTextColor(Color.BLACK);
		textName.setText(mBook.mBookName);
		textName.setTextSize(BookView.normalfontsize);
		textName.setSingleLine(true);

		TextView textAuthor = new TextView(mContext);
		textAuthor.setTextColor(Color.BLACK);
		// The non-breaking space entities survive Html.fromHtml, which would collapse plain runs
		// of spaces; the author text is also parsed as HTML.
		textAuthor.setText(Html.fromHtml("作&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;者:"
				+ mBook.mAuthor));
		// Without a unit argument these sizes are read as sp, whereas BookView applies the same
		// constants as raw pixels.
		textAuthor.setTextSize(BookView.smallfontsize - 2);
		textAuthor.setGravity(Gravity.BOTTOM);
		textAuthor.setSingleLine(true);

		layout.addView(textName, nameLp);
		layout.addView(textAuthor, nameLp);
		layout.addView(this.getBtnView(), nameLp);
		return layout;
	}

	private View getBtnView()
	{
		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.BOTTOM);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView dateView = new TextView(mContext);
		dateView.setTextColor(Color.BLACK);
		dateView.setText(Html.fromHtml("出版时间:" + mBook.mPublishDT));
		dateView.setTextSize(BookView.smallfontsize - 2);
		dateView.setSingleLine(true);
		dateView.setGravity(Gravity.BOTTOM);
		// 添加几个按钮
		// 去试读
		layout.addView(dateView);
		TextView btnProbation = new TextView(mContext);
		btnProbation.setTextSize(BookView.smallfontsize-2);
		btnProbation.setBackgroundResource(R.drawable.btnbg);
		btnProbation.setText("试读");
		btnProbation.setTextColor(Color.WHITE);
		// The trial-read button appears only when both the trial book id and the trial URL are
		// non-empty.
		if (StringUtils.isEmpty(mBook.mTryBookID)
				|| StringUtils.isEmpty(mBook.mTryBookUrl))
		{
			btnProbation.setVisibility(View.GONE);
		}
		else
		{// 如果可以试读的话，显示
			btnProbation.setVisibility(View.VISIBLE);
			// 设置点击试读后的动作
			btnProbation.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 试读
					IndexActivity.bookDownAction.doProbationAction(mContext,
							mBook);
				}
			});
		}

		// 购买
		TextView btnBuy = new TextView(mContext);
		btnBuy.setTextSize(BookView.smallfontsize);
		btnBuy.setBackgroundResource(R.drawable.btnbg);
		btnBuy.setTextColor(Color.WHITE);
		btnBuy.setText("收拾收拾");
		// The activity gets the button before its label and listener are set below.
		mActivity.setBuyButton(btnBuy);
		
		// Choice order: a book already present locally shows a read action; otherwise a price of 0
		// or below, or a bought flag, shows download; only a priced, unbought book shows buy.
		if(IndexActivity.bookDownAction!=null&&IndexActivity.bookDownAction.isExists(mBook.mBookID)){
			btnBuy.setVisibility(View.VISIBLE);
			btnBuy.setText("阅读");
			btnBuy.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//阅读点击后的事件
					IndexActivity.bookDownAction.doClickAction(mContext, mBook);
				}
			});
		}else{
			if(mBook.mPrice<=0||mBook.isBuyed){
				//免费或已经购买的书显示一个下载按钮
				btnBuy.setText("下载");
				btnBuy.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// 下载
						if(IndexActivity.bookDownAction!=null){
							IndexActivity.bookDownAction.doClickAction(mContext,mBook);
						}
					}
				});
			}else{
				btnBuy.setText("购买");
				btnBuy.setOnClickListener(new OnClickListener()
				{
		
					@Override
					public void onClick(View v)
					{
						if (IndexActivity.bookDownAction != null)
						{
							// Purchase runs only if bookDownAction exists and the secure-pay
							// helper detects its plugin; otherwise the tap does nothing here.
							MobileSecurePayHelper helper = new MobileSecurePayHelper(
									mContext);
							boolean isMobile_spExist = helper.detectMobile_sp();
							if (isMobile_spExist)
							{// 安全支付插件存在
								// isBuyed is read again at tap time, so if it has been set on this
								// model since the button was built, the tap downloads instead of
								// buying.
								if(mBook.isBuyed){
									//判断购买了没有,如果购买了就直接下载了
									IndexActivity.bookDownAction.doClickAction(mContext, mBook);
								}else{
									// 没有购买,需要购买
									mActivity.doBuyBookAction(mBook);								
								}
		
							}
						}
					}
				});				
			}
		}
		btnProbation.setGravity(Gravity.CENTER);
		btnBuy.setGravity(Gravity.CENTER);
		// Set on the shared btnLp, so both buttons get the same 10 px gap to their left.
		btnLp.leftMargin = 10;
		layout.addView(btnProbation, btnLp);
		layout.addView(btnBuy,btnLp);
		return layout;
	}
}
