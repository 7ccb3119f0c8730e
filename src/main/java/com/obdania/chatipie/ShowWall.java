/*
 * Shows another user's profile ("wall") to the signed-in user and lets them send, accept or reject
 * a friend request. onCreate attaches a banner ad, reads the viewed user's id from the intent
 * extra "fid" and the signed-in id from Session, applies the saved background, then calls wall().
 * wall() fetches the profile over HTTP and uses the returned friend code to choose which of the
 * add, accpt/rejt, alfid and sendreq views are visible. The add button calls addF(), and the
 * accept and reject buttons set st to "1" or "2" before calling accept(), which sends st with both
 * ids. A logout-broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowWall extends Activity {
	
	/**
	 * Backgrounds indexed by the position saved in Session.getBG(). A position outside 0..3 throws
	 * inside onCreate's try block, and the layout then keeps its own background.
	 */
	private static int []icons={R.drawable.bg,R.drawable.bg1,R.drawable.bg2,R.drawable.bg3};

	/**
	 * Set by wall() from the last entry of the server list. fidd holds that entry's friend code,
	 * which decides the visible controls.
	 */
	String name=null;
	String fidd=null;
	String id=null;
	String img=null;
	String fid;
	String aboutme=null;
	Session sess;
	String idd;

	/**
	 * Parallel lists with one entry per user in the wall response, appended in response order. The
	 * header shows only the last entry's values.
	 */
	ArrayList<String> username = new ArrayList<String>();
	ArrayList<String> useremail = new ArrayList<String>();
	ArrayList<String> userid = new ArrayList<String>();
	ArrayList<String> userimage = new ArrayList<String>();
	private ImageLoader il;
	TextView sendreq;
	Button accpt,rejt,add;
	/**
	 * Decision sent by accept(): "1" from the accept button and "2" from the reject button.
	 */
	String st;
	LogOutReciever log=new LogOutReciever();
	ImageView image;
	TextView uname,alfid;
	EditText about;
	private Menu m;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adid));
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = (LinearLayout)findViewById(R.id.addlayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
        
        // Id of the user whose wall is shown. It is compared with idd so the add button stays
        // hidden on the user's own wall.
        fid = getIntent().getStringExtra("fid");
        
        Log.i("fid",fid);
    	
        sess=new Session(ShowWall.this);
		idd = sess.getUserDetails().get("id");
		
		il=new ImageLoader(ShowWall.this);
		
		// A missing or unusable saved background only logs the exception, and the layout's default
		// background stays.
		try {
			int st=sess.getBG().get("position");
			
			Log.i("jkkk",st+"");
	        RelativeLayout rel=(RelativeLayout)findViewById(R.id.rel);
	        rel.setBackgroundResource(icons[st]);
	    	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		image=(ImageView)findViewById(R.id.imageView1);
		uname=(TextView)findViewById(R.id.textView1);
		alfid=(TextView)findViewById(R.id.textView2);
		sendreq=(TextView)findViewById(R.id.textView3);
		accpt=(Button)findViewById(R.id.button1);
		rejt=(Button)findViewById(R.id.button2);
		add=(Button)findViewById(R.id.button3);
		about=(EditText)findViewById(R.id.editText1);
		about.setEnabled(false);
		about.setFocusable(false);
		
		// wall() runs asynchronously, so the listeners and the own-wall check below are set up
		// before its result arrives. onPostExecute sets visibility again later.
		wall();
		
		// Hides add at once on the user's own wall. onPostExecute repeats this check, because its
		// "0" branch would otherwise show the button again.
		if(idd.equals(fid)) {
			add.setVisibility(View.GONE);
		}
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				addF();
			}
		});
		
		accpt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				st="1";
				accept();
			}
		});
		
		rejt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				st="2";
				accept();
			}
		});

		// This must stay paired with the unregisterReceiver call in onDestroy. Unregistering a
		// receiver that was never registered throws IllegalArgumentException.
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
	 * Fetches the wall for the pair (idd, fid) and applies it on the UI thread. Without a network
	 * connection nothing runs, and the views keep their layout defaults.
	 */
	protected void wall() {
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(ShowWall.this);
			String s=null;
			HttpResponse response=null;

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... unused) {
				// Both ids go in the path, and the POST carries no form body.
				final String url=getResources().getString(R.string.url)+"Users/wall/"+idd+"/"+fid;
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// no response when the request failed
				if (response != null) {
					try {

						s=EntityUtils.toString(response.getEntity());
					} 
					catch (ParseException e) {
						e.printStackTrace();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (s != null) {
					Log.i("fhgfhj",s);
				}
				return null;
			}

			protected void onPostExecute(Void unused) {
				dialog.cancel();
				// Any failure ends in the catch and shows the connection alert. This covers s
				// still being null after a failed request, a missing key, or an empty "list" that
				// leaves fidd unset.
				try {
					JSONObject obj=new JSONObject(s);
					JSONArray arr=obj.getJSONArray("list");
					
					// Each pass overwrites the scalar fields, so afterwards they hold the last
					// element. With a two-entry list, for example, the header shows the second
					// user's name, image and aboutme.
					for(int i=0;i<arr.length();i++) {
						JSONObject obj1=arr.getJSONObject(i);
						JSONObject obj2=obj1.getJSONObject("User");
						
						name=obj2.getString("name");
						fidd=obj2.getString("friend");
						id=obj2.getString("id");
						img=obj2.getString("image");
						aboutme=obj2.getString("aboutme");
						
						username.add(name);
						useremail.add(fidd);
						userid.add(id);
						userimage.add(img);
					}

					il.DisplayImage(img, image);
					uname.setText(name);
					about.setText(aboutme);
					
					// Code "0" shows only add (unless this is the user's own wall), "1" shows only
					// alfid, "2" shows only accpt and rejt, and "3" shows only sendreq. Any other
					// value leaves visibility as it was.
					if(fidd.equals("0")) {
						add.setVisibility(View.VISIBLE);
						if(idd.equals(fid)) {
							add.setVisibility(View.GONE);
						}
						 accpt.setVisibility(View.GONE);
						 rejt.setVisibility(View.GONE);
						 alfid.setVisibility(View.GONE);
						 sendreq.setVisibility(View.GONE);
					}
					else if(fidd.equals("1")) {
						add.setVisibility(View.GONE);
						accpt.setVisibility(View.GONE);
						 rejt.setVisibility(View.GONE);
						 alfid.setVisibility(View.VISIBLE);
						 sendreq.setVisibility(View.GONE);
					}
					else if(fidd.equals("2")) {
						add.setVisibility(View.GONE);
						accpt.setVisibility(View.VISIBLE);
						 rejt.setVisibility(View.VISIBLE);
						 alfid.setVisibility(View.GONE);
						 sendreq.setVisibility(View.GONE);
					}
					else if(fidd.equals("3")) {
						add.setVisibility(View.GONE);
						accpt.setVisibility(View.GONE);
						 rejt.setVisibility(View.GONE);
						 alfid.setVisibility(View.GONE);
						 sendreq.setVisibility(View.VISIBLE);
					}
				
				} catch (Exception e) {e.printStackTrace(); alert("Connection failed, please try again");}
			}
		};
		
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask.execute((Void[]) null);
		}
	}

	
	/**
	 * Sends a friend request from idd to fid as a form POST to Friends/send_request. Success is
	 * recognised only when the server's msg matches the expected string exactly; every other
	 * outcome shows the not-sent alert.
	 */
	void addF() {
	
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(ShowWall.this);
			private String s;

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... unused) {
				final String url=getResources().getString(R.string.url)+"Friends/send_request";
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// An IOException is swallowed and leaves s null. The JSONObject parse in
				// onPostExecute then throws, and the not-sent alert appears.
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					
					nameValuePairs.add(new BasicNameValuePair("data[Friend][request_to]",fid));
					nameValuePairs.add(new BasicNameValuePair("data[Friend][request_from]",idd));
					Log.i("pos",fid+" "+idd);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					s=EntityUtils.toString(response.getEntity());
					Log.i("fhgfhj",s);
				} catch (IOException e) {
					
				}
				return null;
			}

			protected void onPostExecute(Void unused) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(s);
					String msg=obj.getString("msg");
					if(msg.equals("Your Request send successfully")) {
						alert("Your Request send successfully");
							
					}
					else {
						alert("Your Request not send");
					}
					
				} catch (Exception e) {e.printStackTrace(); alert("Your Request not send");}
			
			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask.execute((Void[]) null);
		}
	}

	
	/**
	 * Shows msg in a one-button dialog titled with the app name, and OK simply cancels it. Its
	 * callers invoke it from onPostExecute, on the UI thread.
	 */
	public void alert(String msg) {

		final AlertDialog alertDialog = new AlertDialog.Builder(ShowWall.this).create();

		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(msg);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	
	/**
	 * Posts the decision st with fid and idd to Friends/accept_request and shows the server's msg.
	 * The listeners must set st before calling this method.
	 */
	void accept() {
	
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(ShowWall.this);
			private String s;

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... unused) {
				final String url=getResources().getString(R.string.url)+"Friends/accept_request";
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				
				Log.i("st  ",st);
				Log.i("fid ",fid);
				Log.i("uid  ",idd);
				
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					
					nameValuePairs.add(new BasicNameValuePair("data[Friend][request]",st));
					nameValuePairs.add(new BasicNameValuePair("data[Friend][friend_id]",fid));
					nameValuePairs.add(new BasicNameValuePair("data[Friend][user_id]",idd));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					s=EntityUtils.toString(response.getEntity());
					Log.i("fhgfhj",s);
				} catch (IOException e) {
					
				}
				return null;
			}

			protected void onPostExecute(Void unused) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(s);
					// Both keys are required. If either is missing, getString throws and the
					// connection alert replaces the server message.
					String err=obj.getString("error");
					String msg=obj.getString("msg");
					if(err.equals("1")) {
						alert(msg);
					}
					else {
						alert(msg);
					}
					
				} catch (Exception e) {e.printStackTrace(); alert("Connection failed, please try again");}
			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask.execute((Void[]) null);
		}
	}
}
