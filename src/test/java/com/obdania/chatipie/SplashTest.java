/*
 * Launches the app the way the phone's launcher does and checks that the splash screen, once it
 * has run, starts RegistrationType.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTest {

	/** Opens the manifest's launcher activity as the phone's launcher does. */
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Takes the first launcher match. With no match, get(0) throws and the test fails before
		// any activity opens.
		main.setClassName(main.getPackage(), found.get(0).activityInfo.name);
		return open(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main);
	}

	@Test
	public void splashHandsOverToRegistrationType() throws Exception {
		final Activity splash = launch();
		assertEquals(Splash.class, splash.getClass());
		// A one-element array lets the lambda hand the started intent back out of waitFor.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(splash)) != null);
		assertEquals(RegistrationType.class.getName(), next[0].getComponent().getClassName());
	}
}
