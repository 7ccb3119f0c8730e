/*
 * Base for Robolectric tests. Before each test it starts AppServer from the seed.json resource,
 * and it stops the server afterwards. PhoneBroadcasts and open() make receivers get their own
 * screen as context, so LogOutReciever's cast to Activity works. waitFor pumps the main looper
 * while the app's threads work, and signIn, user, alertText and nextStarted set or read the state
 * that tests check.
 */
package com.obdania.chatipie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import appserver.AppServer;

/** Starts the stand-in server with the tests' seed around each test, and helps drive screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PhoneBroadcasts.class)
public abstract class AppTest {

	/**
	 * Hands a receiver the context it was registered with, as a phone does; Robolectric hands it the
	 * sender's. open() sets that context to the screen itself.
	 */
	@Implements(BroadcastReceiver.class)
	public static class PhoneBroadcasts extends ShadowBroadcastReceiver {
		@RealObject
		BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// Looks up this receiver's registration. If several match, the last one's context
			// wins; with no match, the sender's context stays.
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
				if (w.broadcastReceiver == real)
					context = w.context;
			super.onReceive(context, intent, abort);
		}
	}

	protected AppServer server;

	/** What the screens say when a request gets no usable reply. */
	static final String FAILED = "Connection failed, please try again";

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(new File(getClass().getResource("/seed.json").toURI()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, with short sleeps for the app's threads, until the condition holds (30 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			// Idling runs tasks posted to the main thread, such as onPostExecute and ImageLoader's
			// view updates; the sleep lets the pool and AsyncTask threads advance.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		// This is reached only after 30000 ms without the condition holding.
		fail("timed out");
	}

	/** Opens a screen; the receivers it registered are registered with the screen itself, as on a phone. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs the screen through create, start and resume, so onCreate has registered its
		// receivers by this point.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.context == activity.getBaseContext())
				w.context = activity;
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Fills the Session with the server's user id, as sign-in does. */
	protected JSONObject signIn(String id) throws Exception {
		JSONObject u = user(id);
		Session sess = new Session(RuntimeEnvironment.getApplication());
		// Coordinates, group, status and the device fields are fixed values rather than the
		// server's, given in storeValues' order.
		sess.storeValues(true, id, u.getString("name"), u.getString("email"), u.getString("password"),
				"0", "0", "1", "1", u.getString("image"), u.getString("audio_comment"), "", "1", "", "",
				u.getString("aboutme"));
		sess.storeFbId(u.getString("facebookid"));
		return u;
	}

	protected JSONObject user(String id) throws Exception {
		for (JSONObject u : server.users)
			if (u.getString("id").equals(id))
				return u;
		// Returns null when no seeded user has that id.
		return null;
	}

	protected static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was shown or the latest one is closed; otherwise it returns
		// that alert's message as text.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	protected static Intent nextStarted(Activity a) {
		// Takes the next recorded start intent off the screen's queue; the result is null when
		// none remain.
		return shadowOf(a).getNextStartedActivity();
	}
}
