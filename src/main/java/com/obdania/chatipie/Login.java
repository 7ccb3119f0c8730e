/*
 * Signs a user in by email and password. The button first checks that both fields are filled.
 * login() then posts them, with the stored push id, to Users/login in an AsyncTask and reads the
 * JSON reply on the UI thread. An error of "0" fills the Session from list.User and opens Home;
 * anything else shows the server's msg. The same logout receiver as the other screens closes this
 * screen on logout.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Email sign-in screen. It posts Users/login and, on success, stores the user in the Session and
 * opens Home. Sign-up opens Registration.
 */
public class Login extends Activity {

	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	EditText email, pswd;
	Session sess;
	String st;
	protected String s;
	LogOutReciever log = new LogOutReciever();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		sess = new Session(Login.this);
		// This is the push id that ServerUtilities stores once the server accepts it; login sends
		// it as device_token.
		st = sess.regID().get(Session.KEY_REGID);
		try {
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[sess.getBG().get(Session.KEY_POS)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		email = (EditText) findViewById(R.id.editText1);
		pswd = (EditText) findViewById(R.id.editText2);
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both fields must be non-empty; otherwise a toast asks for them and no request
				// starts.
				if (!email.getText().toString().equals("")
						&& !pswd.getText().toString().equals(""))
					login();
				else
					Toast.makeText(getBaseContext(), "please fill each entry", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Login.this, Registration.class));
			}
		});
		registerReceiver(log, new IntentFilter("com.package.ACTION_LOGOUT"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}

	void login() {
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			// The dialog is created with the task, shown in onPreExecute and dismissed first thing
			// in onPostExecute, on success or failure.
			ProgressDialog dialog = new ProgressDialog(Login.this);

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url) + "Users/login";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					// Field names follow the server's data[Model][field] form; the EditText values
					// are read here, on the background thread.
					nameValuePairs.add(new BasicNameValuePair("data[User][email]", email.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("data[User][password]", pswd.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("data[User][device_token]", st));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					s = EntityUtils.toString(response.getEntity());
					Log.i("fhgfhj", s);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed request leaves no earlier reply behind.
					s = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				try {
					// A null s from a failed request, a reply that is not JSON or a missing key
					// all throw and end in the connection-failed alert.
					JSONObject obj = new JSONObject(s);
					// error is compared as the string "0"; for example, {"error":"1","msg":"..."}
					// shows msg, while error "0" signs the user in.
					if (obj.getString("error").equals("0")) {
						JSONObject u = obj.getJSONObject("list").getJSONObject("User");
						// All the User fields are read before storeValues runs, so a missing one
						// throws and nothing is stored; facebookid is stored separately next.
						sess.storeValues(true, u.getString("id"), u.getString("name"),
								u.getString("email"), u.getString("password"),
								u.getString("latitude"), u.getString("longitude"),
								u.getString("group"), u.getString("status"),
								u.getString("image"), u.getString("audio_comment"),
								u.getString("device"), u.getString("register_from"),
								u.getString("device_name"), u.getString("device_token"),
								u.getString("aboutme"));
						sess.storeFbId(u.getString("facebookid"));
						startActivity(new Intent(Login.this, Home.class));
						// Finishing keeps Login off the back stack once Home is open.
						finish();
					} else {
						new AlertDialog.Builder(Login.this).setTitle("ChatiPie")
								.setMessage(obj.getString("msg"))
								.setPositiveButton("OK", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(Login.this).setTitle("ChatiPie")
							.setMessage("Connection failed, please try again")
							.setPositiveButton("OK", null).show();
				}
			}
		};
		// Without a connection the tap does nothing visible: no dialog, no request and no alert.
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);
	}
}
