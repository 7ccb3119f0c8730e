/*
 * Checks Home's menu bar and its swipe gesture, then logout from that bar. Home shows the
 * signed-in user's name, colours its own entry with menu_current and ignores taps on it, while the
 * next entry opens Profile. A leftward swipe hides the horizontal menu and a rightward one shows
 * it again. Logout must finish every open screen, clear the session id and start RegistrationType.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

	/**
	 * Sends down, move and up events 10 ms apart at a fixed y of 200, so they read as one
	 * horizontal drag from fromX to toX; for 300 to 20 the move lands at 160.
	 */
	static void swipe(Home home, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void homeShowsNameAndMenuOpensScreensAndSwipesToggleIt() throws Exception {
		signIn("1");
		Home home = open(Home.class);
		assertEquals("Asha", ((TextView) home.findViewById(R.id.textView1)).getText().toString());
		ViewGroup bar = home.findViewById(R.id.menubar);
		TextView current = (TextView) bar.getChildAt(0);
		assertEquals("Home", current.getText().toString());
		assertEquals(home.getColor(R.color.menu_current), ((ColorDrawable) current.getBackground()).getColor());
		// Tapping the entry for the screen already shown must start nothing.
		current.performClick();
		assertNull(nextStarted(home));
		bar.getChildAt(1).performClick();
		assertEquals(Profile.class.getName(), nextStarted(home).getComponent().getClassName());

		View menu = home.findViewById(R.id.horimenu);
		swipe(home, 300, 20);
		assertEquals(View.GONE, menu.getVisibility());
		swipe(home, 20, 300);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void logoutClosesEveryScreenAndEmptiesSession() throws Exception {
		signIn("1");
		Home home = open(Home.class);
		// A second live screen lets the test show that logout from Home also finishes screens
		// other than the one tapped.
		Settings settings = open(Settings.class);
		ViewGroup bar = home.findViewById(R.id.menubar);
		TextView logout = (TextView) bar.getChildAt(bar.getChildCount() - 1);
		assertEquals("Logout", logout.getText().toString());
		logout.performClick();
		waitFor(() -> home.isFinishing() && settings.isFinishing());
		assertNull(new Session(RuntimeEnvironment.getApplication()).getUserDetails().get(Session.KEY_ID));
		assertEquals(RegistrationType.class.getName(), nextStarted(home).getComponent().getClassName());
	}
}
