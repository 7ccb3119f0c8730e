/*
 * Posts a name, email and push id to Users/gcm_register. On error "0", it marks GCM registration
 * as done on the server and stores the id in the Session. GCMIntentService.onRegistered calls it.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class ServerUtilities {

	/**
	 * Registers the device's push id with the app server; runs on the caller's thread. When the
	 * server takes it, the id is marked registered and kept in the Session as regid.
	 */
	static void register(Context context, String name, String email, String regId) {
		// The request blocks the calling thread, so this must not be called on the UI thread.
		String url = context.getResources().getString(R.string.url) + "Users/gcm_register";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("data[User][name]", name));
			nameValuePairs.add(new BasicNameValuePair("data[User][email]", email));
			nameValuePairs.add(new BasicNameValuePair("data[User][device_token]", regId));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			String s = EntityUtils.toString(httpclient.execute(httppost).getEntity());
			Log.i("fhgfhj", s);
			// Any other error value, a reply that is not JSON or a network failure leaves the
			// registered flag and the stored id untouched; the exception is only printed.
			if (new JSONObject(s).getString("error").equals("0")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				new Session(context).storeRegId(regId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
