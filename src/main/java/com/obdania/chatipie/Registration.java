/*
 * Runs the email sign-up screen: onCreate reads a stored push registration id and a background
 * index from Session, takes a GPS position, binds the four input fields and wires Cancel and
 * Submit. Submit validates the fields in order and, if all pass, calls registration(), which posts
 * a form-encoded user record to the server's Users/app_users endpoint on an AsyncTask. The
 * server's JSON reply sets msg and err, and onPostExecute uses them to choose one of two alert
 * dialogs, both of which close the activity. A logout broadcast receiver stays registered from
 * onCreate until onDestroy.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends Activity {
	
	
    private EditText pswd, cpswd, email, username;
	
    // UI element
   
    Button cancle,save; 
    /**
     * Background drawables, indexed by the position stored in Session, so valid positions are 0 to
     * 3.
     */
    private static int[] icons = { R.drawable.bg,
		 R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
    /**
     * Static fields filled by the Submit handler before validation; the request rereads the text
     * views, so these only hold the values from the latest Submit press.
     */
    public static String device,lat,lng,group,status,From_type,user_name,e_mail,password,c_password;
    private SharedPreferences prefs1;
    Session sess ;
    String st ;
    public static final String PROPERTY_REG_ID = "registration_id";
    String regid = "0";
    ProgressDialog dialog = null;
    /**
     * Activity field written by the background task from the server's "msg" value and read later
     * by onPostExecute on the UI thread.
     */
    String msg = "Connection failed, please try again";
    StringBuffer buffer;
    SharedPreferences prefs;
    GoogleCloudMessaging gcm;
    HttpClient httpclient;
	HttpPost httppost;
    HttpResponse response;
    private GPSTracker gps;
    double latitude;
	double longitude;
	LogOutReciever log = new LogOutReciever();
	List<NameValuePair> nameValuePairs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.registration);
        try{
			sess=new Session(Registration.this);
			// st is sent as device_token in the request; it stays null if building the Session or
			// reading the id throws.
			st = sess.regID().get("regid");
			Log.i("id",st);
		}catch(Exception e){
			e.printStackTrace();
			Log.i("iffd","here");
		}
        try{
			// A stored position outside 0 to 3 makes icons[st] throw
			// ArrayIndexOutOfBoundsException, which is caught, so the layout keeps its default
			// background.
			int st = sess.getBG().get("position");	
			Log.i("jkkk",""+st);
			RelativeLayout rel = (RelativeLayout)findViewById(R.id.rel);
			rel.setBackgroundResource(icons[st]);
			
		}catch(Exception e){
			e.printStackTrace();
		}
        gps = new GPSTracker(Registration.this);
		
		// check if GPS enabled		 
        if(gps.canGetLocation()){
        	latitude = gps.getLatitude();
        	longitude = gps.getLongitude();			
		}else{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // get reference to all the views
        email = (EditText) findViewById(R.id.password);
        username = (EditText) findViewById(R.id.Email);
        pswd = (EditText) findViewById(R.id.editText3);
        cpswd = (EditText) findViewById(R.id.editText4);
        save = (Button)findViewById(R.id.submit);
        cancle = (Button)findViewById(R.id.button2);
        cancle.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				
				InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(cancle.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    // Closes the screen without sending anything.
			    finish();
			}
		});
        save.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(save.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				user_name = username.getText().toString();
				e_mail = email.getText().toString();
				password = pswd.getText().toString();
				c_password = cpswd.getText().toString();
				// The device detail is the Settings.Secure ANDROID_ID string.
				device = getDeviceDetail();
				lat = "687698";
				lng = "4365874684";
				group = "1";
				status = "0";
				From_type = "1";
				
				// Checks run in this order: all four fields are non-empty, the two passwords
				// match, the email has the expected shape, the user name has at least 5 characters
				// and the password has at least 6. The first failing check shows its toast and
				// nothing is sent.
				if(!user_name.equalsIgnoreCase("") && !e_mail.equalsIgnoreCase("") && !password.equalsIgnoreCase("") && !c_password.equalsIgnoreCase(""))
				{
					if (password.equals(c_password)) {
						
						if (validationEmail(e_mail)) {
							
						if(user_name.length() > 4){
							
							if(password.length() > 5){
								
								Log.i("Registration here","yes");
								registration();
							}else
								Toast.makeText(getBaseContext(), "Length of Password should be greater than 5.", Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(getBaseContext(), "Length of UserName should be greater than 4.", Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(getBaseContext(), "Please enter valid email address.", Toast.LENGTH_SHORT).show();
							
					}
					else
						Toast.makeText(getBaseContext(), "Password and Confirm password Should be same.", Toast.LENGTH_SHORT).show();

				}
				else
					Toast.makeText(getBaseContext(), "please fill each entry", Toast.LENGTH_SHORT).show();
			}
		});
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// Pairs with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(log, intentFilter);
    }
   
   @Override
protected void onDestroy() {
	   super.onDestroy();
	   unregisterReceiver(log);
   }

   /**
    * Builds the upload task and runs it only when DetectNetwork reports a connection; with no
    * connection nothing happens and no dialog appears.
    */
   void registration() {
		
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>(){
			String err;
			// The task's own progress dialog shadows the activity's dialog field; it is shown in
			// onPreExecute and dismissed in onPostExecute.
			ProgressDialog dialog = new ProgressDialog(Registration.this);

		   @Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				
				dialog.show();

		} 
			// Runs off the UI thread, so it touches the views only to read their text and reports
			// its outcome through msg and err.
			@Override
			protected Void doInBackground(Void... params) {
				
				// The endpoint is the base URL from the string resource with "Users/app_users"
				// appended, so the resource has to end with a slash.
				String url = getResources().getString(R.string.url)+"Users/app_users";
					
				   HttpClient httpclient = new DefaultHttpClient();
				   HttpPost httppost = new HttpPost(url);
				   try {
				   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				     nameValuePairs.add(new BasicNameValuePair("data[User][name]",username.getText().toString()));
				     nameValuePairs.add(new BasicNameValuePair("data[User][email]",email.getText().toString()));
				     nameValuePairs.add(new BasicNameValuePair("data[User][password]",pswd.getText().toString()));
				     nameValuePairs.add(new BasicNameValuePair("data[User][device]",getDeviceDetail()));
				     nameValuePairs.add(new BasicNameValuePair("data[User][device_token]",st));
				     nameValuePairs.add(new BasicNameValuePair("data[User][register_from]","1"));
				     nameValuePairs.add(new BasicNameValuePair("data[User][group]","1"));
				     nameValuePairs.add(new BasicNameValuePair("data[User][status]","0"));
				     nameValuePairs.add(new BasicNameValuePair("data[User][latitude]",String.valueOf(latitude)));
				     nameValuePairs.add(new BasicNameValuePair("data[User][longitude]",String.valueOf(longitude)));
				     
				     
				   // UrlEncodedFormEntity percent-encodes each key and value, so
				   // "data[User][name]" goes out as data%5BUser%5D%5Bname%5D, using the ISO-8859-1
				   // charset by default.
				   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				   // Network and protocol errors leave err unset, so msg keeps the failure message
				   // that it starts with.
				   HttpResponse response = httpclient.execute(httppost);
				  
				   // Reads the whole response body into one string before it is parsed.
				   String responseText = EntityUtils.toString(response.getEntity());
				   Log.i("fhgfhj",responseText);
				   try {
					// Example: {"msg":"ok","error":"0"} sets both fields and leads to the
					// verification dialog; if "msg" is missing, getString throws before err is
					// set, so the default failure message is shown; if only "error" is missing,
					// the server's msg is shown.
					JSONObject ja = new JSONObject(responseText);
					msg = ja.getString("msg");
					err =ja.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				   } catch (ClientProtocolException e) {
				   } catch (IOException e) {
				   }
				return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			
				// An error value of "0" shows the verification notice; any other value, or none,
				// shows msg. Both dialogs finish the activity when OK is pressed.
				if(!"0".equals(err)){
					AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
					builder.setMessage(msg)
					       .setCancelable(false)
					       .setNegativeButton("ok", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					                finish();
					           }
					       });
					       
					builder.show();
			
					
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
					builder.setMessage("A verification link has been send to your email address")
					       .setCancelable(false)
					       .setNegativeButton("ok", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					                finish();
					           }
					       });
					       
					builder.show();
				}
			
			// The progress dialog is dismissed after the alert is shown, so one dialog or the
			// other is always on screen until the result appears.
			dialog.dismiss();
		}
		 };

		// only start the request when a network connection is available
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask.execute((Void[]) null);
		}
   }
   
   String getDeviceDetail() {
	  
		// Returns the ANDROID_ID string from the system settings provider; onCreate stores it in
		// device and the request sends it as the device field.
		return android.provider.Settings.Secure.getString((Registration.this)
				.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	private boolean validationEmail(String str) {

		if (str.indexOf("@") > 0 && str.indexOf(".") > 0)
			return true;
		else
			return false;

	}
}
