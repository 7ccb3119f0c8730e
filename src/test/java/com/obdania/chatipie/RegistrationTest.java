/*
 * Submits the sign-up form reached from Login's second button and checks three outcomes. A new
 * user is created with a verification notice; a taken email or unreachable server is reported by
 * alert; and local validation stops bad input with a toast before any request. The server starts
 * with five users, which the checks use to show that nothing was added.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

	/** Opens Registration as Login's Sign-up does and submits the form. */
	static Registration signUp(String... form) {
		Login login = open(Login.class);
		login.findViewById(R.id.button2).performClick();
		Intent i = nextStarted(login);
		assertEquals(Registration.class.getName(), i.getComponent().getClassName());
		Registration r = open(Registration.class, i);
		submit(r, form);
		return r;
	}

	/** Name, email, password, confirm: the layout's ids Email and password hold name and email. */
	static void submit(Activity r, String... form) {
		// The form must hold at least four values; fewer would throw
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.Email, R.id.password, R.id.editText3, R.id.editText4 };
		for (int i = 0; i < ids.length; i++)
			((EditText) r.findViewById(ids[i])).setText(form[i]);
		r.findViewById(R.id.submit).performClick();
	}

	@Test
	public void signUpCreatesUserAndShowsVerificationNotice() throws Exception {
		Registration r = signUp("Zelda", "zelda@mail.example", "secret9", "secret9");
		waitFor(() -> "A verification link has been send to your email address".equals(alertText()));
		// The newly created user is the last entry in the server's list.
		JSONObject u = server.users.get(server.users.size() - 1);
		assertEquals("zelda@mail.example", u.getString("email"));
		assertEquals("Zelda", u.getString("name"));
		assertEquals("secret9", u.getString("password"));
		// Answering the notice with its negative button must finish Registration.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(r::isFinishing);
	}

	@Test
	public void takenEmailOrNoServerShowsWhy() throws Exception {
		signUp("Ashley", "asha@mail.example", "secret9", "secret9");
		waitFor(() -> "This email is already registered".equals(alertText()));
		// Still five users, so the duplicate email added nothing.
		assertEquals(5, server.users.size());
		server.stop();
		signUp("Zelda", "zelda@mail.example", "secret9", "secret9");
		waitFor(() -> FAILED.equals(alertText()));
	}

	@Test
	public void invalidFormStopsAtItsToastWithoutRequest() {
		Registration r = signUp("Zelda", "zelda@mail.example", "secret9", "secret8");
		assertEquals("Password and Confirm password Should be same.", ShadowToast.getTextOfLatestToast());
		// "Zeld" has 4 characters and the rule needs more than 4, so this submit fails on length
		// even though the passwords match.
		submit(r, "Zeld", "zelda@mail.example", "secret9", "secret9");
		assertEquals("Length of UserName should be greater than 4.", ShadowToast.getTextOfLatestToast());
		assertNull(alertText()); // no "Validating..." progress: no request started
		assertEquals(5, server.users.size());
	}
}
