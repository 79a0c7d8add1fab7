/*
 * Horizontal, right-aligned row showing a book's comment count as HTML next to its StarLayout
 * rating. Clicking anywhere on the row hands the book to IndexActivity's content handler as a
 * message.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.bookcity.phenix.IndexActivity;

/**
 * 
 * @ClassName: BookCommentView
 * @Description: 图书评论星级评论等
 *
 */
public class BookCommentView extends LinearLayout {
	private Context mContext;
	private TextView textComment;
	private CityBookModel mBook;
	
	public BookCommentView(Context context, CityBookModel book) {
		super(context);
		mContext = context;
		mBook = book;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
		setCommentView();
		setLevelView();
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses message code 2000005 with the book as obj; what that code does is decided
				// by IndexActivity.contentHandle.
				Message msg = new Message();
				msg.what = 2000005;
				msg.obj = mBook;
				IndexActivity.contentHandle.sendMessage(msg);
			}
		});
	}

	private void setCommentView(){
		textComment = new TextView(mContext);
		/*
		 * mBook.mCommentSum 评论人数，以 HTML 格式显示
		 */
		String commentInfo = String.format(Constants.BOOK_DETAIL_COMMENT_INFOR, mBook.mCommentSum);
		textComment.setText(Html.fromHtml(commentInfo));
		textComment.setTextColor(Color.rgb(123, 41, 0));
		textComment.setTextSize(BookView.smallfontsize);
		addView(textComment);
	}
	
	private void setLevelView(){
		StarLayout starLayout = new StarLayout(mContext,mBook.mLevel);
		addView(starLayout);
	}
	
}
