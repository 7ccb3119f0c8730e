/*
 * Wraps a GestureDetector whose fling handler toggles R.id.horimenu. A mostly horizontal fling to
 * the right shows the bar and one to the left hides it; vertical flings, and screens without the
 * bar, are left unhandled.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe handling that the screens hand every touch to: a swipe to the right shows the screen's
 * menu bar, a swipe to the left hides it.
 */
public class Menu {

	public GestureDetector gestureDetector;

	public Menu(final Activity activity) {
		gestureDetector = new GestureDetector(activity,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						View bar = activity.findViewById(R.id.horimenu);
						// For example, velocityX 800 with velocityY -200 shows the bar, while 100
						// with 300 is ignored.
						if (bar == null || Math.abs(velocityX) < Math.abs(velocityY))
							return false;
						bar.setVisibility(velocityX > 0 ? View.VISIBLE : View.GONE);
						return true;
					}
				});
	}
}
