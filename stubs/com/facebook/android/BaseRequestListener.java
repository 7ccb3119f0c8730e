// Stand-in for the Facebook Android SDK's request listener base: the error callbacks only log;
// subclasses supply onComplete.
package com.facebook.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	private static final String TAG = "Facebook";

	public void onIOException(IOException e) {
		Log.e(TAG, "request failed", e);
	}

	public void onFileNotFoundException(FileNotFoundException e) {
		Log.e(TAG, "resource not found", e);
	}

	public void onMalformedURLException(MalformedURLException e) {
		Log.e(TAG, "bad URL", e);
	}

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, "Facebook error", e);
	}
}
