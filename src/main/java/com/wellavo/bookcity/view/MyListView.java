/*
 * Adds a pull-up-to-load footer to a ListView. onScroll keeps isBottom current, and onTouchEvent
 * measures how far the finger has moved up from a recorded start point. From that distance it
 * steps the state among DONE, PULL_To_REFRESH and RELEASE_To_REFRESH, calling
 * changeFooterViewByState on each change to switch the footer's texts, spinner and padding.
 * Lifting the finger in RELEASE_To_REFRESH enters REFRESHING and calls the registered listener.
 * The host must then call onRefreshComplete, since no touch event leaves REFRESHING.
 */
package com.wellavo.bookcity.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A footer that loads the next page when the user drags up past the end of the list. The footer is
 * hidden by negative padding equal to its own measured height. State moves among the four
 * constants below and starts at DONE.
 */
@SuppressWarnings("deprecation")
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "Monitor Current Infomation";			
	private static final int PULL_To_REFRESH = 1;		//lable 1 : 继续上拉加载下一页
	private static final int REFRESHING = 2;			//lable 2 : 正在下载 
	private static final int RELEASE_To_REFRESH = 0;	//lable 0 : 松开可以刷新   
	private static final int DONE = 3;					//lable 3 : loading结束，数据加载完成
	private LinearLayout footView;
	ProgressBar loadBar;
	private TextView lastUpdatedTextView;				//showing data refresh information
	private TextView tipsTextview;						//"hint lable" showing text
	/**
	 * Measured footer height in pixels: used as the hiding padding and as the upward drag distance
	 * that arms RELEASE_To_REFRESH.
	 */
	private int footContentHeight;
	private int footContentWidth;
	/**
	 * Y of the touch where the current drag was recorded; meaningful only while isRecorded is
	 * true.
	 */
	private int startY ;
	private int state = DONE;
	/**
	 * Set when a drag reaches RELEASE_To_REFRESH; cleared on finger up and when the footer next
	 * shows PULL_To_REFRESH.
	 */
	private boolean isBack;
	/**
	 * Written by onScroll; a drag start is recorded only while this is true.
	 */
	private boolean isBottom;
	/**
	 * Whether startY belongs to the current gesture; reset on ACTION_UP so each gesture records
	 * its start once.
	 */
	private boolean isRecorded;
	
	
	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public OnRefreshListener refreshListener;
	/**
	 * 定制加载相关逻辑的实现
	 * @param refreshListener
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	/**
	 * 1. 设定footer页面块的样式（上下结构，显示内容：正在加载百分比和重新加载页面块）
	 * 2. 上拉监控事件的监控监听
	 * */
	private void init(Context context){

		//foot model initialization
		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.VERTICAL);
				
		loadBar = new ProgressBar(context);
		
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(30, 30);
		 
		footView.setGravity(Gravity.CENTER);
		 
		tipsTextview = new TextView(context);
		footView.addView(tipsTextview);
		 
		footView.addView(loadBar, plp);
				
		lastUpdatedTextView = new TextView(context);
		footView.addView(lastUpdatedTextView);

		// The footer has no parent yet, so it is measured by hand to learn its height before it is
		// hidden.
		measureView(footView);
		footContentHeight = footView.getMeasuredHeight();
		footContentWidth = footView.getMeasuredWidth();
		footView.setPadding( 0, 0, 0, -1 * footContentHeight);
		footView.invalidate();
		
		Log.v("size", "width:" + footContentWidth + " height:" + footContentHeight);
		
		addFooterView(footView);
		// The list listens to its own scrolling to keep isBottom current.
		setOnScrollListener(this);
	}
	/**
	 * Measures a view outside layout: width comes from an unspecified parent spec of size 0;
	 * height is EXACTLY when the layout params give a positive height, otherwise UNSPECIFIED so
	 * the content decides.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if(p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		
		int childHeightSpec;
		if(lpHeight > 0){
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount. Example: first 5, visible 10, total 16 gives 5+10+1
		// = 16, so isBottom is true.
		isBottom = ((firstVisibleItem+visibleItemCount+1)==totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * "pull-refresh" status monitoring.
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			//This judgment is used to prepare for the beginning of the downward drop of the user closed
			if( isBottom == true && !isRecorded){
				startY = (int)ev.getY();
				isRecorded = true;
				Log.v(TAG,"记录按下时的位置");
			}
			break;
		// Finger up decides the outcome: PULL_To_REFRESH falls back to DONE without loading,
		// RELEASE_To_REFRESH starts the load, and nothing changes while REFRESHING.
		case MotionEvent.ACTION_UP:
			if(state != REFRESHING){
				if( state == DONE){
					Log.v(TAG,"什么都不做");
				}
				
				if( state == PULL_To_REFRESH){
					state = DONE;
					changeFooterViewByState();
					Log.v(TAG,"由下拉刷新状态到刷新完成状态");
				}
				
				if( state == RELEASE_To_REFRESH){
					state = REFRESHING;
					changeFooterViewByState();
					onRefresh();
					Log.v(TAG,"由松开刷新状态，到刷新完成状态");
				}
			}
			// Cleared for every finger up, so the next gesture records a fresh startY.
			isRecorded = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int)ev.getY();
			// If ACTION_DOWN came before the list reached the bottom, the first move at the bottom
			// becomes the start point instead.
			if( !isRecorded && isBottom ){
				Log.v(TAG,"记录拖拽时的位置");
				isRecorded = true;
				startY = tempY;
			}
			if( state != REFRESHING && isRecorded ){				
				// startY - tempY is positive when the finger has moved up. From
				// RELEASE_To_REFRESH, a distance between 0 and the footer height steps back to
				// PULL_To_REFRESH, and zero or less drops to DONE.
				if( state == RELEASE_To_REFRESH){					
					if(  ( startY - tempY) < footContentHeight && (startY - tempY) > 0 ){
						state = PULL_To_REFRESH;
						changeFooterViewByState();
						Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
					}else if( (startY - tempY) <= 0 ){
						state = DONE;															
						changeFooterViewByState();
						Log.v(TAG, "由松开刷新状态转变到done状态");
					}
				}
				
				//更新状态m改变当前列表/状态显示
				if( state == PULL_To_REFRESH ){
					 if( (startY - tempY ) >= footContentHeight ){
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeFooterViewByState();
						Log.v(TAG,"由done或者下拉刷新状态转变到松开刷新");
					}else if( (startY - tempY ) < 0 ){
						state = DONE;															
						changeFooterViewByState();
						Log.v(TAG,"由Done或者下拉刷新状态转变到done状态");
					}
				}

				// Checked last, so leaving DONE only reaches PULL_To_REFRESH in this event.
				// Example: height 60, startY 500, tempY 430 gives 70; the first move goes DONE to
				// PULL, the next goes PULL to RELEASE.
				if ( state == DONE && (0 < (startY - tempY)) ) {
					state = PULL_To_REFRESH;
					changeFooterViewByState();
				}
					
				//使footer view completely display
				int newBottomPadding = (-1* footContentHeight) + (tempY - startY);
				if ( state == PULL_To_REFRESH ) {
					Log.v( TAG, "当前状态，PULL_To_REFRESH，正在加载　　当前的bottom is　" + newBottomPadding);
					// Zero padding shows the whole footer while the drag is in either armed state.
					footView.setPadding(0, 0, 0, 0);
					footView.invalidate();
				}
				
				if (state == RELEASE_To_REFRESH) {
					Log.v( TAG, "当前状态，PULL_To_REFRESH，正在加载　　当前的bottom is　" + newBottomPadding);
					footView.setPadding(0, 0, 0, 0);
					footView.invalidate();
				}
			}
			break;
		}		
		// Always passed on so the list keeps scrolling under the drag.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 改变“pull to refresh”的文案描述
	 * */
	private void changeFooterViewByState() {
		// Only REFRESHING and DONE set padding here; the two drag states rely on onTouchEvent for
		// it.
		switch( state ){
		case RELEASE_To_REFRESH: 
			loadBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsTextview.setText("松开可以刷新");
			Log.v(TAG,"当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			loadBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			// Consumes the isBack set by the move into RELEASE_To_REFRESH.
			if( isBack ){
				isBack = false;
				tipsTextview.setText("下拉可以刷新");
			}else{
				tipsTextview.setText("下拉可以刷新");
			}	
			Log.v(TAG,"当前状态，下拉刷新");
			break;
		case REFRESHING:
			// Shows the full footer with the spinner while the listener loads.
			footView.setPadding( 0, 0, 0, 0);
			footView.invalidate();
			loadBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新，请稍后...");
			lastUpdatedTextView.setVisibility(View.GONE);
			Log.v(TAG,"当前状态,正在刷新...");
			break;
		case DONE:
			footView.setPadding( 0, (-1) * footContentHeight, 0, 0);
			Log.v(TAG,"当前状态，done，加载进度已经消失");
			footView.invalidate();
			loadBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉可以刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			Log.v(TAG,"当前状态，done");
			break;
		}
	}
	
	private void onRefresh(){
		// With no listener, releasing still enters REFRESHING and stays there until
		// onRefreshComplete.
		if(refreshListener != null ){
			refreshListener.onRefresh();
		}
	} 
	/**
	 * Called by the host when loading ends; returns the footer to DONE so new drags are tracked
	 * again.
	 */
	public void onRefreshComplete(){
		state = DONE;
		changeFooterViewByState();
	}
	public interface OnRefreshListener{				//回调函数,需要自己实现接口;同时也支持自己定制监听
		public void onRefresh();
	}
}
