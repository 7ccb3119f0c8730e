// Stand-in for the GCM client library's base service. The push service (here GCMRegistrar's
// stand-in, or whoever delivers a push) starts the app's GCMIntentService with its answer: a
// registration answer carries the new id in the extra "registration_id", a push message comes
// with the action com.google.android.c2dm.intent.RECEIVE.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Unlike the library, errors, unregistration and deleted messages get no callback, and no
		// wake lock is held.
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			onRegistered(this, intent.getStringExtra("registration_id"));
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
