/*
 * Builds a comment-entry panel for one book: a top row with refresh and close buttons, a star
 * rating row, a single-line name field, a multi-line content field and a submit button. Most sizes
 * are fractions of the screen width, read through an Activity cast of the context, so the context
 * must be an Activity. Submit and close share one click listener. On submit it packs the fields
 * into a CommentModel and posts it to IndexActivity.contentHandle. It then dismisses
 * BookCommentDetailView.dlg.
 */
package com.wellavo.bookcity.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellavo.bookcity.data.CommentModel;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;
import com.wellavo.common.ImageUtils;
import com.wellavo.common.StringUtils;

public class CommentActionLayout extends LinearLayout {
	private Context mContext;
	private StarActionLayout star;
	private EditText editContent;
	private EditText editTitle;
	private String mBookID;
	/**
	 * Fixed view IDs let the shared listener tell the close button from the submit button.
	 */
	private final static int id_close = 1000001;
	private final static int id_submit = 1000002;
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case id_submit:
				CommentModel comment = new CommentModel();
				comment.mContent = editContent.getText().toString();
				comment.mTitle = editTitle.getText().toString();
				// An empty name falls back to a fixed default title, so only the content is
				// required.
				if (StringUtils.isEmpty(comment.mTitle)) {
					comment.mTitle = "匿名";
				}
				// With empty content the method returns before the dismiss at the end, leaving the
				// dialog open so the user can keep typing.
				if (!StringUtils.isEmpty(comment.mContent)) {
					comment.mGrade = star.getValue();
					comment.mBookID = mBookID;
					// hand the comment over to the content handler for submission
					Message msg = new Message();
					msg.what = 2000010;
					msg.obj = comment;
					IndexActivity.contentHandle.sendMessage(msg);
				} else {
					return;
				}
				break;
			case id_close:
			default:
				break;
			}
			// Reached after a successful submit and for the close button or any other ID, so each
			// of these closes the dialog.
			BookCommentDetailView.dlg.dismiss();
		}
	};

	public CommentActionLayout(Context context, String bookID) {
		super(context);
		mContext = context;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		mBookID = bookID;
		ImageUtils.setViewBackground(this, R.drawable.comment_bg);
		LinearLayout topLay = new LinearLayout(mContext);
		topLay.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams topLayLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		Button btnClose = new Button(mContext);
		btnClose.setBackgroundResource(R.drawable.comment_close);
		Button btnRefresh = new Button(mContext);
		btnRefresh.setBackgroundResource(R.drawable.comment_refresh);
			
		btnClose.setOnClickListener(clickListener);
		btnClose.setId(id_close);
		// sizes are scaled against a layout 617 units wide
		int btnWidth = AppContext.getScreenWidth((Activity) mContext)*32/617;
		int btnHeight = AppContext.getScreenWidth((Activity) mContext)*31/617;
		LinearLayout.LayoutParams btnLp = new LayoutParams(btnWidth, btnHeight);
		// Side margins are 70/617 of the screen width and the top margin is 10/617; both top-row
		// buttons share this btnLp.
		int margin = (AppContext.getScreenWidth((Activity) mContext)*70/617);
		btnLp.leftMargin=margin;
		btnLp.rightMargin=margin;
		margin = (AppContext.getScreenWidth((Activity) mContext)*10/617);
		btnLp.topMargin=margin;
		
		// An empty weight-1 layout between refresh and close takes the remaining width, pushing
		// refresh to the left edge and close to the right.
		LinearLayout.LayoutParams blankLp = new LayoutParams(LayoutParams.FILL_PARENT, btnHeight,1);

		topLay.addView(btnRefresh,btnLp);
		topLay.addView(new LinearLayout(mContext),blankLp);
		topLay.addView(btnClose,btnLp);
		addView(topLay, topLayLp);

		LinearLayout.LayoutParams wrapLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wrapLp.topMargin = 10;
		wrapLp.bottomMargin = 10;
		// The rating starts at 0, so the first star is set unselected before the user taps any.
		star = new StarActionLayout(context, 0.00);
		addView(star, wrapLp);

		editTitle = new EditText(context);
		editTitle.setSingleLine(true);
		editTitle.setBackgroundResource(R.drawable.comment_titlebg);
		editTitle.setHint("昵称:");
		editTitle.setTextSize(10);
		// The name and content fields share this width of 480/617 of the screen; titleHeight is
		// reused below for the content field's height of 166/617.
		int titleWidth = AppContext.getScreenWidth((Activity) mContext) * 480 / 617;
		int titleHeight = AppContext.getScreenWidth((Activity) mContext) * 40 / 617;
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(titleWidth, titleHeight);
		editTitle.setPadding(20, 2, 2, 2);
		addView(editTitle, titleLp);

		editContent = new EditText(context);
		editContent.setGravity(Gravity.TOP);
		editContent.setBackgroundResource(R.drawable.comment_contentbg);
		editContent.setHint("内容...");
		editContent.setTextSize(10);
		titleHeight = AppContext.getScreenWidth((Activity) mContext) * 166 / 617;
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(titleWidth, titleHeight);
		addView(editContent, contentLp);
		Button btnDo = new Button(context);
		btnDo.setBackgroundResource(R.drawable.comment_do);
		btnDo.setText("提交评论");
		btnDo.setId(id_submit);
		btnDo.setOnClickListener(clickListener);
		btnDo.setPadding(0, 0, 0, 0);
		btnDo.setTextColor(Color.WHITE);
		// titleWidth and titleHeight are reused again for the submit button's size of 250/617 by
		// 51/617.
		titleWidth = AppContext.getScreenWidth((Activity) mContext) * 250 / 617;
		titleHeight = AppContext.getScreenWidth((Activity) mContext) * 51 / 617;
		LinearLayout.LayoutParams btnDoLp = new LinearLayout.LayoutParams(titleWidth, titleHeight);
		margin = (AppContext.getScreenWidth((Activity) mContext)*80/617);
		btnDoLp.bottomMargin=margin;
		margin = (AppContext.getScreenWidth((Activity) mContext)*20/617);
		btnDoLp.topMargin=margin;
		addView(btnDo, btnDoLp);
	}
}
