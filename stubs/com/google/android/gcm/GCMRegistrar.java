// Stand-in for the GCM client library's registrar. No push service is contacted: register()
// makes up a fresh registration id itself and hands it to the app's GCMIntentService, as the
// service's answer would, and all state is kept in the app's SharedPreferences file "gcm".
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Does nothing: every device is taken to support push. */
	public static void checkDevice(Context context) {
	}

	/** Does nothing: the manifest is not checked. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// Unlike the library, the id is not dropped when the app's version code changes.
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Stores a new registration id, marks it not registered on the server and answers as the push
	 * service does: starts the app's GCMIntentService with the new id.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "reg-" + UUID.randomUUID();
		prefs(context).edit()
				.putString(KEY_REG_ID, regId)
				.putBoolean(KEY_ON_SERVER, false)
				.commit();
		context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra("registration_id", regId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		// The flag never expires here. The library treats it as false once its on-server lifespan
		// has passed.
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Nothing to release. */
	public static void onDestroy(Context context) {
	}
}
