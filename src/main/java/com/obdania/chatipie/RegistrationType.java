package com.obdania.chatipie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

/**
 * Entry screen for choosing email or Facebook sign-up. On creation it makes sure the device has a
 * GCM registration id and that this id is registered with the app server.
 */
public class RegistrationType extends Activity {
	ImageView email;
	ImageView fb,tw;
	GPSTracker gps;
	double latitude,longitude;
	public static String name = "name";
	public static String email1 = "person@mail.example";
	ProgressDialog dialog ;
	private String fbname,fbmail,s;
	// Connection detector class
	ConnectionDetector cd;

	AlertDialogManager alert = new AlertDialogManager();

	LogOutReciever log = new LogOutReciever();

	private static int[] icons = { R.drawable.bg, R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3 };

	Session sess;
	private String fbid;
	String st;
	protected JSONObject me;
	private Facebook facebook;
	AsyncTask<Void, Void, Void> mRegisterTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.registertype);
		try {
			sess = new Session(RegistrationType.this);
			st = sess.regID().get("regid");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("iffd", "here");
		}
		// Create connection detector object
		cd = new ConnectionDetector(getApplicationContext());

		// Check for Internet connection
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not Present
			alert.showAlertDialog(RegistrationType.this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
			// finish() does not return early, so the view lookups and click handlers below are
			// still set up.
			finish();
		} else {
			// Make sure the device has the proper dependencies.
			try {
				// Both checks throw if GCM cannot work on this device or manifest. The catch then
				// skips every registration step, but the screen still opens.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				// Only registered on the connected path that passes the checks. That is why
				// onDestroy unregisters it inside a try.
				registerReceiver(
						mHandleMessageReceiver,
						new IntentFilter(
								"com.androidhive.pushnotifications.DISPLAY_MESSAGE"));
				// Get GCM registration id
				final String regId = GCMRegistrar.getRegistrationId(this);

				// Check if regid already presents
				if (regId.equals("")) {
					// Registration is not present, register now with GCM
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				} else {
					// Device is already registered on GCM
					if (GCMRegistrar.isRegisteredOnServer(this)) {
						// Skips registration.
						Log.i("sdsasd", regId);
					} else {
						// Try to register again, but not on the UI thread.
						// It's also necessary to cancel the thread onDestroy(),
						// hence the use of AsyncTask instead of a raw thread.
						final Context context = this;
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {
						
							}
							
							@Override
							protected Void doInBackground(Void... params) {
								// Register on our server
								// On server creates a new user
								
								ServerUtilities.register(context, name, email1, regId);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Cleared so onDestroy does not cancel a task that has already
								// finished.
								mRegisterTask = null;
							}

						};
						mRegisterTask.execute(null, null, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		email = (ImageView) findViewById(R.id.imageView2);
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing while offline.
				if (cd.isConnectingToInternet()) {
					Intent i = new Intent(RegistrationType.this, Login.class);
					startActivity(i);
				}
			}
		});
		fb = (ImageView) findViewById(R.id.imageView3);
		fb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (cd.isConnectingToInternet()) {
					Intent i = new Intent(RegistrationType.this,TestConnect.class);
					startActivity(i);
				}
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		// Registered unconditionally in onCreate, so no guard is needed here.
		unregisterReceiver(log);
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

			WakeLocker.acquire(getApplicationContext());

			// Releasing wake lock
			WakeLocker.release();
		}
	};
}
