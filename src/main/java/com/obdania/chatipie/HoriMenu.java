/*
 * Builds the items of R.id.menubar each time it is constructed. words, numbers and screens are
 * parallel arrays with one entry per screen, followed by a Logout item. The item whose number
 * equals current is highlighted and not clickable; each of the others starts its own screen.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills the menu bar that a screen's layout includes: one item a screen, the current one marked,
 * then Logout.
 */
public class HoriMenu {

	private static String[] words = { "Home", "Profile", "Search", "Requests",
			"Friends", "Crews", "Settings" };
	/**
	 * These are the screen codes a caller passes as current; for example, 5 marks Friends, 9 marks
	 * Settings, and a code not listed here marks nothing.
	 */
	private static int[] numbers = { 0, 1, 2, 3, 5, 8, 9 };
	private static Class<?>[] screens = { Home.class, Profile.class,
			SearchFriends.class, ShowRequest.class, UserFriend.class,
			ShowCrew.class, Settings.class };

	public HoriMenu(final Activity activity, int current) {
		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.menubar);
		bar.removeAllViews();
		// The loop runs one step past the arrays' end; that last pass, where i == words.length,
		// adds Logout.
		for (int i = 0; i <= words.length; i++) {
			TextView item = new TextView(activity);
			item.setPadding(20, 20, 20, 20);
			item.setTextColor(activity.getResources().getColor(R.color.menu_text));
			bar.addView(item);
			if (i == words.length) {
				item.setText("Logout");
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new Session(activity).clearAll();
						// The broadcast closes every screen holding a registered LogOutReciever
						// before RegistrationType opens.
						activity.sendBroadcast(new Intent("com.package.ACTION_LOGOUT"));
						activity.startActivity(new Intent(activity, RegistrationType.class));
					}
				});
			} else if (numbers[i] == current) {
				item.setText(words[i]);
				item.setBackgroundResource(R.color.menu_current);
			} else {
				item.setText(words[i]);
				final Class<?> screen = screens[i];
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, screen));
					}
				});
			}
		}
	}
}
