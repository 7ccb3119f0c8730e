/*
 * Receives GCM callbacks. A new registration id goes to ServerUtilities together with
 * RegistrationType's static name and email1. Each push message's message extra is rebroadcast
 * under the DISPLAY_MESSAGE action for whichever receiver listens for it.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Takes GCM's answers: sends a new registration id to the app server and shows each push message
 * through RegistrationType's receiver.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String regId) {
		ServerUtilities.register(context, RegistrationType.name, RegistrationType.email1, regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent display = new Intent("com.androidhive.pushnotifications.DISPLAY_MESSAGE");
		display.putExtra("message", intent.getExtras().getString("message"));
		context.sendBroadcast(display);
	}
}
