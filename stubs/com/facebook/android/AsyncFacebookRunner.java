// Stand-in for the Facebook Android SDK's background request runner: runs the stand-in
// Facebook's request on a thread of its own and hands the answer to the listener.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/** Callbacks run on the runner's thread, not the UI thread. */
	public void request(final String path, final Bundle params, final String method,
			final RequestListener listener) {
		new Thread(() -> {
			try {
				listener.onComplete(fb.request(path, params, method));
			} catch (FileNotFoundException e) {
				listener.onFileNotFoundException(e);
			} catch (MalformedURLException e) {
				listener.onMalformedURLException(e);
			} catch (IOException e) {
				listener.onIOException(e);
			} catch (FacebookError e) {
				listener.onFacebookError(e);
			}
		}).start();
	}

	public static interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);

		void onFacebookError(FacebookError e);
	}
}
