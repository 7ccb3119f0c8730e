/*
 * Checks Facebook sign-in on TestConnect. With a readable profile it registers the user on the
 * server, saves the session and opens Home. With no profile, an unreadable one, or no server, it
 * toasts a failure and stays open. The system property facebook.graph turns the profile source on
 * and is cleared after every test.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TestConnectTest extends AppTest {

	/** Makes the stand-in Facebook reachable, answering from graph.json. */
	static void facebook() throws Exception {
		// Turns the classpath resource into a file path, so the resource must sit unpacked on
		// disk, as it does in a Maven test run.
		System.setProperty("facebook.graph", new File(TestConnectTest.class.getResource("/graph.json").toURI()).getPath());
	}

	@After
	public void noFacebook() {
		System.clearProperty("facebook.graph");
	}

	@Test
	public void facebookSignInMakesTheUserAndOpensHome() throws Exception {
		facebook();
		TestConnect c = open(TestConnect.class);
		waitFor(c::isFinishing);
		assertEquals(Home.class.getName(), nextStarted(c).getComponent().getClassName());
		// The newest user row is the one this sign-in created, since the server appends new users
		// at the end.
		JSONObject u = server.users.get(server.users.size() - 1);
		assertEquals("faye@mail.example", u.getString("email"));
		assertEquals("100", u.getString("facebookid"));
		Session s = new Session(c);
		HashMap<String, String> d = s.getUserDetails();
		assertEquals(u.getString("id"), d.get("id"));
		assertEquals("Faye", d.get("name"));
		assertEquals("100", s.fbID().get("facebookid"));
	}

	@Test
	public void unreadableProfileOrNoServerOpensNothing() throws Exception {
		// A saved Facebook session whose profile can't be read
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0).edit()
				.putString("access_token", "t").commit();
		TestConnect c = open(TestConnect.class);
		waitFor(() -> "Facebook connection failed".equals(ShadowToast.getTextOfLatestToast()));
		// There are still five users, so the failed sign-in registered nobody.
		assertEquals(5, server.users.size());
		assertNull(nextStarted(c));
		facebook();
		server.stop();
		TestConnect d = open(TestConnect.class);
		// Counting toasts tells the second failure from the first, whose text is the same.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Facebook connection failed", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		assertNull(nextStarted(d));
	}

	@Test
	public void withoutFacebookSignInFailsAndSendsNothing() throws Exception {
		TestConnect c = open(TestConnect.class);
		// There is no wait here, because the failure is already shown when open returns.
		assertEquals("Facebook connection failed", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.users.size());
		assertFalse(c.isFinishing());
		assertNull(nextStarted(c));
	}
}
