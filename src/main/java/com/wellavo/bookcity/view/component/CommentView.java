/*
 * Shows one existing comment as a vertical layout. A header row holds a read-only star rating, the
 * commenter line, a stretching spacer and the date, and the comment text sits below it. The
 * constructor builds the views once and calls setView to fill the texts. setView can be called
 * again to show another CommentModel, but the stars keep the grade given to the constructor.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavo.bookcity.data.CommentModel;

public class CommentView extends LinearLayout {
	private TextView textCommentDate;
	private TextView textComment;
	private TextView textCommenter;
	private StarLayout starLayout;
	private Context mContext;

	public CommentView(Context context, CommentModel comment) {
		super(context);
		this.setPadding(10, 5, 0, 5);
		mContext = context;
		this.setOrientation(VERTICAL);
		LinearLayout actionLay = new LinearLayout(mContext);
		actionLay.setOrientation(LinearLayout.HORIZONTAL);
		actionLay.setGravity(Gravity.CENTER_VERTICAL);
		starLayout = new StarLayout(mContext, comment.mGrade);
		textCommenter = new TextView(mContext);
		textCommenter.setTextColor(Color.BLACK);
		// All text sizes follow BookView.smallfontsize, three units smaller.
		textCommenter.setTextSize(BookView.smallfontsize - 3);
		textCommentDate = new TextView(mContext);
		textCommentDate.setTextColor(Color.BLACK);
		textCommentDate.setTextSize(BookView.smallfontsize - 3);
		LinearLayout blankLay = new LinearLayout(context);
		// The weight-1 spacer takes the free width, so the date sits at the right end of the
		// header row.
		LinearLayout.LayoutParams blankLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		actionLay.addView(starLayout);
		actionLay.addView(textCommenter);
		actionLay.addView(blankLay, blankLp);
		actionLay.addView(textCommentDate);
		this.addView(actionLay);
		textComment = new TextView(context);
		textComment.setTextSize(BookView.smallfontsize - 3);
		textComment.setTextColor(Color.BLACK);
		this.addView(textComment);
		this.setView(comment);
	}

	public void setView(CommentModel comment) {
		// A fixed label comes before the user name and a dash follows it.
		textCommenter.setText("评论人：" + comment.mUserName + " - ");
		textCommentDate.setText(comment.mDate);
		textComment.setText(comment.mContent);
	}

}
