/*
 * The landing screen after sign-in. It shows the stored user name over the chosen background and
 * hands every touch to Menu's swipe detector. The menu bar is rebuilt on each start, with Home
 * marked as current.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The screen that sign-in lands on: the user's name under the menu bar.
 */
public class Home extends Activity {

	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	private Menu m;
	LogOutReciever log = new LogOutReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		m = new Menu(this);
		Session sess = new Session(this);
		((TextView) findViewById(R.id.textView1)).setText(sess.getUserDetails().get(Session.KEY_NAME));
		try {
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[sess.getBG().get(Session.KEY_POS)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		registerReceiver(log, new IntentFilter("com.package.ACTION_LOGOUT"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views handle the touch first; the value returned is the swipe detector's, whatever the
		// views did with the touch.
		super.dispatchTouchEvent(ev);
		return m.gestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, and HoriMenu empties the bar first, so returning here does not
		// duplicate items; 0 marks Home.
		new HoriMenu(this, 0);
	}
}
