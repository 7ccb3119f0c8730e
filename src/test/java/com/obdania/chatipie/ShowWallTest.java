/*
 * Checks, as signed-in user 1, which actions a wall shows for each friend relation. Then checks
 * that Add and Accept change the server's request and friend tables.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShowWallTest extends AppTest {

	/** Opens the wall as a search row's picture does, once the user is shown. */
	ShowWall wall(String fid) throws Exception {
		String name = user(fid).getString("name");
		ShowWall a = open(ShowWall.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowWall.class).putExtra("fid", fid));
		waitFor(() -> name.equals(((TextView) a.findViewById(R.id.textView1)).getText().toString()));
		return a;
	}

	/** Which of Accept, Reject, Add, "Already friends" and "Request sent" show, as 1 and 0. */
	static String shown(ShowWall a) {
		String s = "";
		// The flags are built in this fixed order, so "11000" means Accept and Reject show and
		// nothing else does.
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.textView2, R.id.textView3 })
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return s;
	}

	@Test
	public void showsTheActionsForTheFriendState() throws Exception {
		signIn("1");
		// Users 3, 2, 4 and 5 cover the four relations. User 3 asked user 1 and waits, user 2 is
		// already a friend, user 1 asked user 4 and waits, and user 5 has no link, so only Add
		// shows.
		assertEquals("11000", shown(wall("3")));
		assertEquals("00010", shown(wall("2")));
		assertEquals("00001", shown(wall("4")));
		assertEquals("00100", shown(wall("5")));
	}

	@Test
	public void addSendsFriendRequest() throws Exception {
		signIn("1");
		wall("5").findViewById(R.id.button3).performClick();
		waitFor(() -> "Your Request send successfully".equals(alertText()));
		// Index 2 is read because the new request is appended after the two seeded ones.
		JSONObject r = server.requests.get(2);
		assertEquals("1>5", r.getString("request_from") + ">" + r.getString("request_to"));
	}

	@Test
	public void acceptMakesFriends() throws Exception {
		signIn("1");
		wall("3").findViewById(R.id.button1).performClick();
		waitFor(() -> "Friend request accepted".equals(alertText()));
		// Two friend rows means the seeded one plus the new one. The one request left is user 1's
		// own, to user 4.
		assertEquals(2, server.friends.size());
		JSONObject f = server.friends.get(1);
		assertEquals("1-3", f.getString("user_id") + "-" + f.getString("friend_id"));
		assertEquals(1, server.requests.size());
		assertEquals("1", server.requests.get(0).getString("request_from"));
	}
}
