// Stand-in for the Facebook Android SDK's sign-in and Graph API client. Nothing goes to
// Facebook: the Graph answers come from the JSON file named by the system property
// "facebook.graph" (keys are paths such as "me" or "me/friends", values the answers). With that
// file present, authorize() signs in at once as a user who approves; feed posts are kept in memory.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private static final List<Map<String, String>> POSTS = new ArrayList<Map<String, String>>();

	private String accessToken;
	private long accessExpires;

	/** The app id is not needed: nothing goes to Facebook. */
	public Facebook(String appId) {
	}

	/** A token is held and, when it has an expiry, it has not passed (0 means it never expires). */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** Completes at once, on the calling thread: approved when the Graph file is readable. */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		if (loadGraph() == null) {
			listener.onFacebookError(new FacebookError(
					"No Facebook is reachable: system property facebook.graph names no readable JSON file"));
			return;
		}
		// The token and the zero expiry are made up here. The SDK takes both from Facebook's
		// answer.
		accessToken = "token-" + UUID.randomUUID();
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** The Graph answer stored for path, or a Graph-style error JSON as text. */
	public String request(String path) throws IOException {
		JSONObject graph = loadGraph();
		if (graph == null) {
			return error("No Facebook is reachable: facebook.graph is not set or not readable",
					"FacebookUnreachable");
		}
		String key = path.startsWith("/") ? path.substring(1) : path;
		Object answer = graph.opt(key);
		if (answer == null) {
			return error("Unknown path components: /" + key, "GraphMethodException");
		}
		return answer.toString();
	}

	/** A POST to me/feed is kept in memory; anything else is answered as request(path). */
	public String request(String path, Bundle params, String method) throws IOException {
		String key = path.startsWith("/") ? path.substring(1) : path;
		// Unlike the SDK, params get no access_token or format entries added here, and nothing is
		// sent.
		if (!"POST".equalsIgnoreCase(method) || !"me/feed".equals(key)) {
			return request(path);
		}
		Map<String, String> post = new LinkedHashMap<String, String>();
		if (params != null) {
			for (String name : params.keySet()) {
				post.put(name, params.getString(name));
			}
		}
		String id;
		synchronized (POSTS) {
			POSTS.add(post);
			id = "post-" + POSTS.size();
		}
		try {
			return new JSONObject().put("id", id).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Drops the token. */
	public String logout(Context context) throws IOException {
		// Only the fields are cleared here. The SDK's logout also clears the WebView cookies and
		// asks Facebook to expire the session.
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	private static JSONObject loadGraph() {
		String file = System.getProperty("facebook.graph");
		if (file == null || file.isEmpty()) {
			return null;
		}
		try {
			return new JSONObject(Files.readString(Path.of(file)));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	private static String error(String message, String type) {
		try {
			JSONObject error = new JSONObject().put("message", message).put("type", type);
			return new JSONObject().put("error", error).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
