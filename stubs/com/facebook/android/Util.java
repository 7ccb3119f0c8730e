// Stand-in for the Facebook Android SDK's helper that reads Graph answers: parses the JSON
// text and turns a Graph "error" object into a FacebookError. Nothing goes to Facebook.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Unlike the SDK, bare true or false answers and error_code replies get no special
		// handling here.
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookError(error.optString("message", "Facebook error"));
		}
		return json;
	}
}
