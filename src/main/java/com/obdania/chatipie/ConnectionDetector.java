/*
 * Keeps a context so callers can ask DetectNetwork about connectivity without passing a context
 * each time.
 */
package com.obdania.chatipie;

import android.content.Context;

public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		return DetectNetwork.hasConnection(_context);
	}
}
