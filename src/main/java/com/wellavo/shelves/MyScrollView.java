/*
 * A ScrollView that, while scrolled to the very top, turns downward finger drags into messages to
 * the hosting ShelvesActivity's scrollHandler instead of scrolling. Each move after the first at
 * the top sends its pixel delta as SCROLL_MSG_PADDING, and lifting the finger at the top sends
 * SCROLL_MSG_BACK. Other events go to the normal ScrollView handling. The context passed in must
 * be a ShelvesActivity, because it is cast to one to reach the handler.
 */
package com.wellavo.shelves;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private Context mContext;

    private boolean isInit = true;//第一次初始化
	private int headHeight = 160;
	boolean isTop = true;	
	boolean isrecord = false;
	MotionEvent lastEv;
    public MyScrollView(Context context) {
        super(context);//这是 java 的写法
        mContext = context;
    }
    
    
    public MyScrollView(Context context, int headHeight) {   	
        super(context);//这是 java 的写法
        mContext = context;
        this.headHeight = headHeight;
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);//这是 xml 的写法
        mContext = context;
    }

    public MyScrollView(Context context, AttributeSet attrs, int headHeight) {
        super(context, attrs);//这是 xml 的写法
        mContext = context;
        this.headHeight = headHeight;
    }
    
    @Override    
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	
    }
    
    @Override    
    public boolean onTouchEvent(MotionEvent ev) {
    	
    	// Recomputed on every event, so once the content has scrolled away from the top, drags
    	// stop being intercepted.
    	isTop  = getScrollY()==0?true:false;
    	
    	 if(ev.getAction() == MotionEvent.ACTION_UP ){
    		 if(isTop){
    			 if(lastEv != null){
    				 // Example: previous event at y=300 and lift at y=280 give dt=20, so
    				 // scrollBy(0, 20).
    				 int dt = (int)(lastEv.getY() - ev.getY());
    				 scrollBy(0, dt);  
    				 if(isTop){
    					 ((ShelvesActivity)mContext).scrollHandler.sendEmptyMessage(ShelvesActivity.SCROLL_MSG_BACK);
    				 }
    				 if(isrecord){
    					 isrecord = false;
    				 }
    				 lastEv.recycle();
    				 lastEv =null;
	        	}else{
	        		super.onTouchEvent(ev);
	        	}	        	
    		 }else{//非TOP
    			 super.onTouchEvent(ev);    				 
    		 }    		 
    		 
    	 }else if(ev.getAction() == MotionEvent.ACTION_DOWN ){
    		 super.onTouchEvent(ev);  
    	 }else{     		 
    		 if(isTop){        		 
        		
    			 // With no previous event dt stays 0, which falls to the else branch and hands the
    			 // move to ScrollView.
    			 int dt = 0;
    			 if(lastEv != null){
    				 dt =  (int)(ev.getY() - lastEv.getY());
    			 }	        		
        		 if(dt>0){
        			 // The first downward move only sets isrecord; each later one sends its delta
        			 // as SCROLL_MSG_PADDING.
        			 if(!isrecord){
        				 isrecord = true;
        			 }else{
        				 Message m =  new Message();
   					  m.what = ShelvesActivity.SCROLL_MSG_PADDING;
   					  m.obj = dt; 
   					  ((ShelvesActivity)mContext).scrollHandler.sendMessage(m);    					          			
        			 }	        			
        		 }else{
        			 // An upward or zero move at the top ends the pull: both flags reset and
        			 // ScrollView scrolls normally.
        			 isTop = false;
        			 isrecord = false;
        			 super.onTouchEvent(ev);
        		 }
        		          		    		          
    		 }else{
    			 super.onTouchEvent(ev);
    		 } 
    	 }    	
    	    	 
    	// Keep a copy, because the framework may reuse the event object passed in; the copy it
    	// replaces goes back to the pool.
    	if(lastEv != null){
    		lastEv.recycle();
    	}
    	lastEv = MotionEvent.obtain(ev);   
    
        // Returns true for every action, so this view keeps receiving the rest of each gesture.
        return true;      	
    }
    
}
