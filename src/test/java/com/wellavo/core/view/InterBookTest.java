/*
 * Copies the book folder from the app's assets into a temporary folder named 1003 and opens it in
 * InterBookActivity by file URI. The test then checks the title, where the two page flippers are
 * laid out and which pages each holds. It also checks that page behaviors and BehaviorHelper hide
 * and show one flipper by its target name, and that back returns to the shelves.
 */
package com.wellavo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.wellavo.android.controller.BehaviorHelper;
import com.wellavo.android.model.entity.BehaviorEntity;
import com.wellavo.interbook.InterBookActivity;
import com.wellavo.shelves.ShelvesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A zip book: its unzipped folder opens in InterBookActivity. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class InterBookTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unzippedBookPlaysSequencesAndPageBehaviors() throws Exception {
		// The folder's name is what the book is opened under, and TemporaryFolder deletes it after
		// the test.
		File folder = tmp.newFolder("1003");
		for (File f : new File("src/main/assets/book").listFiles())
			Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterBookActivity.class)
				.setData(Uri.fromFile(folder));
		InterBookActivity activity = Robolectric.buildActivity(InterBookActivity.class, intent).setup().get();
		assertEquals("小熊的一天", activity.getTitle().toString());

		// The first child of the content view is the book's layout; its children are the flippers
		// in the order the book lists them.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.getChildCount());
		Hor3DFlipperView bear = (Hor3DFlipperView) layout.getChildAt(0);
		Hor3DFlipperView star = (Hor3DFlipperView) layout.getChildAt(1);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) bear.getLayoutParams();
		// x, y, width and height of the flipper, in that order.
		assertEquals(Arrays.asList(20, 20, 200, 150), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
		lp = (AbsoluteLayout.LayoutParams) star.getLayoutParams();
		assertEquals(Arrays.asList(20, 190, 160, 120), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
		assertEquals(Arrays.asList("p1.png", "p2.png"), bear.pagePaths);
		assertEquals(Arrays.asList("p3.png", "p4.png"), star.pagePaths);

		// The page loader decodes page 0 from the book's folder at the view's size.
		long end = System.currentTimeMillis() + 10000;
		// Pages are decoded off the main thread, so this polls every 20 ms for up to 10 s and does
		// not idle the looper.
		while (star.currentBitmap == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// The bitmap comes out at the view's 160 by 120, not at the image file's own size.
		assertEquals(160, star.currentBitmap.getWidth());
		assertEquals(120, star.currentBitmap.getHeight());

		// bear's page 1 hides star; page 0 has no behavior.
		bear.triggerPageBehaviors(0);
		assertEquals(View.VISIBLE, star.getVisibility());
		bear.triggerPageBehaviors(1);
		assertEquals(View.GONE, star.getVisibility());
		// A behavior built here by hand, run through the BehaviorHelper singleton, finds the
		// flipper by the target name "star", just as a page behavior does.
		BehaviorEntity show = new BehaviorEntity();
		show.function = "show";
		show.target = "star";
		BehaviorHelper.getInstance().executeBehavior(show);
		assertEquals(View.VISIBLE, star.getVisibility());

		activity.onBackPressed();
		assertEquals(ShelvesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
