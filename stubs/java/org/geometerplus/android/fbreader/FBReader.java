// Stand-in for the FBReader EPUB reader activity: it only shows the opened file's name.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class FBReader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		TextView text = new TextView(this);
		text.setText(data == null ? "" : data.getLastPathSegment());
		setContentView(text);
	}
}
