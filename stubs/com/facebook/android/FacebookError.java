// Stand-in for the Facebook Android SDK's error from Facebook; here raised by the local
// stand-ins (no Facebook reachable, or an "error" object in a Graph answer).
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept. The SDK's FacebookError also has a constructor taking an error
	 * type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
