/*
 * Tests the entry screen offering email and Facebook sign-in, and the push registration it starts.
 * With no active network it alerts and finishes itself. On the first open GCMRegistrar yields an
 * id, which the service run by runService sends to the server and stores in the session. On a
 * second open the screen registers the known id itself. A push message takes a wake lock and
 * releases it, and a logout broadcast finishes the screen.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class RegistrationTypeTest extends AppTest {

	/**
	 * Application context shared by the tests for system services, GCMRegistrar and Session.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void buttonsOpenEmailAndFacebookSignIn() {
		RegistrationType t = open(RegistrationType.class);
		t.findViewById(R.id.imageView2).performClick();
		assertEquals(Login.class.getName(), nextStarted(t).getComponent().getClassName());
		t.findViewById(R.id.imageView3).performClick();
		assertEquals(TestConnect.class.getName(), nextStarted(t).getComponent().getClassName());
	}

	@Test
	public void offlineDeviceGetsAlertAndScreenCloses() {
		// Clearing the active network makes the device look offline before the screen is created.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RegistrationType t = open(RegistrationType.class);
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Please connect to working Internet connection", alertText());
		// The screen finishes right after showing the alert, so its buttons start nothing
		// afterwards.
		assertTrue(t.isFinishing());
		t.findViewById(R.id.imageView2).performClick();
		assertNull(nextStarted(t));
	}

	@Test
	public void firstStartSendsNewPushIdToServer() throws Exception {
		open(RegistrationType.class);
		String id = GCMRegistrar.getRegistrationId(app);
		// Robolectric does not run started services by itself, so the service the first open
		// started is run here before waiting for the id to reach the session.
		runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		waitFor(() -> id.equals(new Session(app).regID().get(Session.KEY_REGID)));
		assertEquals(id, server.devices.get(0).getString("device_token"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void secondStartRegistersPushIdOnServer() throws Exception {
		open(RegistrationType.class);
		String id = GCMRegistrar.getRegistrationId(app);
		// After the first open the id exists but is not yet marked as registered on the server;
		// the second open must complete that without running the service.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		open(RegistrationType.class);
		waitFor(() -> id.equals(new Session(app).regID().get(Session.KEY_REGID)));
		assertEquals(id, server.devices.get(0).getString("device_token"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushMessageWakesDeviceAndLogoutClosesScreen() throws Exception {
		RegistrationType t = open(RegistrationType.class);
		runService(new Intent(app, GCMIntentService.class).setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi"));
		waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
		// The wake lock taken for the message must already be released once the service has run.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		app.sendBroadcast(new Intent("com.package.ACTION_LOGOUT"));
		// The broadcast is delivered through the main looper, so the looper is idled before
		// checking that the screen finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(t.isFinishing());
	}

	/** Runs a started service as Android does: created, then started with its intent. */
	static void runService(Intent intent) {
		// Passes no flags and start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}
}
