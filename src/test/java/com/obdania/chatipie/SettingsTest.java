/*
 * Tests that the settings screen stores its choices. The notification checkbox is saved on the
 * server and in the session, and the text size spinner maps position 2 to the size "13" in both
 * directions. A background picked in ListView4Activity is stored as a position and applied when
 * Settings comes back to the front.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

	/**
	 * Session over the application context, read after each change to confirm what was stored.
	 */
	final Session sess = new Session(RuntimeEnvironment.getApplication());

	@Test
	public void notificationSwitchReachesServer() throws Exception {
		signIn("1");
		Settings s = open(Settings.class);
		CheckBox noti = s.findViewById(R.id.checkBox2);
		noti.setPressed(true);
		noti.performClick();
		waitFor(() -> "Your settings have been saved".equals(alertText()));
		assertEquals("1", user("1").getString("notification"));
		assertEquals("1", sess.getNotification().get(Session.KEY_NOTI));
	}

	@Test
	public void storedTextSizeIsShownAndKept() throws Exception {
		signIn("1");
		sess.textSize("13");
		Spinner spin = open(Settings.class).findViewById(R.id.spinner);
		waitFor(() -> spin.getSelectedItemPosition() == 2);
		assertEquals("13", sess.sizeText().get(Session.KEY_TEXT));
	}

	@Test
	public void textSizeAndBackgroundAreStored() throws Exception {
		signIn("1");
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
		Settings s = c.get();
		Spinner spin = s.findViewById(R.id.spinner);
		spin.setSelection(2);
		waitFor(() -> "13".equals(sess.sizeText().get(Session.KEY_TEXT)));

		s.findViewById(R.id.imageView2).performClick();
		Intent next = nextStarted(s);
		assertEquals(ListView4Activity.class.getName(), next.getComponent().getClassName());
		// Settings is paused and stopped through its controller so that restarting it later runs
		// its resume path with the new background.
		c.pause().stop();
		ListView4Activity bgs = Robolectric.buildActivity(ListView4Activity.class, next).setup().get();
		ListView lv = bgs.findViewById(R.id.listView1);
		// Tapping item 2 must store position 2 and close the list.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals(2, (int) sess.getBG().get(Session.KEY_POS));
		assertTrue(bgs.isFinishing());

		c.restart().start().resume();
		// Stored position 2 must appear as drawable bg2 on the root layout rel.
		assertEquals(R.drawable.bg2, shadowOf(s.findViewById(R.id.rel).getBackground()).getCreatedFromResId());
	}
}
