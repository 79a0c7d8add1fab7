/*
 * Drives a shelves screen through start, pause and stop under Robolectric, then checks that the
 * log shows a page view and page end from EasyTracker and a resume and pause from MobclickAgent.
 */
package com.wellavo.common;

import static org.junit.Assert.assertTrue;

import com.wellavo.shelves.ShelvesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A BaseActivity's life cycle reaches EasyTracker and the Umeng stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void lifeCycleIsTracked() {
		Robolectric.buildActivity(ShelvesActivity.class).setup().pause().stop();
		List<String> lines = new ArrayList<String>();
		// Each log entry becomes "tag:msg", so a single contains() call can match both the tag and
		// the message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			lines.add(item.tag + ":" + item.msg);
		}
		// The whole list is the failure message, so a miss shows every line that was logged.
		assertTrue(lines.toString(), lines.contains("EasyTracker:page view ShelvesActivity UA-XXXXXXXX-X"));
		assertTrue(lines.contains("MobclickAgent:onResume ShelvesActivity"));
		assertTrue(lines.contains("MobclickAgent:onPause ShelvesActivity"));
		assertTrue(lines.contains("EasyTracker:page end ShelvesActivity UA-XXXXXXXX-X"));
	}
}
