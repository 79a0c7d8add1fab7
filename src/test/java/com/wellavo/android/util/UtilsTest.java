/*
 * Robolectric tests that check, through example inputs and expected results, CommonUtils' field
 * parsing, date formatting, path joining and file reading, and ImageUtils2's scaled asset loading,
 * pressed-state drawables and background setting.
 */
package com.wellavo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.wellavo.android.common.AssetConfig;
import com.wellavo.android.resource.loader.AssetStreamProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;

/** CommonUtils and ImageUtils2. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commonUtilsFieldsDatesPathsAndFiles() throws Exception {
		// Fields split on ';' and count from 0, so index 1 of "10;20;30" is 20; an index past the
		// end gives the default.
		assertEquals(20, CommonUtils.parseIntField("10;20;30", 1, -1));
		assertEquals(-1, CommonUtils.parseIntField("10;20;30", 5, -1));
		// An empty middle field is kept as "", not replaced by the default.
		assertEquals("", CommonUtils.getStringField("1;;3", 1, "d"));
		// Trailing empty fields are dropped, so index 2 of "1;2;;" is past the end.
		assertEquals("d", CommonUtils.getStringField("1;2;;", 2, "d"));

		// Calendar months count from 0, so month 2 is March, printed as 03.
		Date date = new GregorianCalendar(2012, 2, 5, 14, 30).getTime();
		assertEquals("2012-03-05", CommonUtils.formatDate(date));
		assertEquals("2012/03/05 14:30", CommonUtils.formatDate(date, "yyyy/MM/dd HH:mm"));
		assertEquals("", CommonUtils.formatDate(null));

		// joinPath merges doubled slashes and ends with one slash; joinPathTrimmed drops the
		// trailing slash; no parts gives null.
		assertEquals("a/b/c/", CommonUtils.joinPath("a/", "/b", "c"));
		assertEquals("a/b/c", CommonUtils.joinPathTrimmed("a/", "/b", "c"));
		assertNull(CommonUtils.joinPath());

		File file = tmp.newFile("t.txt");
		Files.write(file.toPath(), "小熊的一天".getBytes(StandardCharsets.UTF_8));
		assertEquals("小熊的一天", CommonUtils.readFile(file, "UTF-8"));
		// A missing file reads as null instead of throwing.
		assertNull(CommonUtils.readFile(new File(tmp.getRoot(), "none.txt"), null));
	}

	@Test
	public void imageUtils2ScalesPressesAndSetsBackgrounds() {
		Context context = RuntimeEnvironment.getApplication();
		// With loadWithoutContext off, assets are read through the given context from the book/
		// folder.
		AssetConfig.loadWithoutContext = false;
		AssetStreamProvider.getInstance().setFolder("book/");
		// The bitmap is scaled to the layout params' 80x60, and a missing asset gives null.
		Bitmap bitmap = ImageUtils2.loadScaledBitmap("p1.png", new ViewGroup.LayoutParams(80, 60), context);
		assertEquals(80, bitmap.getWidth());
		assertEquals(60, bitmap.getHeight());
		assertNull(ImageUtils2.loadScaledBitmap("none.png", new ViewGroup.LayoutParams(80, 60), context));

		StateListDrawable states = ImageUtils2.createPressedDrawable("p1.png", "p2.png", context);
		states.setState(new int[] { android.R.attr.state_enabled });
		Drawable normal = states.getCurrent();
		states.setState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed });
		// The plain and pressed states must select different drawables.
		assertNotSame(normal, states.getCurrent());

		View view = new View(context);
		// setBackgroundSafely leaves the background null for the first id and sets one for a
		// platform color.
		ImageUtils2.setBackgroundSafely(view, 0x7f7fffff);
		assertNull(view.getBackground());
		ImageUtils2.setBackgroundSafely(view, android.R.color.black);
		assertNotNull(view.getBackground());
	}
}
