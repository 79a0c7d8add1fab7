/*
 * Overrides the viewer's doGoBack hook so leaving a PDF opens ShelvesActivity and finishes this
 * activity.
 */
package com.wellavo.pdf;

import android.content.Intent;

import com.wellavo.shelves.ShelvesActivity;

import org.ebookdroid.ui.viewer.ViewerActivity;

public class PdfActivity extends ViewerActivity {

	protected void doGoBack() {
		Intent intent = new Intent(PdfActivity.this,
				ShelvesActivity.class);
		startActivity(intent);
		finish();
	}

}
