/*
 * Shows the signed-in user's friends as a picture grid. On creation it adds a banner ad, applies a
 * saved background and starts a background POST to the server's friend-list endpoint. When the
 * JSON reply arrives on the UI thread, each friend's name, email, id and image go into four
 * parallel lists, which an inner adapter turns into one cell per friend. Tapping a cell's picture
 * opens FriendWall with that friend's details. A broadcast receiver is registered for the logout
 * action in onCreate and unregistered in onDestroy.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriend extends Activity {
	Session sess;
	
	public static boolean test = true;
	GridView list1;
	ImageLoader il;
	Menu m;
	int pos;
	


      /**
       * Scratch values holding the friend currently being parsed in onPostExecute; after the loop
       * they keep the last friend read.
       */
      String frname = null;
      String fremail = null;
      String frid = null ;
      String frimg = null;
      
      String idd;
      
      /**
       * Parallel lists kept in step by index, so entry i of each describes the same friend; they
       * are only appended to, in onPostExecute.
       */
      ArrayList<String> username = new ArrayList<String>();
      ArrayList<String> useremail = new ArrayList<String>();
      ArrayList<String> userid = new ArrayList<String>();
      ArrayList<String> userimage = new ArrayList<String>();
      
      protected int searchlistsize;
	
	String fname[];
	String femail[];
	String fid[];
	String fimage[];

	LogOutReciever log = new LogOutReciever();


	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.user_friends);
		
		AdView adView = new AdView(this);
	    adView.setAdUnitId(getString(R.string.adid));
	    adView.setAdSize(AdSize.BANNER);
	    LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
	    layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	    adView.loadAd(adRequest);



m = new Menu(this);
		
		
		 sess = new Session(this);
         // The user id from the session becomes the last path segment of the friend-list request.
         idd = sess.getUserDetails().get("id");

         try {
 			// The saved position indexes the icons table, so valid values are 0 to 3; position 2
 			// selects R.drawable.bg2. A missing value or an index outside the table throws, is
 			// caught below, and the layout keeps its default background.
 			int st =  sess.getBG().get("position");
 			Log.i("jkkk", st+"" );
 			
 			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
 			rel.setBackgroundResource(icons[st]);
 			
 		} catch (Exception e) {

 			e.printStackTrace();
 		}
         

		
		il = new ImageLoader(this);
		list1 =(GridView) findViewById(R.id.gridView1);
		friend();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.package.ACTION_LOGOUT");
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(log, intentFilter1); 

	}
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log); 

	}

	protected void friend() {
		AsyncTask<Void, Void, Void> updateTask;
		updateTask= new AsyncTask<Void, Void, Void>() {
	    
		    ProgressDialog dialog =new ProgressDialog(UserFriend.this);
		    String s = null;


			HttpResponse response = null;

			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();

			} 
			protected Void doInBackground(Void... params) 
			{
				// The base URL from resources is joined directly with the path and the id; id 42
				// gives base + "Friends/friend_list/42".
				String convertUrl = getResources().getString(R.string.url) + "Friends/friend_list/"+idd;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(convertUrl);
				// Network errors are only logged, leaving response null.
				try {
					// Execute the Request
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

				// With a null response, getEntity throws, the exception is caught and s stays
				// null.
				try {
					s = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.printStackTrace();

				}
				
				Log.i("fhgfhj", "" + s);

				return null;
			} 


			
			protected void onPostExecute(Void unused)
			{
				dialog.cancel();
				try {
					// If the request failed, s is still null and this constructor throws, so the
					// catch below leaves the grid without an adapter and says that the connection
					// failed.
					JSONObject jobj= new JSONObject(s);
					// The server signals success with an "error" value of "0"; any other value
					// shows the "No friend" alert.
					if (jobj.getString("error").equals("0")) {
						
						JSONArray jarr = jobj.getJSONArray("list");
						for(int i =0; i< jarr.length();i++)
						{
							JSONObject jobj1= jarr.getJSONObject(i);
							// Each list entry must wrap its fields in a "User" object; a missing
							// key throws into the catch below, after earlier entries have already
							// been added to the lists.
							JSONObject uobj = jobj1.getJSONObject("User");
							
							frname = uobj.getString("name");
							fremail = uobj.getString("email");
							frid = uobj.getString("id");
							frimg = uobj.getString("image");
							
							username.add(frname);
				        	useremail.add(fremail);
				        	userid.add(frid);
				        	userimage.add(frimg);
				        		
						}
						// The adapter stores these same list objects, not copies.
						MyCustomAdapter ad= new MyCustomAdapter(UserFriend.this,R.layout.user_friends_item, username,useremail,userid,userimage);
						list1.setAdapter(ad);
					}
					else {
						
						alert("No friend");
						
					}

					
				} catch (Exception e) {
					e.printStackTrace();
					alert("Connection failed, please try again");
				} 

			}

		};    
		// With no connection the task is never started and no message is shown.
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);

	}  
	/**
	 * Builds one grid cell per friend from the lists it is given, reading every value by position.
	 */
	class MyCustomAdapter extends BaseAdapter {
		
		protected String s;

		ArrayList<String> name= new ArrayList<String>();
		ArrayList<String> email= new ArrayList<String>();
		ArrayList<String> frdid= new ArrayList<String>();
		ArrayList<String> image= new ArrayList<String>();
		
		Context c;
		int hgt;


		MyCustomAdapter(Context c,int txtViewResourceId, ArrayList<String> Name,ArrayList<String> Email,ArrayList<String> Id,ArrayList<String> Image){
			super();
			this.c=c;
			this.name= Name;
			this.email= Email;
			this.frdid= Id;
			this.image=Image;

			// Each grid cell is a third of the screen width tall
			// For a 1080-pixel-wide display, this is 360.
			hgt = getWindowManager().getDefaultDisplay().getWidth()/ 3; 

		}

		
		/**
		 * A fresh row is inflated on every call rather than reusing convertView. The picture's
		 * height is set to hgt, and the click handler captures this position to look up the
		 * friend's id, picture, email and name.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.user_friends_item, parent,
					false);
			TextView name_of_friend = (TextView) row
					.findViewById(R.id.textView1);
			name_of_friend.setText(name.get(position));
			ImageView listPic = (ImageView) row.findViewById(R.id.imageView1);

			listPic.getLayoutParams().height = hgt;
			il.DisplayImage(image.get(position),listPic);
			listPic.setOnClickListener(new View.OnClickListener() {
				

				
				public void onClick(View v) {
					Log.i("hhh","mmmmmmmmmmmmmmlllllllllllllllllllllll");
					Intent in = new Intent(UserFriend.this, FriendWall.class);
					in.putExtra("uid", frdid.get(position));
					in.putExtra("upic", image.get(position));
					in.putExtra("uemail", email.get(position));
					in.putExtra("uname", name.get(position));
					
					
					startActivity(in);
				}
			});
			
			return row;

		}

		
		/**
		 * The count comes from the id list, so the other three lists must be at least as long, or
		 * getView throws.
		 */
		public int getCount() {
			return frdid.size();
		}

		
		/**
		 * getView reads the lists directly by position, so nothing here is used to find item data.
		 */
		public Object getItem(int position) {
			return null;
		}

		
		public long getItemId(int position) {
			return 0;
		}



}
	
	/**
	 * Shows a modal message titled with the app name; its single OK button closes it.
	 */
	public void alert(String a){
		AlertDialog alertDialog = new AlertDialog.Builder(UserFriend.this).create();
		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(a);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {							
				alertDialog.cancel();
			} 
		});
		alertDialog.show();
	}
	
	/**
	 * Views receive the event first, but the value returned is the gesture detector's result, not
	 * the one from super.
	 */
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);
		

		return m.gestureDetector.onTouchEvent(e);
	}
	/**
	 * Background choices, indexed by the position saved in the session.
	 */
	private static int[] icons = {
			R.drawable.bg, R.drawable.bg1, R.drawable.bg2,R.drawable.bg3,
		        
	    };
	public void onStart(){
		super.onStart();
		 // Each time the activity starts, a new HoriMenu is built with this activity and the value
		 // 5.
		 new HoriMenu(this,5);
	}
}
