// Stand-in for the Facebook Android SDK's sign-in dialog error. The stand-in Facebook shows no
// dialog, so nothing raises it; it exists for the app's listener signatures.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * errorCode and failingUrl are dropped in this stub, unlike the SDK's DialogError, which keeps
	 * them for getErrorCode and getFailingUrl.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
