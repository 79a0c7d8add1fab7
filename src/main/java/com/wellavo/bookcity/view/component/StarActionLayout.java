/*
 * An editable row of totalgrade ActionStarView stars used to pick a rating. As stars are added,
 * addView links each one to the star before it through mPreStar and mNextStar. A tap toggles the
 * tapped star between selected and unselected. Star size and spacing scale with the screen width,
 * which needs an Activity context. getValue reads the rating back as a count of stars selected
 * from the left.
 */
package com.wellavo.bookcity.view.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellavo.bookcityphone.R;
import com.wellavo.common.AppContext;

import java.util.ArrayList;

public class StarActionLayout extends LinearLayout {
	private Context mContext;
	/**
	 * Public and static, so a change alters the star count of every layout built afterwards.
	 */
	public static int totalgrade = 5;
	private LinearLayout.LayoutParams lp;
	private ArrayList<ActionStarView> starList = new ArrayList<ActionStarView>();

	public StarActionLayout(Context context, double grade) {
		super(context);
		lp = new LinearLayout.LayoutParams(20, 20);
		mContext = context;
		// Example: at 1234 pixels wide each star is 1234*50/617 = 100 square, with a right margin
		// of 50.
		int starWidth = AppContext.getScreenWidth((Activity) mContext)*50/617;
		int starHeight = AppContext.getScreenWidth((Activity) mContext)*50/617;
		lp.width=starWidth;
		lp.height=starHeight;
		lp.rightMargin = (int) (starWidth / 2.0);
		initStarView();
		setStar(grade);
	}

	/**
	 * Counts selected stars from the first and stops at the first unselected one, so selected,
	 * unselected, selected gives 1.0.
	 */
	public double getValue() {
		double v = 0.0;
		for (ActionStarView star : starList) {
			if (star.getSelect()) {
				++v;
			} else {
				return  v;
			}
		}
		return v;
	}

	public void setStar(Double grade) {
		ActionStarView starView;
		this.setOrientation(HORIZONTAL);
		// A zero grade calls setUnSelect on the first star.
		if (grade == 0) {
			starView = starList.get(0);
			starView.setUnSelect();
		} else {
			int intValue = grade.intValue();
			// A grade above totalgrade shows a toast and selects nothing; a grade with a fraction
			// matches neither inner branch and changes nothing.
			if (grade > totalgrade) {
				Toast.makeText(mContext, R.string.wellavo_bookdetail_overtotalstar,Toast.LENGTH_LONG).show();
			} else {
				if (intValue == grade) {
					// Example: grade 3.0 selects the third star, at index 2.
					starView = starList.get(intValue - 1);
					starView.setSelect();
				}
			}
		}
	}

	private void initStarView() {
		ActionStarView imgStar;
		for (int i = 1; i <= totalgrade; i++) {
			imgStar = new ActionStarView(mContext);
			imgStar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActionStarView starview =(ActionStarView)v;
					if(starview.getSelect()){
						starview.setUnSelect();
					}else {
						starview.setSelect();
					}
				}
			});
			this.addView(imgStar);
		}
	}
	@Override
	public void addView(View child) {
		super.addView(child, lp);
		ActionStarView star = (ActionStarView)child;
		int index = starList.size();
		// Each star after the first gets a two-way link with the star added before it.
		if (index != 0) {
			star.mPreStar = starList.get(index - 1);
			star.mPreStar.mNextStar = star;
		}
		this.starList.add(star);
	}
}
