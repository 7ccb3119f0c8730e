/*
 * Drives the pending-request screen as user 1. The list shows one request, from Cleo. Tapping
 * Accept turns that request into a friendship on the server, and confirming the alert moves on to
 * Home.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShowRequestTest extends AppTest {

	@Test
	public void acceptMakesFriendsAndOkGoesHome() throws Exception {
		signIn("1");
		ShowRequest a = open(ShowRequest.class);
		ListView list = a.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Cleo", ((TextView) row.findViewById(R.id.textView1)).getText().toString());

		row.findViewById(R.id.button1).performClick();
		waitFor(() -> "Friend request accepted".equals(alertText()));
		// Index 1 is read because the seed already holds one friend row. The server stores the one
		// who answers as user_id and the one who asked as friend_id, so 1-3 means user 3 asked and
		// user 1 accepted.
		JSONObject f = server.friends.get(1);
		assertEquals("1-3", f.getString("user_id") + "-" + f.getString("friend_id"));
		assertEquals(1, server.requests.size());
		assertEquals("1", server.requests.get(0).getString("request_from"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		assertEquals(Home.class.getName(), next[0].getComponent().getClassName());
	}
}
