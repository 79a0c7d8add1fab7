/*
 * Robolectric checks of the engine's test activities and of BookDecoder. A bundled book's name is
 * logged when its activity launches, broken book XML raises an IOException with a fixed message
 * prefix, and DrawMask's full-screen mask slides down over two seconds and then disappears.
 */
package com.wellavo.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.wellavo.android.book.BookDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The engine's test activities, and BookDecoder on a malformed book. */
@RunWith(RobolectricTestRunner.class)
public class EngineActivitiesTest {
	@Test
	public void bundledBookDecodesAndItsNameIsLogged() {
		Robolectric.buildActivity(TestBookDecoder.class).setup();
		// The first entry under the tag TestBookDecoder is the decoded book's name.
		assertEquals("小熊的一天", ShadowLog.getLogsForTag("TestBookDecoder").get(0).msg);
	}

	@Test
	public void malformedBookThrowsIOException() {
		// The first book is cut off mid-element; the second is well formed but has a non-numeric
		// width, so both a parse error and a value error must give the same message.
		String[] books = { "<book><bookinfo name=\"a\"/><component id=\"c\"",
				"<book><bookinfo name=\"a\"/><component id=\"c\" type=\"imagesequence\" x=\"0\" y=\"0\" width=\"w\" height=\"9\"/></book>" };
		for (String book : books) {
			try {
				BookDecoder.getInstance().decode(new ByteArrayInputStream(book.getBytes()));
				fail(book);
			} catch (IOException e) {
				assertTrue(e.getMessage().startsWith("malformed book.xml"));
			}
		}
	}

	@Test
	public void maskSlidesDownThenHides() {
		long launched = SystemClock.uptimeMillis();
		ActivityController<DrawMask> controller = Robolectric.buildActivity(DrawMask.class).create();
		View mask = controller.get().maskView;
		assertEquals(View.VISIBLE, mask.getVisibility());
		// Measuring with unspecified specs shows the mask's own size, which must equal the screen.
		mask.measure(0, 0);
		DisplayMetrics dm = controller.get().getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, mask.getMeasuredWidth());
		assertEquals(dm.heightPixels, mask.getMeasuredHeight());

		// Showing the screen runs its frames, advancing the clock, until the slide has ended.
		controller.start().resume().visible();
		assertEquals(View.GONE, mask.getVisibility());
		// Shows the clock ran through the whole slide.
		assertTrue(SystemClock.uptimeMillis() - launched >= 2000);
		Animation slide = shadowOf(mask).getAnimations().get(0);
		assertEquals(2000, slide.getDuration());
		Transformation t = new Transformation();
		// Sampling at the start time plus the full 2000 ms gives the end position: a translation
		// of 500 pixels along Y.
		slide.getTransformation(slide.getStartTime() + 2000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals(500f, m[Matrix.MTRANS_Y], 0.01f);
	}
}
