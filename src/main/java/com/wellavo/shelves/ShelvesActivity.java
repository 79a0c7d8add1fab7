/*
 * Builds a bookshelf screen in code: a top bar with store and edit buttons over a scroll view of
 * shelf rows, each filled with book tiles from ShelvesDataManager's list. In onCreate it installs
 * a store callback on BookCityActivity. Picking a store book opens it when the local copy has
 * state 1, or otherwise creates a download record and wakes the background download runner. The
 * downhandle handler receives download events on the UI thread; it starts tasks, moves progress
 * bars, re-renders tiles and rebuilds the shelves. btnEdit's Boolean tag is shared state (true
 * means not editing) that decides close-icon visibility and whether tapping a tile opens the
 * reader. Book.state is read as 0 downloading, 1 finished, -2 paused and -1 cancelled.
 */
package com.wellavo.shelves;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavo.book.WellavoReadActivity;
import com.wellavo.bookcity.BookCityActivity;
import com.wellavo.bookcity.data.CityBookModel;
import com.wellavo.bookcity.data.DataManager;
import com.wellavo.bookcity.phenix.IndexActivity;
import com.wellavo.common.AppContext;
import com.wellavo.common.BitmapCache;
import com.wellavo.common.HttpManager;
import com.wellavo.common.activity.BaseActivity;
import com.wellavo.data.Book;
import com.wellavo.data.BookDownLoadTask;
import com.wellavo.data.BookDownRunnable;
import com.wellavo.data.ShelvesDataManager;
import com.wellavo.shelvesphenix.R;

import java.util.ArrayList;

public  class ShelvesActivity  extends BaseActivity {
	/**
	 * Intent extra key; in this class it is only written, with the value false, when returning
	 * from the store by back press.
	 */
	public static String IS_PROBATION_KEY="com.wellavo.probation.key";
	private static final int ID_LAYACTION=10000001;
	private static final int ID_BTNBOOKCITY=10000002;
	private static final int ID_BTNEDIT=10000003;
	/**
	 * Prefix joined with bookID to form the BitmapCache key of each cover.
	 */
	public static String imgkeyprefix="com.shelves.index.";
	
	/**
	 * Message codes for scrollHandler, which acts only on SCROLL_MSG_BACK and SCROLL_MSG_PADDING.
	 */
	public static final int SCROLL_MSG_INIT=100000;
	public static final int SCROLL_MSG_TOUCH=100001;
	public static final int SCROLL_MSG_BACK=100002;
	public static final int SCROLL_MSG_PADDING=100003;
	
	/**
	 * Message codes for downhandle; most of these messages carry the affected Book in msg.obj.
	 */
	public static final int MSG_START_DOWN=100001;
	public static final int MSG_NEXT_DOWN=100002;
	public static final int MSG_DELETE_INFOR=100003;
	public static final int MSG_REFRESH=100004;
	public static final int MSG_PROGRESS=100005;
	public static final int MSG_DOWN_OVER=100006;
	public static final int MSG_DOWN_HIDEBTN=100007;
	public static final int MSG_BOOK_PAUSE=100008;
	
	/**
	 * Set true in onCreate and onResume and false in onDestroy.
	 */
	public boolean isRunning=true;
	private int screenWidth=0;
	/**
	 * Minimum child count of the shelf container, and that count includes the padding spacer, so 8
	 * gives the spacer plus at least 7 rows.
	 */
	private int shelveCnt=8;
	private LinearLayout layoutAction;
	private LinearLayout layoutShelveContainer;
	
	private Button btnBookCity;
	private Button btnEdit;
	LinearLayout.LayoutParams paddingLp;
	TextView paddingLay;
	MyScrollView scrollView;
	
	/**
	 * Both branches post a Runnable instead of changing the spacer at once, so the padding change
	 * runs on a later pass of the UI loop. A negative bottom padding on paddingLay pulls the
	 * shelves upward.
	 */
	public Handler scrollHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==SCROLL_MSG_BACK){
				post(new Runnable() {
					@Override
					public void run() {
						curDy=-scrollHeight;
						paddingLay.setPadding(0, 0, 0, curDy);
						paddingLay.invalidate();
					}
				});
			}else if(msg.what==SCROLL_MSG_PADDING){
			
				// msg.obj must be an Integer. It is a delta added to the running curDy, while
				// SCROLL_MSG_BACK resets curDy to -scrollHeight. Each runnable keeps its own delta.
				final int dy=(Integer) msg.obj;
				post(new Runnable() {
					@Override
					public void run() {
					
						curDy+=dy;
						paddingLay.setPadding(0, 0, 0, curDy);
						paddingLay.invalidate();
					}
				});
			}
			
		}
	};

	/**
	 * shelveHeight is the book height plus 50 px, and scrollHeight equals it, so the spacer starts
	 * by hiding exactly one shelf height.
	 */
	int shelveHeight;
	int scrollHeight;
	int shelfMaxBookCnt;
	LinearLayout.LayoutParams shelveLp;
	LinearLayout.LayoutParams btnLp;
	LinearLayout.LayoutParams bookLp;
	/**
	 * Child ids inside each book tile; each tile gets its own copies, so lookups are made with
	 * findViewById on the tile, not the activity.
	 */
	private int ID_ACTION_IMG=10000005;
	private int ID_CLOSE_IMG=10000006;
	private int ID_PROGRESS=10000007;
	private int ID_BOOK_ICON=10000008;
	private static final int ID_SCROLLVIEW=10000004;
	ProgressBar lastBar;
	Book lastBook;
	/**
	 * True only while refreshShelves is rebuilding the container.
	 */
	public boolean isDrawing=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clears the static download-in-progress flag so a new session starts with no download
		// marked as running.
		BookDownRunnable.isDown=false;
		Log.d("wellavo","shelvesActivity  create"+System.currentTimeMillis());
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		isRunning=true;
		AppContext.getScreenHeight(this);
		this.screenWidth=AppContext.getScreenWidth(this);
		// initUI must come before onResume, since refreshShelves and the edit state use the views
		// and layout params it creates.
		initUI();
		
		// Static callback stored on BookCityActivity; it keeps a reference to this activity and
		// resolves every book against the local database.
		BookCityActivity.bookDownAction=new IndexActivity.BookDownAction() {
			public boolean isExists(String bookID) {
				Book b=ShelvesDataManager.getBookByID(ShelvesActivity.this, bookID);
				return b!=null;
			}
			// A finished local book opens in the reader, an unfinished local book only returns to
			// the shelf, and an unknown book is queued for download. In all cases the shelf is
			// restarted and the store activity is ended.
			public void doClickAction(Context context,CityBookModel cityBook) {
				Book b=ShelvesDataManager.getBookByID(ShelvesActivity.this,cityBook.mBookID);
				if(b!=null){
					if(b.state==1){
						WellavoReadActivity.show(ShelvesActivity.this, b);
					}
				}else{
					downLoadCityBook(cityBook,false);
					Log.d("wellavo", "doClickAction "+cityBook.mBookID);
				}
				Intent intent=new Intent(context, ShelvesActivity.class);
				context.startActivity(intent);
				BookCityActivity.killSelf(context);
			}
			// Returning true marks the back press as handled; the fade transition is applied
			// through this activity, not through the given context.
			public boolean doBackPressed(Context context) {
				Intent intent=new Intent(context, ShelvesActivity.class);
				intent.putExtra(IS_PROBATION_KEY, false);
				context.startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return true;
			}
			@Override
			public void doProbationAction(Context mContext,CityBookModel cityBook) {
				Book b=ShelvesDataManager.getBookByID(ShelvesActivity.this,cityBook.mTryBookID);
				if(b!=null){
					if(b.state==1){
						WellavoReadActivity.show(ShelvesActivity.this, b);
					}
				}else{
					downLoadCityBook(cityBook,true);
					Log.d("wellavo", "doProbationAction "+cityBook.mTryBookID);
				}
				Intent intent=new Intent(mContext, ShelvesActivity.class);
				mContext.startActivity(intent);
				BookCityActivity.killSelf(mContext);
				
			}
		};
		registerAppKey("UA-XXXXXXXX-X");
		// The runner made here is woken by notifyBookDownRunnable in onResume and after each state
		// change.
		ShelvesDataManager.initBookDownRunnable(this);
	}
	

	@Override
	protected void onResume() {
		isRunning=true;
		btnEdit.setTag(true);//编辑后回到前台，显示为非编辑状态。
		btnEdit.setBackgroundResource(R.drawable.edit);
		DataManager.clearCityCache();
		super.onResume();
		// The tiles are rebuilt on every resume, so downloads or deletions made while the screen
		// was away show up.
		refreshShelves();
		ShelvesDataManager.notifyBookDownRunnable(this);
		System.gc();
	}

	/**
	 * All sizes scale the screen width against a 768 px design width. For a 1080 px screen: bar
	 * height 1080*192/768=270, buttons 350x126, top margin 140, book 270x360 and shelf height 410.
	 */
	private void initUI(){
		FrameLayout mainLayout=new FrameLayout(this);
		setContentView(mainLayout);
		mainLayout.setBackgroundResource(R.drawable.shelvesbg);
		layoutAction=new LinearLayout(this);
		layoutAction.setGravity(Gravity.TOP);
		layoutAction.setId(ID_LAYACTION);
		layoutAction.setOrientation(LinearLayout.HORIZONTAL);
		int actionWidth=AppContext.getScreenWidth(this);
		int actionHeight=actionWidth*(192)/768;
		android.widget.FrameLayout.LayoutParams actionLp=new FrameLayout.LayoutParams(actionWidth, actionHeight);
		mainLayout.addView(layoutAction, actionLp);
		layoutAction.setBackgroundResource(R.drawable.tiao768);
		
		btnBookCity=new Button(this);
		btnBookCity.setId(ID_BTNBOOKCITY);
		btnBookCity.setOnClickListener(btnListener);
		btnBookCity.setBackgroundResource(R.drawable.store);
		// btnLp is shared by both buttons and built only once.
		if(btnLp==null){
			int btnHeight=actionWidth*(90)/768;
			int btnWidth=actionWidth*(249)/768;
			btnLp=new LinearLayout.LayoutParams(btnWidth,btnHeight);
			btnLp.leftMargin=8;
			btnLp.rightMargin=8;
			btnLp.topMargin=8;
		}
		layoutAction.addView(btnBookCity,btnLp);
		
		// The weight-1 blank fills the gap, pushing the edit button to the right edge.
		LinearLayout blank=new LinearLayout(this);
		LinearLayout.LayoutParams blankLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		layoutAction.addView(blank,blankLp);
		btnEdit=new Button(this);
		btnEdit.setId(ID_BTNEDIT);
		btnEdit.setBackgroundResource(R.drawable.edit);
		btnEdit.setOnClickListener(btnListener);
		// Tag true means the shelf is not in edit mode; doEditAction flips it on each press.
		btnEdit.setTag(true);
		layoutAction.addView(btnEdit,btnLp);
		
		android.widget.FrameLayout.LayoutParams scrollLp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		int topMargin=actionWidth*(100)/768;
		int bookWidth=actionWidth/4;
		int bookHeight=bookWidth*(4)/3;
		shelveHeight=bookHeight+50;
		scrollHeight=shelveHeight;
		// The spacer's bottom padding starts at minus one shelf height; scrollHandler and
		// refreshShelves move it from here.
		curDy=-scrollHeight;
		paddingLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The spacer's bottom margin equals the top margin, pushing the first shelf down by the
		// same scaled amount.
		paddingLp.bottomMargin=topMargin;
		

		paddingLay=new TextView(this);
		scrollView=new MyScrollView(this,scrollHeight);
		scrollView.setId(ID_SCROLLVIEW);
		scrollView.setFadingEdgeLength(0);
		mainLayout.addView(scrollView, scrollLp);
		
		layoutShelveContainer=new LinearLayout(this);
		LinearLayout.LayoutParams containerLp=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		layoutShelveContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layoutShelveContainer, containerLp);
		
		shelveLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,shelveHeight);
		// Books per row, counting a 10 px gap per book and 10 px overall. For 1080 px:
		// (1080-10)/(270+10)=3.
		shelfMaxBookCnt=(screenWidth-10)/(bookWidth+10);

		bookLp=new LinearLayout.LayoutParams(bookWidth,bookHeight);
		// Leftover width split evenly on both sides of each book: (1080-10-3*270)/(3*2)=43 px per
		// side.
		int margindiv=(screenWidth-10-shelfMaxBookCnt*bookWidth)/(shelfMaxBookCnt*2);
		bookLp.setMargins(margindiv, 0,margindiv, 0);

		// The scroll view was added after the bar and would cover it; this raises the bar above
		// it.
		mainLayout.bringChildToFront(layoutAction);
	}
	
	/**
	 * Index 0 is the padding spacer, so the search starts at 1. Each row's tag holds its book
	 * count, and the first row below shelfMaxBookCnt is returned. With max 3 and tags [3,2], the
	 * second row is chosen; if every row is full, a new row is appended.
	 */
	private LinearLayout getSpaceShelve(){

			int childCount=layoutShelveContainer.getChildCount();
			LinearLayout shelve;
			for(int i=1;i<childCount;i++){
				shelve=(LinearLayout)layoutShelveContainer.getChildAt(i);
				int bookSize=(Integer)shelve.getTag();
				Log.d("wellavo","get space shelve booksize is "+bookSize +" shelve index is "+i);
					if(bookSize<shelfMaxBookCnt){
						Log.d("wellavo","get space shelve booksize is "+bookSize +" shelfmaxbookcnt is "+shelfMaxBookCnt);
						return shelve;
					}
			}
			shelve=createShelveView();
			return shelve;
	}
	
	/**
	 * The tile's id is book.mOrder, which lets downhandle find it later with findViewById(mOrder).
	 * The cover is inset 20 px so the close icon can sit in the top-left corner.
	 */
	private RelativeLayout drawBook(Book book){
	

		RelativeLayout bookView=new RelativeLayout(this);
		bookView.setId(book.mOrder);
		ImageView bookImg=new ImageView(this);
		bookImg.setId(ID_BOOK_ICON);
		android.widget.RelativeLayout.LayoutParams bookImgLp=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		bookImgLp.topMargin=20;
		bookImgLp.leftMargin=20;
		bookView.addView(bookImg, bookImgLp);
		
		android.widget.RelativeLayout.LayoutParams actionImgLp=new RelativeLayout.LayoutParams(100,100);
		LinearLayout layImg=new LinearLayout(this);
		layImg.setGravity(Gravity.CENTER);
		ImageView actionImg=new ImageView(this);
		actionImg.setBackgroundResource(R.drawable.shelf_b_pause);
		actionImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		actionImg.setId(ID_ACTION_IMG);
		// The 100x100 pause/continue icon is centered in a layer that uses the same params as the
		// cover, so it sits over the cover's middle.
		layImg.addView(actionImg,actionImgLp);
		bookView.addView(layImg, bookImgLp);
		

		ProgressBar pb=new ProgressBar(this,null, android.R.attr.progressBarStyleHorizontal);
		pb.setId(ID_PROGRESS);
		// Progress is later set to 1000 times mCurrentRate, so a rate of 0.25 shows as 250.
		pb.setMax(1000);
		pb.setVisibility(View.INVISIBLE);
		pb.setIndeterminate(false);
		pb.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		pb.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		
		RelativeLayout.LayoutParams pbLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,10);
		pbLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pbLp.leftMargin=20;
		bookView.addView(pb, pbLp);
		
		ImageView closeImg=new ImageView(this);
		closeImg.setId(ID_CLOSE_IMG);
		closeImg.setBackgroundResource(R.drawable.bookdel);
		android.widget.RelativeLayout.LayoutParams closeImgLp=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		closeImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		bookView.addView(closeImg, closeImgLp);
		// Keeps the close icon drawn above the cover and action layers.
		bookView.bringChildToFront(closeImg);
		
		setBookView(book,bookView);

		return bookView;
	}

	/**
	 * Used both for new tiles and to re-render an existing tile after a state change, as in
	 * MSG_DOWN_OVER and MSG_BOOK_PAUSE. A cover missing from the cache falls back to default_icon.
	 */
	public void setBookView(Book book,RelativeLayout bookView){
		setCloseListener(book,bookView);
		ImageView bookImg=(ImageView)bookView.findViewById(ID_BOOK_ICON);
		ImageView actionImg=(ImageView)bookView.findViewById(ID_ACTION_IMG);
		
		Bitmap bm=BitmapCache.getBitmap(imgkeyprefix+book.bookID,book.mIcon);
		bookImg.setScaleType(ImageView.ScaleType.FIT_XY);
		if(bm==null){
			bookImg.setBackgroundResource(R.drawable.default_icon);
		}else{
			bookImg.setImageBitmap(bm);
		}
		ProgressBar pb=(ProgressBar)bookView.findViewById(ID_PROGRESS);
		if(book.state!=1){//下载流程中未完结的也显示暂停和开始按钮。
			actionImg.setTag(book);
			pb.setVisibility(View.VISIBLE);
			actionImg.setVisibility(View.VISIBLE);
			// State 0 shows the pause icon; any other unfinished state shows the continue icon.
			if(book.state==0){

				actionImg.setBackgroundResource(R.drawable.shelf_b_pause);

			}else{
				actionImg.setBackgroundResource(R.drawable.shelf_b_continue);
			}
			
			// Toggles the Book in the tag between 0 and -2 and swaps the icon to match. It then
			// wakes the runner so it reads the new state.
			actionImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Book b=(Book)v.getTag();
					if(b.state==0){

						b.state=-2;
						v.setBackgroundResource(R.drawable.shelf_b_continue);
					}else{

						b.state=0;
						v.setBackgroundResource(R.drawable.shelf_b_pause);
					}
					ShelvesDataManager.notifyBookDownRunnable(ShelvesActivity.this);
				}
			});
		}else{
			// Only finished tiles get the read listener.
			setBookReadListener(book,bookView);
			pb.setVisibility(View.INVISIBLE);
			actionImg.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setBookReadListener(Book book,View bookView){
		bookView.setOnClickListener(bookClickListener);
	}
	
	/**
	 * The tile and its close icon both carry the Book. The close icon shows only when the edit tag
	 * is false, meaning edit mode is on.
	 */
	public void setCloseListener(Book book,View bookView){
		ImageView closeImg=(ImageView)bookView.findViewById(ID_CLOSE_IMG);
		bookView.setTag(book);
		closeImg.setTag(book);
		closeImg.setOnClickListener(imgCloseListener);
		if(!(Boolean)btnEdit.getTag()){
			closeImg.setVisibility(View.VISIBLE);
		}else{
			closeImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A new row starts with a book count of 0 in its tag and is appended at the end. Bottom
	 * gravity seats the books on the shelf edge.
	 */
	private LinearLayout createShelveView(){
		LinearLayout layout=new LinearLayout(this);
		layout.setBackgroundResource(R.drawable.shelfone);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layoutShelveContainer.addView(layout,shelveLp);
		layout.setGravity(Gravity.BOTTOM);
		layout.setTag(0);
		return layout;
	}
	
	/**
	 * The container is cleared, and the spacer is re-added first so it always sits at index 0.
	 * Books with state -1 are skipped. With 7 books and 3 per row, that gives 3 rows plus the
	 * spacer, and left=8-4=4 empty rows are added. When there are more than 8 children, left is
	 * negative and no rows are added.
	 */
	public void refreshShelves(){
		isDrawing=true;
		layoutShelveContainer.removeAllViews();
		ArrayList<Book> bookList=ShelvesDataManager.getBookList(this);
		layoutShelveContainer.addView(paddingLay, paddingLp);
		curDy=-scrollHeight;
		paddingLay.setPadding(0, 0, 0, curDy);
		for(Book book:bookList){
			if(book.state!=-1){
				LinearLayout curShelve=getSpaceShelve();
				int bookSize=(Integer)curShelve.getTag()+1;
				RelativeLayout bookView=drawBook(book);
				curShelve.addView(bookView,bookLp);
				curShelve.setTag(bookSize);
				}
				
		}
		int left=shelveCnt-layoutShelveContainer.getChildCount();
		for(int i=0;i<left;i++){
			createShelveView();
		}
		isDrawing=false;
	}
	
	/**
	 * willShow true (not yet editing) shows the close icons and the done image; the tag is then
	 * inverted for the next press.
	 */
	private void doEditAction(View view){
		boolean willShow=(Boolean)view.getTag();
		toggleEditView(willShow);
		view.setTag(!willShow);
	}
	
	private void toggleEditView(boolean willShow){
		if(willShow){
			btnEdit.setBackgroundResource(R.drawable.done);
		}else{
			btnEdit.setBackgroundResource(R.drawable.edit);
		}
		setBookEdit(willShow);
	}
	
	/**
	 * Starts at 1 to skip the spacer; rows hold only book tiles, so each child has a close icon.
	 */
	private void setBookEdit(boolean willShow){
		for(int i=1;i<layoutShelveContainer.getChildCount();i++){
			LinearLayout shelve=(LinearLayout)layoutShelveContainer.getChildAt(i);
			for(int j=0;j<shelve.getChildCount();j++){
				View book=shelve.getChildAt(j);
				ImageView closeImg=(ImageView)book.findViewById(ID_CLOSE_IMG);
				if(willShow){
					closeImg.setVisibility(View.VISIBLE);
				}else{
					closeImg.setVisibility(View.GONE);
				}
			}
		}
	}

	
	/**
	 * Trial mode takes the trial id and URL, otherwise the full book's. State 0 queues the book,
	 * and it is saved before the runner is woken so the runner can find it.
	 */
	private void downLoadCityBook(CityBookModel cityBook,boolean isProbation){
		Book book=new Book();
		book.mName=cityBook.mBookName;
		book.mIcon=cityBook.mCoverPath;
		if(isProbation){
			book.bookID=cityBook.mTryBookID;
			book.downUrl=cityBook.mTryBookUrl;
		}else{
			book.bookID=cityBook.mBookID;
			book.downUrl=cityBook.mBookUrl;
		}
		book.state=0;
		ShelvesDataManager.createNewBook(this, book);
		ShelvesDataManager.notifyBookDownRunnable(this);
	}
	
	private void doBookCityAction(){
		// With no network the store is not opened and only a toast is shown.
		if (!HttpManager.isConnectingToInternet(ShelvesActivity.this)) {
			Toast.makeText(this, "网络连接错误，请检查您的网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent=new Intent(this,BookCityActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Asks for confirmation before deleting; any exception raised while building or showing the
	 * dialog is logged instead of thrown.
	 */
	OnClickListener imgCloseListener=new OnClickListener() {
		public void onClick(View v) {
			Book b=(Book)v.getTag();
			try{
				 new AlertDialog.Builder(ShelvesActivity.this).setTitle("提示").setMessage("您确认删除吗？").setNegativeButton("取消", null).setPositiveButton("删除", new MyDialogListener(b)).create().show();
			}catch(Exception e){
				Log.e("wellavo", "弹出错误提示异常",e);
			}
		}
	};
	
	/**
	 * Sends each click by view id to the store or edit action; other ids are ignored.
	 */
	OnClickListener btnListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			int btnID=view.getId();
			switch (btnID) {
			case ID_BTNBOOKCITY:
				doBookCityAction();
				break;
			case ID_BTNEDIT:
				doEditAction(view);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Tapping a tile opens the reader only outside edit mode; in edit mode the tap does nothing.
	 */
	OnClickListener bookClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if((Boolean)btnEdit.getTag()){//非编辑状态
				Book b=(Book)v.getTag();
					WellavoReadActivity.show(ShelvesActivity.this, b);
			}
		}
	};
	
	
	/**
	 * Carries the Book chosen for deletion into the dialog's confirm action.
	 */
	public class MyDialogListener implements DialogInterface.OnClickListener{


		private Book mBook;
		public MyDialogListener(Book b) {
			mBook=b;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Marks a downloading book -1 before deleting it. The shelf is rebuilt through
			// downhandle, so the rebuild runs on a later handler pass.
			if(mBook.state==0){//下载流程中，设置为取消
					mBook.state=-1;
			}
			ShelvesDataManager.deleteBook(ShelvesActivity.this, mBook);
			downhandle.sendEmptyMessage(MSG_REFRESH);
		}
		
	}
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您确认退出吗？").setNegativeButton("取消", null).setPositiveButton("退出", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}

	@Override
	protected void onDestroy() {
		isRunning=false;
		ShelvesDataManager.releaseBookDownRunnable();
		BitmapCache.recycle("com");
		DataManager.clearData();
		BookDownRunnable.isDown=false;
		super.onDestroy();
	}

	/**
	 * Current bottom padding of the spacer; it is changed only on the UI thread, by scrollHandler
	 * runnables or refreshShelves.
	 */
	private int curDy;
	
	/**
	 * Download events sent from other code arrive here on the UI thread, the only place tile views
	 * may be touched.
	 */
	public Handler downhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_START_DOWN:
				BookDownLoadTask task=new BookDownLoadTask(ShelvesActivity.this);
				Book b=(Book)msg.obj;
				Log.d("wellavo", "start down  book id is "+b.bookID);
				// On API 11 and up, tasks run on the shared thread pool instead of the serial
				// default, so several downloads can run at once.
				if (AppContext.getAPILevel() >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,b);
				} else {
					task.execute(b);
				}
				break;
			case MSG_NEXT_DOWN:
				Log.d("wellavo", "next down  book id is ");
				ShelvesDataManager.notifyBookDownRunnable(ShelvesActivity.this);
				break;
			case MSG_DELETE_INFOR:
				Book bc=(Book)msg.obj;
				try {
					new AlertDialog.Builder(ShelvesActivity.this).setTitle("提示").setMessage("您确认删除吗？").setNegativeButton("取消", null).setPositiveButton("删除", new MyDialogListener(bc)).create().show();
					}catch(Exception e) {
						Log.e("wellavo", "弹出错误提示异常",e);
					}
				break;
			case MSG_REFRESH:
				refreshShelves();
				break;
			case MSG_PROGRESS:
				Book progressBook=(Book)msg.obj;
				// The tile is looked up by mOrder; if it is no longer in the view tree the update
				// is skipped.
				RelativeLayout mBookLayout=(RelativeLayout)findViewById(progressBook.mOrder);
				if(mBookLayout!=null){
					ProgressBar mPb=(ProgressBar)mBookLayout.findViewById(ID_PROGRESS);
					int progressValue=(int)(mPb.getMax()*progressBook.mCurrentRate);
					mPb.setProgress(progressValue);
				}
				break;
			case MSG_DOWN_OVER:
				// Clears the running flag and wakes the runner, then re-renders the tile, showing
				// a toast only when the book reached state 1. MSG_NEXT_DOWN is queued only when
				// the tile was found.
				BookDownRunnable.isDown=false;
				ShelvesDataManager.notifyBookDownRunnable(ShelvesActivity.this);
				final Book doneBook=(Book)msg.obj;
				RelativeLayout doneLayout=(RelativeLayout)findViewById(doneBook.mOrder);
				if(doneLayout!=null){
					if(doneBook.state==1){
						Toast.makeText(ShelvesActivity.this, "下载成功", Toast.LENGTH_LONG).show();
					}
					setBookView(doneBook, doneLayout);
					Message nmsg=new Message();
					nmsg.what=MSG_NEXT_DOWN;
					downhandle.sendMessage(nmsg);
					}
				break;
			// During unpacking the progress bar is removed, the unzip icon is shown and the click
			// listener is cleared, so pause or continue cannot be toggled.
			case MSG_DOWN_HIDEBTN:
				Book unzipBook=(Book)msg.obj;
				RelativeLayout unzipLayout=(RelativeLayout)findViewById(unzipBook.mOrder);
				if(unzipLayout!=null){
					ProgressBar progressBar=(ProgressBar)unzipLayout.findViewById(ID_PROGRESS);
					progressBar.setVisibility(View.GONE);
					ImageView action=(ImageView)unzipLayout.findViewById(ID_ACTION_IMG);
					action.setBackgroundResource(R.drawable.unzip);
					action.setOnClickListener(null);
				}
				break;
			// Re-renders the tile so it shows the continue icon and the paused state.
			case MSG_BOOK_PAUSE:
				Book pausedBook=(Book)msg.obj;
				RelativeLayout pauseLayout=(RelativeLayout)findViewById(pausedBook.mOrder);
				if(pauseLayout!=null){
					setBookView(pausedBook, pauseLayout);
				}
			default:
				break;
			}
		}
	};
	
}
