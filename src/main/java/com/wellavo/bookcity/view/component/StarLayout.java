/*
 * A read-only row of totalgrade StarView images that shows a rating, with half stars. Stars are
 * chained to their neighbours as they are added. setStar marks one star, and that star's StarView
 * methods then fill the stars before it.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class StarLayout extends LinearLayout {
	private Context mContext;
	public static int totalgrade = 5;
	private LinearLayout.LayoutParams lp;
	private ArrayList<StarView> starList = new ArrayList<StarView>();

	public StarLayout(Context context, double grade) {
		super(context);
		lp = new LinearLayout.LayoutParams(20, 20);
		mContext = context;
		lp.rightMargin = 2;
		initStarView();
		setStar(grade);
	}

	public void setStar(Double grade) {
		StarView starView;
		this.setOrientation(HORIZONTAL);
		if (grade .doubleValue()== 0.0) {
			starView = starList.get(0);
			starView.setUnSelect();
		} else {
			int intValue = grade.intValue();
			if (grade > totalgrade) {
				// A grade above totalgrade fills the last star, and through the chain every star.
				starView = starList.get(starList.size()-1);
				starView.setSelect();
			} else {
				if (intValue == grade) {
					// Example: 3.0 selects index 2, and through mPreStar stars 0 and 1 as well.
					starView = starList.get(intValue - 1);
					starView.setSelect();
				}else {
					// Example: 2.5 has intValue 2, so the third star (index 2) shows half and the
					// two before it are full.
					starView = starList.get(intValue);
					starView.setHalfSelect();
				}
			}
		}
	}

	private void initStarView() {
		StarView imgStar;
		for (int i = 1; i <= totalgrade; i++) {
			imgStar = new StarView(mContext);
			this.addView(imgStar);
		}
	}
	@Override
	public void addView(View child) {
		super.addView(child, lp);
		StarView star = (StarView)child;
		int index = starList.size();
		if (index != 0) {
			star.mPreStar = starList.get(index - 1);
			star.mPreStar.mNextStar = star;
		}
		this.starList.add(star);
	}
}
