/*
 * Extends the FBReader activity so back navigation also clears the shared FBReaderApp's text
 * caches and window before finishing.
 */
package com.wellavo.epub;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class EpubActivity extends FBReader {

	public void onBackPressed() {
		super.onBackPressed();
		
        FBReaderApp fb = (FBReaderApp) FBReaderApp.Instance();
        fb.clearTextCaches();
        fb.closeWindow();
        finish();
        System.gc();
	}

}
