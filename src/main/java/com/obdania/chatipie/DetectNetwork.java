/*
 * Asks the system connectivity service for the active network and reports whether that network is
 * connected.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a working connection before a request is sent.
 */
public class DetectNetwork {

	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, so the answer is false.
		return info != null && info.isConnected();
	}
}
