/*
 * Signs in through the email screen that RegistrationType's second image opens. A valid sign-in
 * must store the user in the session and move to Home. Rejected attempts are also covered: an
 * empty password caught locally with a toast, a wrong password reported by the server, and a
 * stopped server. enter fills both fields and clicks once, so later attempts reuse the same Login
 * and click again.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/** Opens Login as RegistrationType's email button does and signs in with the entries. */
	static Login enter(String email, String password) {
		RegistrationType type = open(RegistrationType.class);
		type.findViewById(R.id.imageView2).performClick();
		Login l = open(Login.class, nextStarted(type));
		((EditText) l.findViewById(R.id.editText1)).setText(email);
		((EditText) l.findViewById(R.id.editText2)).setText(password);
		l.findViewById(R.id.button1).performClick();
		return l;
	}

	@Test
	public void emailSignInFillsSessionAndOpensHome() throws Exception {
		Login l = enter("asha@mail.example", "secret1");
		Intent[] next = new Intent[1];
		// The intent is started only after the server replies, so it is captured through a
		// one-element array, because a lambda can capture only effectively final locals.
		waitFor(() -> (next[0] = nextStarted(l)) != null);
		assertEquals(Home.class.getName(), next[0].getComponent().getClassName());
		assertTrue(l.isFinishing());
		Session s = new Session(l);
		assertEquals("1", s.getUserDetails().get(Session.KEY_ID));
		assertEquals("Asha", s.getUserDetails().get(Session.KEY_NAME));
		assertEquals(user("1").getString("facebookid"), s.fbID().get(Session.KEY_FACEBOOKID));
		// No stored value in the "Android" preferences may equal the typed password.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Android", 0).getAll()
				.containsValue("secret1"));
	}

	@Test
	public void rejectedSignInOpensNothing() throws Exception {
		Login l = enter("asha@mail.example", "");
		assertEquals("please fill each entry", ShadowToast.getTextOfLatestToast());
		// The empty password is caught before any request, so a toast appears but no dialog.
		assertNull(alertText());
		((EditText) l.findViewById(R.id.editText2)).setText("wrong1");
		l.findViewById(R.id.button1).performClick();
		waitFor(() -> "Invalid email or password".equals(alertText()));
		assertNull(nextStarted(l));
		assertFalse(l.isFinishing());
		assertNull(new Session(l).getUserDetails().get(Session.KEY_ID));
		server.stop();
		l.findViewById(R.id.button1).performClick();
		waitFor(() -> FAILED.equals(alertText()));
	}
}
