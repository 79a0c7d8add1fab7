/*
 * Shows a book's reader comments. The constructor shows a loading view, and loadData fetches the
 * list on a background AsyncTask. onPostExecute then either builds the page with initView or shows
 * a retry button that runs loadData again. The page has a header with a comment button, comment
 * count and StarLayout, divider lines, a caption, and a ListView whose MyAdapter renders each
 * CommentModel as a CommentView. The button opens a Dialog holding a CommentActionLayout for the
 * book's ID.
 */
package com.wellavo.bookcity.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.data.CommentModel;
import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.phenix.Constants;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;

import java.util.ArrayList;

/**
 * 
 * @ClassName: BookCommentDetailView
 * @Description: 图书相关评论列表
 *
 */
public class BookCommentDetailView extends LinearLayout {
	private Context mContext;
	LoadView loadView;
	/**
	 * Weight 1 makes the view take the remaining space; this one params object is reused for the
	 * loading view and the comment count.
	 */
	private LinearLayout.LayoutParams fullLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
	private CityBookModel book;
	/**
	 * Filled by MyTask on the background thread; null until a load succeeds.
	 */
	private ArrayList<CommentModel> commentList = null;
	/**
	 * Kept so a new loadData can cancel a load still running.
	 */
	AsyncTask<?, ?, ?> _curTask;
	/**
	 * Static, so it holds the dialog most recently opened by any instance; each click replaces it.
	 */
	public static Dialog dlg = null;
	
	public BookCommentDetailView(Context context, CityBookModel b) {
		super(context);
		mContext = context;
		book = b;
		loadView = new LoadView(context);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(5, 0, 5, 0);
		loadData();
	}
	
	/**
	 * Resets the shared Constants.page_start to 0, swaps the content for the loading view and
	 * starts a fresh MyTask.
	 */
	public void loadData(){
		removeAllViews();
		Constants.page_start = 0;
		addView(loadView,fullLp);
		
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older load cannot
		// rebuild the view over a newer one.
		if (_curTask != null)
			_curTask.cancel(true);
		
		if(AppContext.getAPILevel() > 11)
		{
			//执行独立的线程池
			_curTask = new MyTask().executeOnExecutor(IndexActivity.LIMITED_TASK_EXECUTOR);
	    }else
	    {
		    _curTask = new MyTask().execute();
	    }
	}
	
	

	/**
	 * Runs only after a successful load, so commentList is non-null here. mContext must be an
	 * Activity because of the casts below.
	 */
	public void initView(){
		LinearLayout commentAction = new LinearLayout(mContext);
		//顶部和评论条幅之间有个间距
		int topMargin = (50*AppContext.getScreenWidth((Activity)mContext))/640;
		commentAction.setOrientation(LinearLayout.HORIZONTAL);
		//我要评论 的文本按钮及其属性
		int btnWidth = (50+77)*AppContext.getScreenWidth((Activity)mContext)/640;
		int btnHeight = (31+15)*AppContext.getScreenWidth((Activity)mContext)/640;
		TextView commentBtn = new TextView(mContext);
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(btnWidth,btnHeight);
		commentBtn.setBackgroundResource(R.drawable.commentaction);
		commentBtn.setText("我要评论");
		commentAction.addView(commentBtn,btnlp);
		commentBtn.setOnClickListener(new ActionClickListener());

		//评论信息显示
		TextView textCommentCnt = new TextView(mContext);
		textCommentCnt.setGravity(Gravity.RIGHT);
		textCommentCnt.setTextSize(BookView.smallfontsize);
		textCommentCnt.setTextColor(Color.rgb(129, 52, 13));
		
		// The comment count is formatted into the Constants template and rendered as HTML.
		textCommentCnt.setText(Html.fromHtml(String.format(Constants.BOOK_DETAIL_COMMENT_INFOR,book.mCommentSum)));
		commentAction.addView(textCommentCnt,fullLp);
		
		//图书关联的星级评论信息
		StarLayout starLayout = new StarLayout(mContext,book.mLevel);
		commentAction.addView(starLayout);
		LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		actionLp.setMargins(30, topMargin, 30, 10);
		//宽*高
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 3);
		
		//添加我要评论及星级等
		addView(commentAction,actionLp);
		//点击无效
		commentAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		//添加线条
		addView(getLine(),lineLp);
		
		LinearLayout.LayoutParams shortLineLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 3);
		shortLineLp.leftMargin = 40;
		shortLineLp.rightMargin = 30;
		
		TextView textReader = new TextView(mContext);
		textReader.setText("读者评论:");
		textReader.setTextSize(BookView.smallfontsize);
		textReader.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams readerLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		readerLp.leftMargin = 50;
		readerLp.rightMargin = 30;
		readerLp.topMargin = 20;
		
		//添加读者评论
		addView(textReader,readerLp);
		addView(getLine(),shortLineLp);
		  
		/**
		 * 具体读者评论列表内容
		 */
		ListView mListView = new ListView(mContext);
		mListView.setFadingEdgeLength(0);
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setFastScrollEnabled(false);
		mListView.setDivider(mContext.getResources().getDrawable(R.drawable.listline));
		// Zero is a transparent cache hint and selector, so rows show no tint while scrolling or
		// when pressed.
		mListView.setCacheColorHint(0);
		mListView.setClickable(false);
		mListView.setSelected(false);
		mListView.setFocusable(false);
		mListView.setSelector(new ColorDrawable(0));
		
		MyAdapter myAdapter = new MyAdapter(mContext,commentList);
		mListView.setAdapter(myAdapter);
		
		LinearLayout.LayoutParams listViewLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listViewLp.leftMargin = 40;
		listViewLp.rightMargin = 30;
		addView(mListView,listViewLp);
	}
	
	/**
	 * 获取条线条imageview
	 * 
	 * @return
	 */
	public View getLine() {
		ImageView imgLine3 = new ImageView(mContext);
		imgLine3.setImageResource(R.drawable.line3);
		imgLine3.setScaleType(ScaleType.FIT_XY);
		return imgLine3;
	}
	
	/**
	 * LISTENER 
	 * 
	 * @Description: 添加一个评论按钮的监听事件
	 * @Description: 监听用户点击“添加评论”事件 形成 模态窗口==》请输入对应用户评论
	 *
	 */
	class ActionClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			//显示上传评论窗口
			//设置窗口大小
			int mWidth = 617*AppContext.getScreenWidth((Activity)mContext)/617;
			int mHeight = 460*AppContext.getScreenWidth((Activity)mContext)/617;
			
			//动作模块/agent
			CommentActionLayout actionLay = new CommentActionLayout(mContext,book.mBookID);
			
			// The window content is set after show(), and the transparent background lets the
			// layout's own drawable show.
			dlg = new Dialog(mContext);
			dlg.show();
			dlg.getWindow().setContentView(actionLay, new ViewGroup.LayoutParams(mWidth, mHeight));
			dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
	}
	
	/**
	 * 
	 * @ClassName: MyAdapter
	 * @Description: 填充评论内容列表
	 *
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<CommentModel> commentList;
		
		public MyAdapter(Context context, ArrayList<CommentModel> list){
			commentList = list;
		}

		@Override
		public int getCount() {
		
			// Requires a non-null list, which holds because the adapter is built only after a
			// successful load.
			return commentList.size();
		}

		@Override
		public CommentModel getItem(int position) {
	
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
		
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentModel model = getItem(position);
			CommentView commentView;
			// Recycled rows are rebound with setView instead of rebuilt; the cast holds because
			// getView only ever returns CommentView.
			if(convertView!=null){
				commentView = (CommentView)convertView;
				commentView.setView(model);
			}else{
				commentView = new CommentView(mContext,model);
			}
			return commentView;
		}
		
	}
	class MyTask extends AsyncTask<Object, Object, Boolean> {
		
		
		@Override
		protected synchronized Boolean doInBackground(Object... params) {
			commentList = DataManager.getCommentList(book.mBookID);
			if (commentList!=null) {
				return true;
			}
			else {
				return false;
			}
				
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Removes the loading view before showing either the page or the retry button.
			removeAllViews();
			if (result) {
				initView();
			}
			else {
				Button failBtn = new Button(mContext);
				failBtn.setText("下载数据失败，重新下载");
				failBtn.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadData();
						
					}
				});
				LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				flp.topMargin = 20;
				
				addView(failBtn,flp);
			}
		}
	}
}
