/*
 * Runs the same path as SplashTest without extending AppTest, so it starts and stops its own
 * server and only uses AppTest's static helpers.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * The app's start under Robolectric, its host here (not a test; run it with mvn -q test -Dtest=Start):
 * starts the stand-in server with stubs/seed.json, opens the manifest's launcher activity as the
 * phone's launcher does, lets the splash run out and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start(new File("stubs/seed.json"));
		try {
			final Activity splash = SplashTest.launch();
			final Intent[] next = new Intent[1];
			AppTest.waitFor(() -> (next[0] = AppTest.nextStarted(splash)) != null);
			// Robolectric records the next activity but does not launch it, so it is opened here
			// from its intent.
			Activity screen = AppTest.open(Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class), next[0]);
			System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		} finally {
			// Runs even when the launch or the wait fails, so port 8089 is freed for the next run.
			server.stop();
		}
	}
}
