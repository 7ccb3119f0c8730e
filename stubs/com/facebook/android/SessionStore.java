// Stand-in for the Facebook Android SDK sample's session store: keeps the stand-in Facebook's
// token, its expiry and the user's name in the app's SharedPreferences file "facebook-session".
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStore {

	private static final String PREFS = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String NAME = "name";

	private SessionStore() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean save(Facebook session, Context context) {
		return prefs(context).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires())
				.commit();
	}

	/** Loads the saved token into session; true when that gives a valid session. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = prefs(context);
		session.setAccessToken(prefs.getString(TOKEN, null));
		session.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	/** Forgets the token, its expiry and the name. */
	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static String getName(Context context) {
		return prefs(context).getString(NAME, "");
	}

	public static boolean saveName(String name, Context context) {
		return prefs(context).edit().putString(NAME, name).commit();
	}
}
