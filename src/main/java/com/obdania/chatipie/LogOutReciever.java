/*
 * Finishes the context it receives, which must be an Activity. Each screen registers one receiver
 * in onCreate and removes it in onDestroy.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the screen that registered it when the logout broadcast
 * "com.package.ACTION_LOGOUT" arrives.
 */
public class LogOutReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((Activity) context).finish();
	}
}
