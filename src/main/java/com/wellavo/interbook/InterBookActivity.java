/*
 * Sets the inherited isShelves flag when created and turns Back into an explicit jump to
 * ShelvesActivity, finishing itself so it leaves the back stack.
 */
package com.wellavo.interbook;

import android.content.Intent;
import android.os.Bundle;

import com.wellavo.android.WellavoActivity;
import com.wellavo.shelves.ShelvesActivity;

public class InterBookActivity extends WellavoActivity {
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShelves = true;
	}
	
    public void onBackPressed() {
    	Intent intent = new Intent(InterBookActivity.this,ShelvesActivity.class);
		startActivity(intent);
		finish();
    }


}
