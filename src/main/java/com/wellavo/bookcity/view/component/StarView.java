/*
 * A star image with full, half and empty states, linked to its neighbours. Filling or half-filling
 * a star fills every star before it, and emptying a star empties every star after it.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.widget.ImageView;

import com.wellavo.bookcityphone.R;

class StarView extends ImageView {
	public StarView mPreStar;
	public StarView mNextStar;

	public StarView(Context context) {
		super(context);
		this.setBackgroundResource(R.drawable.emptystar);
	}
	
	public void setSelect() {
		this.setBackgroundResource(R.drawable.fullstar);
		if (mPreStar != null)
			mPreStar.setSelect();
	}

	public void setHalfSelect() {
		this.setBackgroundResource(R.drawable.halfstar);
		if (mPreStar != null)
			mPreStar.setSelect();
	}

	public void setUnSelect() {
		this.setBackgroundResource(R.drawable.emptystar);
		if (mNextStar != null)
			mNextStar.setUnSelect();
	}
}
