/*
 * Star icon linked to its neighbours through mPreStar and mNextStar. Selecting one fills it and,
 * recursively, every earlier star, while unselecting empties it and every later star, so a chain
 * keeps a filled prefix.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.widget.ImageView;

import com.wellavo.bookcityphone.R;

class ActionStarView extends ImageView {
	
	private boolean isSelect = false;
	public ActionStarView mPreStar;
	public ActionStarView mNextStar;
	
	public ActionStarView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.actionemptystar);
	}
	
	public boolean getSelect(){
		return isSelect;
	}
	public void setSelect(){
		setBackgroundResource(R.drawable.actionfullstar);
		isSelect = true;
		if( mPreStar != null ){
			mPreStar.setSelect();
		}
	}
	public void setUnSelect(){
		isSelect = false;
		setBackgroundResource(R.drawable.actionemptystar);
		if( mNextStar != null ){
			mNextStar.setUnSelect();
		}
	}
}
