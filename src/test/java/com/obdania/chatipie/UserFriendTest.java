/*
 * Checks that user 1's friend grid shows its one friend, Ben. Tapping his picture must start
 * FriendWall with his id, picture URL, email and name as extras.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class UserFriendTest extends AppTest {

	@Test
	public void gridShowsFriendsAndPictureOpensFriendWall() throws Exception {
		signIn("1");
		UserFriend a = open(UserFriend.class);
		GridView grid = a.findViewById(R.id.gridView1);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Ben", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());

		cell.findViewById(R.id.imageView1).performClick();
		Intent in = nextStarted(a);
		assertEquals(FriendWall.class.getName(), in.getComponent().getClassName());
		assertEquals("2", in.getStringExtra("uid"));
		// The picture extra must equal the image URL the server stores for user 2.
		assertEquals(user("2").getString("image"), in.getStringExtra("upic"));
		assertEquals("ben@mail.example", in.getStringExtra("uemail"));
		assertEquals("Ben", in.getStringExtra("uname"));
	}
}
