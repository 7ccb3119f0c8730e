/*
 * Tests the friend search screen as user 1. The loaded list shows the other users with their
 * relation state, and typing filters into a second list. Add sends a request and reloads the list,
 * and the invite buttons cover Facebook without a Facebook login and an email invitation.
 * openLoaded signs in, waits for the adapter and sets list, which row and the tests rely on.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchFriendsTest extends AppTest {

	ListView list;

	SearchFriends openLoaded() throws Exception {
		signIn("1");
		SearchFriends a = open(SearchFriends.class);
		list = a.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/**
	 * Builds a row through the adapter rather than reading laid-out children, so any position can
	 * be checked; the null convertView forces a fresh view.
	 */
	View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsOthersWithStateAndFiltersByName() throws Exception {
		SearchFriends a = openLoaded();
		// The first three users carry a state in TXT2; the fourth has none, so its TXT2 is hidden
		// and its Add button shown.
		String[] names = { "Ben", "Cleo", "Dan", "Eve" }, states = { "Already Friend", "Please Accept Request",
				"Request Already Send" };
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], text(row(list, i), R.id.textView1));
		for (int i = 0; i < 3; i++)
			assertEquals(states[i], text(row(list, i), R.id.TXT2));
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.TXT2).getVisibility());
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.button1).getVisibility());

		((EditText) a.findViewById(R.id.editText1)).setText("e");
		// Typing one letter fills a separate results list with one row, while listView1 keeps the
		// full list.
		ListView found = a.findViewById(R.id.listView2);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(1, found.getCount());
		assertEquals("Eve", text(row(found, 0), R.id.textView1));
	}

	@Test
	public void addSendsFriendRequest() throws Exception {
		SearchFriends a = openLoaded();
		row(list, 3).findViewById(R.id.button1).performClick();
		waitFor(() -> {
			// Several dialogs may be shown at once, so the wait scans all showing ones for the
			// success message instead of only the latest.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog
						&& "Your Request send successfully".equals(shadowOf((AlertDialog) d).getMessage()))
					return true;
			return false;
		});
		// Two requests already exist, so the new one is at index 2, going from user 1 to user 5,
		// the user in row 3.
		JSONObject r = server.requests.get(2);
		assertEquals("1>5", r.getString("request_from") + ">" + r.getString("request_to"));
		// Add reloads the list with the new state; while a reload waits, the list shows as many rows
		// as its adapter has. Each reload ends here, so none lands in the next test.
		waitFor(() -> list.getCount() == 4 && "Request Already Send".equals(text(row(list, 3), R.id.TXT2)));
		// A search started by hand must keep the row count equal to the adapter's count while it
		// reloads, then settle back at four rows.
		a.search();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> list.getCount() == 4);
	}

	@Test
	public void invitesByEmailAndNeedsFacebookLoginForFacebookFriends() throws Exception {
		SearchFriends a = openLoaded();
		a.findViewById(R.id.imv1).performClick();
		// Without a Facebook login the alert is shown at once, with no request to wait for.
		assertEquals("You did not login with Facebook.", alertText());

		a.findViewById(R.id.imageView2).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.Email)).setText("zoe@mail.example");
		d.findViewById(R.id.imageView1).performClick();
		// The first alert may be the "Validating" progress text, so the wait skips it until the
		// result message replaces it.
		waitFor(() -> alertText() != null && !alertText().startsWith("Validating"));
		assertEquals("Your invitation has been sent to zoe@mail.example", alertText());
		assertEquals(1, server.invitations.size());
		JSONObject inv = server.invitations.get(0);
		assertEquals("zoe@mail.example", inv.getString("email"));
		assertEquals("1", inv.getString("request_from"));
		// An email invitation is sent with an empty facebookid.
		assertEquals("", inv.getString("facebookid"));
	}
}
