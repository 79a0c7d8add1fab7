/*
 * Robolectric test that starts BookstoreServer, resolves the launcher intent, checks that it
 * targets WelcomeActivity, builds that activity through its full life cycle and draws its decor
 * view into a PNG under target/screenshots. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.wellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import bookstore.BookstoreServer;

import com.wellavo.shelves.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the bookstore stand-in, opens the manifest's launcher activity
 * and saves a screenshot of it as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStartTest {

	@Test
	public void startsTheLauncherActivity() throws Exception {
		BookstoreServer server = BookstoreServer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
			// The class comes from the resolved intent, not from WelcomeActivity.class, so the
			// manifest's launcher entry is what gets built.
			Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			View decor = activity.getWindow().getDecorView();
			// Native graphics mode and the 480x800 mdpi qualifier give the decor a real size; a
			// zero width or height would make createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File file = new File("target/screenshots/start.png");
			file.getParentFile().mkdirs();
			FileOutputStream os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			// A non-empty file shows the PNG was written.
			assertTrue(file.length() > 0);
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
