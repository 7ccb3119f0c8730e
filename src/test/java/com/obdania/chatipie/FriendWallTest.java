/*
 * Opens user 2's wall while user 1 is signed in and checks that the name, email and picture passed
 * as extras are shown. It then checks that the two buttons start the photo screen and the crew
 * screen with the friend's id and picture. The picture loads asynchronously, so the test waits for
 * a drawable before measuring it.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FriendWallTest extends AppTest {

	@Test
	public void showsFriendWithServerPictureAndOpensPhotosAndCrews() throws Exception {
		signIn("1");
		String pic = user("2").getString("image");
		FriendWall a = open(FriendWall.class, new Intent(RuntimeEnvironment.getApplication(), FriendWall.class)
				.putExtra("uid", "2").putExtra("upic", pic).putExtra("uemail", "ben@mail.example").putExtra("uname", "Ben"));
		assertEquals("Ben", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		assertEquals("ben@mail.example", ((TextView) a.findViewById(R.id.textView2)).getText().toString());
		ImageView image = a.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable() != null);
		// A decoded bitmap 16 pixels wide shows that the picture named by upic is the one that was
		// loaded.
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		a.findViewById(R.id.button1).performClick();
		Intent photos = nextStarted(a);
		assertEquals(ShowPhoto.class.getName(), photos.getComponent().getClassName());
		assertEquals("2", photos.getStringExtra("uid"));
		// On a friend's wall both uid and fid carry the friend's id, 2, not the signed-in user's
		// id, 1.
		assertEquals("2", photos.getStringExtra("fid"));
		assertEquals(pic, photos.getStringExtra("fimg"));

		a.findViewById(R.id.button2).performClick();
		Intent crews = nextStarted(a);
		assertEquals(ShowFriendPhoto.class.getName(), crews.getComponent().getClassName());
		assertEquals("2", crews.getStringExtra("fid"));
		assertEquals(pic, crews.getStringExtra("fimg"));
	}
}
