/*
 * Runs the settings screen: a banner ad, a background image picked by the position stored in
 * Session, a text-size spinner, a notification checkbox and a button that opens ListView4Activity.
 * Spinner picks are saved to Session at once. A checkbox tap instead posts the new value and the
 * user id to the server's Users/setting address on a background task, and saves it locally only
 * once that request returns a reply. The server's message, or a fallback one, is then shown in an
 * alert. A logout receiver is registered in onCreate and unregistered in onDestroy, and every
 * touch is also passed to the Menu gesture detector.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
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

public class Settings extends Activity {
	private Menu m;
	 CheckBox noti;
	String idd;
	 
	RelativeLayout rel;
 
	/**
	 * Indexed by the stored background position: position 2 shows R.drawable.bg2.
	 */
	private static int[] icons = { R.drawable.bg,R.drawable.bg1,
	R.drawable.bg2,R.drawable.bg3, };

	/**
	 * The spinner shows these strings in this order, so a row's index maps straight back to the
	 * size it stands for.
	 */
	String[] size = { "10", "12", "13", "14" };
	Spinner spin;
	protected String s;
	
	
	int st;
	Session sess;
	
	ArrayList<String> ss= new ArrayList<String>();
	LogOutReciever log = new LogOutReciever();
	@Override protected
	void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		//BANNER AD
				AdView adView = new AdView(this);
				adView.setAdUnitId(getString(R.string.adid));
				adView.setAdSize(AdSize.BANNER);
				LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
				layout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);
		m = new Menu(Settings.this);
		sess = new Session(Settings.this);
		HashMap<String, String> user3 = sess.getNotification();
		HashMap<String, String> user = sess.getUserDetails();
		String n = user3.get(Session.KEY_NOTI);
		idd = user.get(Session.KEY_ID);
		try{
		// getBG defaults to 0, so with nothing stored st is 0 and the first image is used; the
		// catch keeps an unusable value from stopping the screen from loading.
		st  = sess.getBG().get(Session.KEY_POS);
		Log.i("jkkk", ""+st);
		rel = (RelativeLayout) findViewById(R.id.rel);
		rel.setBackgroundResource(icons[st]);	
		}catch(Exception e){
			e.printStackTrace();
		}

		spin = (Spinner) findViewById(R.id.spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
				 .getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, size);

		spin.setAdapter(adapter);
		// Shows the stored size, so the first selection callback stores it again.
		spin.setSelection(adapter.getPosition(sess.sizeText().get(Session.KEY_TEXT)));

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override public
			void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the chosen row, so picking the third row stores "13".
				sess.textSize(size[arg2]);

			}

			@Override public
			void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		ImageView blockList=(ImageView) findViewById(R.id.imageView2);
		blockList.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent in=new Intent(Settings.this,ListView4Activity.class);
				startActivity(in);
			}
		});
		
		// With no stored value n is null, the calls below throw, and the catch leaves the checkbox
		// in its layout state.
		noti = (CheckBox) findViewById(R.id.checkBox2);
		try{
			
			Log.i("vvv", n);
			
			if(n.equals("1")){
				noti.setChecked(true);
			}else{
			noti.setChecked(false);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The listener is attached after the initial setChecked, and isPressed filters out
			// programmatic changes, so only a user's tap reaches the server.
			noti.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if (buttonView.isPressed()){
	                    if (isChecked){
	                       
	                    	notification("1");
	                    }else{
	                        
	                    	notification("0");
	                    }
	                }
	            }
	        });
	    	
		// Registered here and removed in onDestroy, so the receiver lives exactly as long as this
		// activity.
		IntentFilter logFilter = new IntentFilter();
		logFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, logFilter);
	}
	@Override protected
	void onDestroy() {
	
		super.onDestroy();
		unregisterReceiver(log);
	}
	public void notification(final String type)  {
		
	
		// Network work runs in doInBackground, while the dialog and alerts run on the UI thread in
		// onPreExecute and onPostExecute.
		AsyncTask<Void, Void, Void> updateTask=new AsyncTask<Void, Void, Void>() {
			private String msg;
			private HttpResponse response;
			ProgressDialog dialog = new ProgressDialog(Settings.this);

			@Override protected
			void onPreExecute() {
				
				LayoutInflater li = LayoutInflater
						.from(getApplicationContext());
				View promptsView = li.inflate(R.layout.dialog, null);
				dialog.setIndeterminate(true);
				dialog.show();
				dialog.setContentView(promptsView);
				// Fallback text, shown whenever the reply cannot be read as the expected JSON.
				msg="an error occured";
			}

			@Override
			protected Void doInBackground(Void... params) {	
				// The base address comes from the url string resource, with the endpoint path
				// appended.
				String url = getResources().getString(R.string.url) + "Users/setting";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					// add data to post
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							7);
					// The server receives two form fields: the new "1" or "0" value and the user
					// id read in onCreate.
					nameValuePairs.add(new BasicNameValuePair(
							"data[User][notification]", type));
					nameValuePairs.add(new BasicNameValuePair(
							"data[User][user_id]", idd));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// read response
					HttpResponse response = httpclient
							.execute(httppost);
					// The reply is kept in the activity field s so onPostExecute can parse it.
					s = EntityUtils.toString(response.getEntity());
                    Log.i("fhgfhj", s);
				} catch (Exception e) {
					// The server has not stored it, so neither does the phone; msg tells the user.
					s = null;
					return null;
				}
				// Reached whenever a reply arrived, whatever its error value, so the local setting
				// then matches what was sent.
				new Session(Settings.this).notification(type);
				return null;
			}
			
			@Override protected void onPostExecute(Void result) {
				dialog.dismiss();
				try {
					// When the request failed, s is null, the constructor throws, and the catch
					// shows the fallback message.
					JSONObject jsonOb = new JSONObject(s);
					String er= jsonOb.getString("error");
					// This local msg hides the fallback field, so both branches show the server's
					// own text.
					String msg=jsonOb.getString("msg");
				
					if(er.equals("0")){
						
					  alert(msg);
						
					}else{
						alert(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					alert(msg);
				}
			}
		};
		// Without a connection the task never runs, so neither the server nor Session is updated.
		if (DetectNetwork.hasConnection(getApplicationContext()))
		{
			updateTask.execute((Void[]) null);

		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) { 
	super.dispatchTouchEvent(event); 
	// The views handle the touch first, and the result of the Menu gesture detector is what gets
	// returned.
	return m.gestureDetector.onTouchEvent(event);

	}
	@Override public
	void onStart() {
	
		super.onStart();
		new HoriMenu(Settings.this, 9);
		// Read again on every start, so a background stored while another screen was in front
		// shows when returning here.
		st  = sess.getBG().get(Session.KEY_POS);
		rel.setBackgroundResource(icons[st]);	
	}
	public void alert(String s) {
		// Shared by both outcomes of the notification request, giving a single OK button that
		// closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(Settings.this).create();
 
        // Setting Dialog Title
        alertDialog.setTitle("ChatiPie");
 
        // Setting Dialog Message
        alertDialog.setMessage(s);
 
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_launcher);
 
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	alertDialog.cancel();
            	
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
	}

}
