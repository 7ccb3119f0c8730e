/*
 * Signs in through Facebook, opens TestPost's friend list and checks inviting. Tapping a friend
 * records an invitation on the server and then posts to the feed, and a stopped server brings up
 * the failure alert. Typing in the search box swaps in a filtered list whose taps invite the
 * filtered friend.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TestPostTest extends AppTest {

	/**
	 * Set by openFriends, so a test can reach the search box of the same screen.
	 */
	TestPost p;

	@After
	public void noFacebook() {
		// openFriends sets this JVM-wide property through TestConnectTest.facebook, so it is
		// cleared to keep it out of later tests.
		System.clearProperty("facebook.graph");
	}

	/** Signs in through Facebook as TestConnect does, then opens the friends screen. */
	ListView openFriends() throws Exception {
		TestConnectTest.facebook();
		TestConnect c = open(TestConnect.class);
		waitFor(c::isFinishing);
		p = open(TestPost.class);
		ListView all = p.findViewById(R.id.friendlist);
		waitFor(() -> all.getAdapter() != null);
		return all;
	}

	static List<String> names(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String> n = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			n.add(((TextView) a.getView(i, null, lv).findViewById(R.id.friendname)).getText().toString());
		return n;
	}

	@Test
	public void invitesAFacebookFriendAndPostsToTheFeed() throws Exception {
		ListView all = openFriends();
		assertEquals(List.of("Gus", "Gwen", "Hal"), names(all));
		String me = server.users.get(server.users.size() - 1).getString("id");
		all.performItemClick(null, 0, 0);
		String msg = "Your invitation has been sent to your Facebook friend";
		waitFor(() -> msg.equals(alertText()));
		JSONObject inv = server.invitations.get(0);
		assertEquals("201", inv.getString("facebookid"));
		assertEquals(me, inv.getString("request_from"));
		// The invite goes by Facebook id, so the server stores an empty email.
		assertEquals("", inv.getString("email"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		all.performItemClick(null, 1, 1);
		waitFor(() -> FAILED.equals(alertText()));
	}

	@Test
	public void typingFiltersAndInvitesFromTheFilteredList() throws Exception {
		ListView all = openFriends();
		ListView found = p.findViewById(R.id.searchfriendlist);
		p.search.setText("g");
		assertEquals(View.GONE, all.getVisibility());
		// "g" keeps Gus and Gwen and drops Hal. "GW" then keeps only Gwen, so the match ignores
		// case.
		assertEquals(List.of("Gus", "Gwen"), names(found));
		assertEquals(2, found.getCount());
		p.search.setText("GW");
		assertEquals(List.of("Gwen"), names(found));
		found.performItemClick(null, 0, 0);
		assertEquals("Send Invitation", alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.invitations.size() == 1);
		// 202 is Gwen's id, so position 0 of the filtered list maps to Gwen, not to Gus, who is at
		// position 0 of the full list.
		assertEquals("202", server.invitations.get(0).getString("facebookid"));
	}
}
