/*
 * Lists pending friend requests for the logged-in user and lets them accept or reject each one.
 * onCreate reads the user id from Session, applies the saved background and calls showFriend().
 * showFriend() fetches the request list and fills three parallel lists (name, id, image) that feed
 * MyCustomAdapter. Each row's buttons post the choice through the adapter's accept(), and the
 * server's message appears in an alert whose OK leads to Home. Touch events also go to the Menu's
 * gesture detector, and a receiver for the logout action is held from onCreate to onDestroy.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShowRequest extends Activity{
	
	ListView lv;
	String id,idd,img,name;
	protected String s;
	Session sess;
	ImageLoader il;
	/**
	 * Parallel lists shared with MyCustomAdapter, where entry i of each is the same requester;
	 * they are only ever appended to, never cleared.
	 */
	ArrayList<String> username= new ArrayList<String>();
	ArrayList<String> userid =new ArrayList<String>();
	ArrayList<String> userimage = new ArrayList<String>();
	private Menu m;
	LogOutReciever log =new LogOutReciever();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request);
		
		AdView adView = new AdView(this);
	    adView.setAdUnitId(getString(R.string.adid));
		adView.setAdSize(AdSize.BANNER);
		 LinearLayout layout = (LinearLayout)findViewById(R.id.addlayout);
			layout.addView(adView);
		
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build(); 

			adView.loadAd(adRequest);
		m=new Menu(ShowRequest.this);
		il = new ImageLoader(ShowRequest.this);
		sess= new Session(ShowRequest.this);
		// The logged-in user's id, sent both in the list URL and as user_id when answering a
		// request.
		idd=sess.getUserDetails().get("id");
		try {

			// The saved position indexes icons, so only 0 to 3 pick a background. Any other value,
			// or a missing one, throws and is caught, leaving the layout's own background.
			int st=sess.getBG().get("position");
			Log.i("jkkk",st+"");
			RelativeLayout rel=(RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[st]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		lv=(ListView) findViewById(R.id.listView1);
		showFriend();
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, intentFilter);
	}

	 @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}
	 
	void showFriend()
	{
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			
			ProgressDialog dialog =new ProgressDialog(ShowRequest.this);
			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
    			dialog.setIndeterminate(true);
                dialog.show();
			}
			 @Override
			protected Void doInBackground(Void... params) {
				 Log.i("id",idd);
				 // Posts with no body; the user id goes in the path.
				 String url=getResources().getString(R.string.url)+"Friends/request_list/"+idd;
				 Log.i("url",url);
					
	    	    
				   HttpClient httpclient = new DefaultHttpClient();
				    HttpPost httppost = new HttpPost(url);
				     // Execute HTTP Post Request
				    try
				    {
				         
				         HttpResponse response = httpclient.execute(httppost);
				         s=EntityUtils.toString(response.getEntity());
				         Log.i("fhgfhj",s);
				   }catch (IOException e){}
				return null;
			}
			 
			 @Override
			 	protected void onPostExecute(Void result) {
				 dialog.dismiss();
				 try {
					 Log.i("fhgfhjfff","i m here");   
					 JSONObject obj1=new JSONObject(s);
				     String error=obj1.getString("error");
				     // error "1" means there are no requests; any other value is treated as having
				     // a list.
				     if(error.equals("1"))
				     {
				    	 alert("No request");
				     }
				     else
				     {
				    	 Log.i("fhgfhjfff","i m there");   
				     // list is read as a single object holding one User, so at most one request is
				     // added per load.
				     JSONObject obj5=obj1.getJSONObject("list").getJSONObject("User");
				     name=obj5.getString("name");
				     id=obj5.getString("id");
					 img=obj5.getString("image");				     
					 // All three lists grow together so their indexes stay aligned.
					 username.add(name);
					 userid.add(id);
					 userimage.add(img);
					 Log.i("info",name);	      	  
				     MyCustomAdapter adapter =new MyCustomAdapter(ShowRequest.this, R.layout.request_item, username, userid,userimage);
					 lv.setAdapter(adapter);
				    }
				 }catch (Exception e) {
					 e.printStackTrace();
					 alert("Connection failed, please try again");
				}
			  }
			 
			 };
			 if(DetectNetwork. hasConnection(getApplicationContext()))
				 updateTask.execute((Void[]) null);
				
		
	}
	 /**
	  * OK opens Home and closes the dialog, but does not finish this activity.
	  */
	 public void alert(String msg)
	 {
		 final AlertDialog alertDialog = new AlertDialog.Builder(ShowRequest.this).create();
 		// Setting Dialog Title
 		alertDialog.setTitle("ChatiPie");
 		// Setting Dialog Message
 		alertDialog.setMessage(msg);
 		// Setting Icon to Dialog
 		alertDialog.setIcon(R.drawable.ic_launcher);
 		// Setting OK Button
 		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
 		public void onClick(DialogInterface dialog, int which) {
 			Intent in=new Intent(ShowRequest.this,Home.class);
			startActivity(in);
			alertDialog.cancel();
 		}
 		});
 		// Showing Alert Message
 		alertDialog.show();
}
	 @Override 
	    public boolean dispatchTouchEvent(MotionEvent ev) 
	    { 
	         // The normal dispatch runs first so views still get the event, but its result is
	         // ignored; this method returns the gesture detector's answer.
	         super.dispatchTouchEvent(ev); 
	         return m.gestureDetector.onTouchEvent(ev); 
	    } 
		/**
		 * Indexed by the background position saved in Session: four choices, 0 to 3.
		 */
		private static int[] icons = { R.drawable.bg,R.drawable.bg1,R.drawable.bg2,R.drawable.bg3 };

	 
	 @Override
	   public void onStart() {
	     super.onStart();
	    new HoriMenu(ShowRequest.this,3);
	   }

			 /**
			  * Adapter over the activity's three lists, with accept and reject buttons on each
			  * row. Its fields name, id and s shadow the activity's, so inside it they mean the
			  * adapter's own.
			  */
			 class MyCustomAdapter extends BaseAdapter {
				 protected String s;
				 /**
				  * st holds the answer code ("1" accept, "2" reject) and pos holds the row. Both
				  * are shared by all rows and read later by accept()'s background task.
				  */
				 Context c;String st;
				 ArrayList<String> name= new ArrayList<String>();
				 ArrayList<String> id =new ArrayList<String>();
				 ArrayList<String> image = new ArrayList<String>();				 
					int pos;	 
				 MyCustomAdapter( Context context,int textViewResourceId, ArrayList<String> names, ArrayList<String> ids,ArrayList<String> images)
				 {
					 	c=context;
					 	// These are the same list objects as the activity's, assigned by
					 	// reference.
					 	name=names;
					 	id=ids;
					 	image=images;
				 }
					
				 @Override
				 public View getView(final int position, View convertView, ViewGroup parent) {
					 // A new row is inflated on every call; convertView is not reused.
					 View row = getLayoutInflater().inflate(R.layout.request_item, parent, false);
					 TextView tv= (TextView) row.findViewById(R.id.textView1);
					 tv.setText(name.get(position));
					 
					 ImageView img=(ImageView) row.findViewById(R.id.imageView1);
					 il.DisplayImage(image.get(position), img);
					 
					 Button acc=(Button) row.findViewById(R.id.button1);
					 Button rej=(Button) row.findViewById(R.id.button2);
					 
					 acc.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							st="1";
							// Both st and pos must be set before accept() starts its task, since
							// doInBackground reads them when it runs.
							pos=position;
							accept();
						}
					});
					 
					 rej.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								st="2";
								pos=position;
								accept();
							}
						});
					 
					 return row;
				 }

				@Override
				public int getCount() {
					// Counts by the id list, so the other two lists must be at least as long or
					// getView reads out of range.
					return id.size();
				}

				@Override
				public Object getItem(int position) {
					// No item object is exposed; rows are addressed only by position.
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				/**
				 * Posts the current st for the requester at pos and shows the server's reply.
				 */
				void accept()
				{
					AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
						
						ProgressDialog dialog =new ProgressDialog(ShowRequest.this);
						@Override
						protected void onPreExecute() {
							dialog.setMessage("Validating... ");
			    			dialog.setIndeterminate(true);
			                dialog.show();
						}
						 @Override
						protected Void doInBackground(Void... params) {
							 String url=getResources().getString(R.string.url)+"Friends/accept_request";							 
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(url); 
							Log.i("st  ",st);
							Log.i("fid ",id.get(pos));
							Log.i("uid  ",idd);
							   try
							   {
								  // Add data
								   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
								   // Bracketed data[Friend][...] form fields carry the answer
								   // code, the requester's id and the current user's id.
								   nameValuePairs.add(new BasicNameValuePair("data[Friend][request]", st));
								   nameValuePairs.add(new BasicNameValuePair("data[Friend][friend_id]", id.get(pos)));
								   nameValuePairs.add(new BasicNameValuePair("data[Friend][user_id]",idd ));
			   
								   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			   
							         // Execute HTTP Post Request				         
							         HttpResponse response = httpclient.execute(httppost);
							         // This s is the adapter's field, not the activity's.
							         s=EntityUtils.toString(response.getEntity());
							         Log.i("fhgfhj",s);
							   }catch (IOException e){
								   // A failed request leaves no earlier reply behind.
								   s = null;
							   }
							return null;
						}
						 
						 @Override
						 	protected void onPostExecute(Void result) {
							 dialog.dismiss();
							 try {
								 JSONObject obj=new JSONObject(s);
								 String err=obj.getString("error");
								 String msg=obj.getString("msg");
								 
								 // Both outcomes show the server's msg, whose OK then goes to
								 // Home; the list here is not updated.
								 if(err.equals("1"))
								 {
									alert(msg); 
								 }
								 else
								 {
									 alert(msg);									 
								 }
								 
								 }catch (Exception e) {
								 e.printStackTrace();
								 alert("Connection failed, please try again");
							}
						  }
						 
						};
						// With no connection nothing is sent and no message is shown.
						if(DetectNetwork. hasConnection(getApplicationContext()))
						updateTask.execute((Void[]) null);
				}
			 }
}
