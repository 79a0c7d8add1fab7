// Stand-in for the EbookDroid PDF viewer activity: it shows the opened file's name; back calls doGoBack().
package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class ViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		TextView text = new TextView(this);
		text.setText(data == null ? "" : data.getLastPathSegment());
		setContentView(text);
	}

	@Override
	public void onBackPressed() {
		doGoBack();
	}

	protected void doGoBack() {
		finish();
	}
}
