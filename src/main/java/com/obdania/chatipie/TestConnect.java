/*
 * Signs the user in through Facebook and registers them with the app server. onCreate reads the
 * push registration id and the GPS position, restores any saved Facebook session and calls
 * onFacebookClick(). That method posts at once when the session is valid, or opens the Facebook
 * login dialog, whose completion then posts. post() reads the user's Facebook profile and sends it
 * with the device id, push token and coordinates to Users/fblogin. On an error value of "0" it
 * stores the returned user in Session and switches to Home; any other outcome shows a failure
 * toast and the activity stays open.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;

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
import org.json.JSONTokener;

public class TestConnect extends Activity {

	/**
	 * These stay 0.0 when GPS cannot give a location, and post() sends them as they are.
	 */
	double latitude=0.0d;
	double longitude=0.0d;

	protected String s;
	Session sess;
	GPSTracker gps;
	String name="";
	String email="";
	String id="";
	
	/**
	 * Push registration id read from Session and sent as device_token. It stays null if reading it
	 * fails, because that exception is only logged.
	 */
	String st;
	LogOutReciever log=new LogOutReciever();
	
	private static final String[] PERMISSIONS =
            new String[] {"publish_stream", "read_stream", "offline_access"};
	private Facebook mFacebook;
	private ProgressDialog mProgress;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

    	try {
    		sess=new Session(TestConnect.this);
    		st = sess.regID().get("regid");
			Log.i("id",st);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("iffd","here");
		}

    	gps=new GPSTracker(TestConnect.this);
    	// Without a location the settings prompt appears and the coordinates stay 0.0, but sign-in
    	// still goes on.
    	if(gps.canGetLocation()){
    		latitude=gps.getLatitude();
    		longitude = gps.getLongitude();
    	}else{
    		gps.showSettingsAlert();
    	}

    	mProgress = new ProgressDialog(this);
        mFacebook = new Facebook(getResources().getString(R.string.fbid));
        
        // Loads any saved token into mFacebook, so a returning user skips the login dialog in
        // onFacebookClick.
        SessionStore.restore(mFacebook, this);
        if (mFacebook.isSessionValid() && SessionStore.getName(this).equals("")) {
        }
        
        // Runs on every onCreate, so sign-in starts as soon as the activity opens.
        onFacebookClick();
 
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, intentFilter);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}

	
	/**
	 * A valid session goes straight to post(). Otherwise FORCE_DIALOG_AUTH asks for the
	 * PERMISSIONS through the login dialog, and FbLoginDialogListener continues from there.
	 */
	private void onFacebookClick() {
		if (mFacebook.isSessionValid()) {
			
			post();
        
        } else {
            mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new FbLoginDialogListener());
        }
    }

	
    /**
     * onComplete saves the session before posting, so the next start restores it. The error
     * callbacks only show a toast and onCancel does nothing, leaving this activity on screen.
     */
    private final class FbLoginDialogListener implements Facebook.DialogListener {
	    public void onComplete(Bundle values) {
	    	SessionStore.save(mFacebook, TestConnect.this);
	    	post();
	    	
	    }

	    public void onFacebookError(FacebookError error) {
	    	Toast.makeText(TestConnect.this, "Facebook connection failed", Toast.LENGTH_SHORT).show();
	    }
	    
	    public void onError(DialogError error) {
	    	Toast.makeText(TestConnect.this, "Facebook connection failed", Toast.LENGTH_SHORT).show();
	    }

		public void onCancel() {}
    }

    
    private void post() {

		AsyncTask<Void, Void, Void> updateTask1 = new AsyncTask<Void, Void, Void>() {
			String url=null;
			ProgressDialog dialog = new ProgressDialog(TestConnect.this);
			@Override
			protected void onPreExecute() {
				dialog.setTitle("Validating You on Chatipie");
				dialog.setCancelable(false);
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... unused) {
				
				try {
					// The Graph "me" call is a blocking network request, which is why it runs here
					// on the background thread.
					String me = mFacebook.request("me");
					JSONObject jsonObj = (JSONObject) new JSONTokener(me).nextValue();
					name=jsonObj.getString("name");
					id=jsonObj.getString("id");
					
					try {
						email=jsonObj.getString("email");
					}
					catch(Exception e){
						email=id+"@facebook.com";
					}
					Log.i("fb",name+" "+email+" "+id);
				} catch (Exception ex) {
					ex.printStackTrace();
					// Without the Facebook profile there is nobody to sign in.
					return null;
				}

				try {
					url=getResources().getString(R.string.url)+"Users/fblogin";
					
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
				
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
					
					nameValuePairs.add(new BasicNameValuePair("data[User][name]",name));
					nameValuePairs.add(new BasicNameValuePair("data[User][email]",email));
					// The Facebook id fills both the password and the facebookid fields.
					nameValuePairs.add(new BasicNameValuePair("data[User][password]",id));
					nameValuePairs.add(new BasicNameValuePair("data[User][device]",getDeviceDetail()));
					nameValuePairs.add(new BasicNameValuePair("data[User][device_token]",st));
					nameValuePairs.add(new BasicNameValuePair("data[User][register_from]","1"));
					nameValuePairs.add(new BasicNameValuePair("data[User][group]","1"));
					nameValuePairs.add(new BasicNameValuePair("data[User][status]","1"));
					nameValuePairs.add(new BasicNameValuePair("data[User][latitude]",String.valueOf(latitude)));
					nameValuePairs.add(new BasicNameValuePair("data[User][longitude]",String.valueOf(longitude)));
					nameValuePairs.add(new BasicNameValuePair("data[User][facebookid]",id));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// An IOException is swallowed and leaves s null. The parse in onPostExecute
					// then throws, and the failure toast appears.
					HttpResponse response = httpclient.execute(httppost);
					
					s=EntityUtils.toString(response.getEntity());
					Log.i("fhgfhj",s);
				} 
				catch (IOException e) {
					
				}
				
				return null;
			}

			protected void onPostExecute(Void unused) {
				dialog.dismiss();

				try {
					JSONObject obj=new JSONObject(s);
					String err=obj.getString("error");
				
					// Only an error value of "0" leads on. Any other value, or a thrown exception,
					// falls through to the failure toast below.
					if(err.equals("0")) {
						// Every field is read with getString, so one missing key aborts the
						// sign-in into the catch before anything is stored.
						JSONObject obj1=obj.getJSONObject("list");

						JSONObject obj2=obj1.getJSONObject("User");
							
						String user_id=obj2.getString("id");
						String user_name=obj2.getString("name");
						String user_email=obj2.getString("email");
						String user_pass=obj2.getString("password");
					    String user_lati=obj2.getString("latitude");
						String user_longi=obj2.getString("longitude");
						String user_group=obj2.getString("group");
						String user_status=obj2.getString("status");
						String user_img=obj2.getString("image");
						String user_sound=obj2.getString("audio_comment");
						String user_device=obj2.getString("device");
						String user_regFrom=obj2.getString("register_from");
						String user_dname=obj2.getString("device_name");
						String user_dtoken=obj2.getString("device_token");
						String user_about=obj2.getString("aboutme");
							
						boolean check=true;

						Log.i("detail",user_id);
						Log.i("detail",user_name);
						Log.i("detail",user_email);
						Log.i("detail",user_lati);
						Log.i("detail",user_longi);
						Log.i("detail",user_img);
						Log.i("detail",""+check);
							
						// check is always true at this point and is passed as the first value to
						// storeValues.
						new Session(TestConnect.this).storeValues(check, user_id, user_name, user_email, user_pass, user_lati, user_longi, user_group, user_status, user_img, user_sound, user_device, user_regFrom, user_dname, user_dtoken, user_about);
						new Session(TestConnect.this).storeFbId(obj2.getString("facebookid"));
						startActivity(new Intent(getApplicationContext(),Home.class));
						finish();
						// Returning here skips the failure toast after a successful sign-in.
						return;
					}
				
				} catch (Exception e) {e.printStackTrace();}
				
				Toast.makeText(TestConnect.this, "Facebook connection failed", Toast.LENGTH_SHORT).show();
			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask1.execute((Void[]) null);
		}
    }

	
    /**
     * Returns Secure.ANDROID_ID, which post() sends as the device field.
     */
    String getDeviceDetail() {
		return Secure.getString(this.getContentResolver(), Secure.ANDROID_ID); 
	}

	
    private Handler mFbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgress.dismiss();
            if (msg.what == 0) {
                String username = (String) msg.obj;
                username = (username.equals("")) ? "No Name" : username;
                SessionStore.saveName(username, TestConnect.this);
                Toast.makeText(TestConnect.this, "Connected to Facebook as " + username, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(TestConnect.this, "Connected to Facebook", Toast.LENGTH_SHORT).show();
            }
        }
    };

    
    private void fbLogout() {
        mProgress.setMessage("Disconnecting from Facebook");
        mProgress.show();

        new Thread() {
            @Override
            public void run() {
                SessionStore.clear(TestConnect.this);
                int what = 1;
                
                try {
                    mFacebook.logout(TestConnect.this);
                    what = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mHandler.sendMessage(mHandler.obtainMessage(what));
            }
        }.start();

    }

    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgress.dismiss();
            if (msg.what == 1) {
                Toast.makeText(TestConnect.this, "Facebook logout failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(TestConnect.this, "Disconnected from Facebook", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
