/*
 * Covers the two gallery screens a friend's wall opens and the full-size photo screen they lead
 * to. galleryTap opens a screen with the extras FriendWall sends for user 2 and waits for an
 * adapter and a laid-out child. It then checks the item count, taps the last item and returns the
 * FullPhoto intent that tap starts. ShowPhoto is expected to hold one photo and ShowFriendPhoto
 * two crews.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PhotoTest extends AppTest {

	/** Opens the screen as FriendWall does for Ben, waits for its gallery and taps the last item. */
	Intent galleryTap(Class<? extends Activity> screen, int count) throws Exception {
		signIn("1");
		Activity a = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("uid", "2").putExtra("fid", "2").putExtra("fimg", user("2").getString("image")));
		GalleryFlow g = a.findViewById(R.id.Gallery01);
		waitFor(() -> g.getAdapter() != null && g.getChildCount() > 0);
		assertEquals(count, g.getAdapter().getCount());
		// Position count - 1 is the last item; for ShowFriendPhoto with 2 items that is position
		// 1, whose name is expected to be Cooks.
		g.performItemClick(g.getChildAt(0), count - 1, count - 1);
		Intent full = nextStarted(a);
		assertEquals(FullPhoto.class.getName(), full.getComponent().getClassName());
		return full;
	}

	@Test
	public void showPhotoListsFriendsPhotosAndOpensOne() throws Exception {
		Intent full = galleryTap(ShowPhoto.class, 1);
		assertEquals("Ben", full.getStringExtra("name"));
		assertEquals(server.photos.get(1).getString("image"), full.getStringExtra("img"));
	}

	@Test
	public void showPhotoSaysWhenNoReplyComes() throws Exception {
		signIn("1");
		server.stop();
		// Without a running server the screen must report the shared FAILED text.
		open(ShowPhoto.class, new Intent(RuntimeEnvironment.getApplication(), ShowPhoto.class).putExtra("uid", "2").putExtra("fid", "2"));
		waitFor(() -> FAILED.equals(alertText()));
	}

	@Test
	public void showFriendPhotoListsFriendsCrews() throws Exception {
		assertEquals("Cooks", galleryTap(ShowFriendPhoto.class, 2).getStringExtra("name"));
	}

	@Test
	public void fullPhotoShowsPictureAndNameAndBackCloses() throws Exception {
		FullPhoto a = open(FullPhoto.class, new Intent(RuntimeEnvironment.getApplication(), FullPhoto.class)
				.putExtra("img", "http://127.0.0.1:8089/files/pic.png").putExtra("name", "Ben"));
		assertEquals("Ben", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		ImageView iv = a.findViewById(R.id.imageView1);
		waitFor(() -> iv.getDrawable() != null);
		a.findViewById(R.id.button1).performClick();
		// The button must finish the screen at once, with no wait.
		assertTrue(a.isFinishing());
	}
}
