/*
 * Shows the main layout, then decodes the asset book/book.xml with the BookDecoder singleton and
 * logs the decoded book's name; an IOException from opening the asset is only printed, leaving the
 * activity running.
 */
package com.wellavo.android.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.wellavo.android.R;
import com.wellavo.android.book.BookDecoder;

import java.io.IOException;

public class TestBookDecoder extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
			Log.d("TestBookDecoder", BookDecoder.getInstance().decode(getAssets().open("book/book.xml")).getBookInfo()
					.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}

    }
}
