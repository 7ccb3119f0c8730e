package com.obdania.chatipie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import appserver.AppServer;

/** Starts the stand-in server with the tests' seed around each test, and helps drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(new File(getClass().getResource("/seed.json").toURI()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, with short sleeps for the app's threads, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Fills the Session with the server's user id, as sign-in does. */
	protected JSONObject signIn(String id) throws Exception {
		JSONObject u = user(id);
		Session sess = new Session(RuntimeEnvironment.getApplication());
		sess.storeValues(true, id, u.getString("name"), u.getString("email"), u.getString("password"),
				"0", "0", "1", "1", u.getString("image"), u.getString("audio_comment"), "", "1", "", "",
				u.getString("aboutme"));
		sess.storefdid(u.getString("facebookid"));
		return u;
	}

	protected JSONObject user(String id) throws Exception {
		for (JSONObject u : server.users)
			if (u.getString("id").equals(id))
				return u;
		return null;
	}

	protected static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
