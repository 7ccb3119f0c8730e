/*
 * Lets the signed-in user list other users, filter them by name, open their walls, send friend
 * requests and invite someone by email, all through POST requests to a server whose base address
 * comes from a string resource. onCreate reads the user's id from Session, then search() loads
 * users into parallel lists that MyCustomAdapter shows in list1. The first edit of the search box
 * switches to list2 and MyCustomAdapter1, which read prefix-filtered copies held in arrays. Each
 * request runs in an AsyncTask, is started only when DetectNetwork reports a connection, and ends
 * in an alert built from the reply's JSON.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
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

public class SearchFriends extends Activity
{
	/**
	 * list1 shows every user from the last search; list2 shows only the users whose names match
	 * the search box.
	 */
	ListView list1, list2;
	EditText txt, txt1;
	String name = null, email = null, id = null, img = null;
	/**
	 * These four lists and status are parallel: one index describes one user, in server order.
	 * MyCustomAdapter holds the same list objects, so filling or clearing them here changes what
	 * list1 shows.
	 */
	ArrayList<String> username = new ArrayList<String>();
	ArrayList<String> useremail = new ArrayList<String>();
	ArrayList<String> userid = new ArrayList<String>();
	ArrayList<String> userimage = new ArrayList<String>();

	/**
	 * Filled by the text watcher with the matching users. Each array is sized to the whole user
	 * list, but only the first searchlistsize entries are filled; the rest stay null.
	 */
	String[] fname, femail, fimage, fid;
	protected int searchlistsize;
	private ArrayList<String> status = new ArrayList<String>();
	private String sts;
	String idd, about;
	String faceid;
	/**
	 * Row index of the last friend-request button tapped, set by either adapter and read by its
	 * addF when the request body is built.
	 */
	int pos;
	/**
	 * Reply body of the latest invite request; null after a failed request.
	 */
	protected String s;

	private Menu m;
	ImageLoader il;
	   LogOutReciever log = new LogOutReciever();
	Session sess;
	/**
	 * Background images, indexed by the position stored in the session.
	 */
	private static int[] icons = { R.drawable.bg, R.drawable.bg1,

R.drawable.bg2, R.drawable.bg3 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		
		// The banner is built in code and added to the addlayout container, with the emulator
		// registered as a test device for the ad request.
		AdView adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adid));
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		
		
		m = new Menu(this);

		// idd identifies the current user in every request below; faceid gates the Facebook
		// button.
		sess = new Session(this);
		HashMap<String, String> ui = sess.getUserDetails();
		idd = ui.get("id");
		about = ui.get("aboutme");
		HashMap<String, String> fb = sess.fbID();
		faceid = fb.get("facebookid");
		// Any failure here, such as no stored position or a position outside 0 to 3, is caught and
		// the layout keeps its default background.
		try
		{
			int st=sess.getBG().get("position");
			
			Log.i("jkkk",st+"");
			RelativeLayout rel=(RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[st]);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
		il = new ImageLoader(this);

		txt = (EditText) findViewById(R.id.editText1);

		list1 = (ListView) findViewById(R.id.listView1);
		list2 = (ListView) findViewById(R.id.listView2);

		// Starts loading the full user list as soon as the views are found, so list1 can be filled
		// when the reply arrives.
		search();

		txt.addTextChangedListener(new TextWatcher()
		{
			// Rebuilds the filtered arrays on every edit by matching the start of each name,
			// ignoring case. For example, with names Anna, bob and Andy and the text "an", fname
			// becomes Anna, Andy, null and searchlistsize becomes 2.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				int j = 0;
				int listsize = userid.size();
				fname = new String[listsize];
				femail = new String[listsize];
				fid = new String[listsize];
				fimage = new String[listsize];
				for (int i = 0; i < listsize; i++)
				{
					if (username.get(i).toLowerCase().startsWith(txt.getText().toString().toLowerCase()))
					{

						fname[j] = username.get(i);
						femail[j] = useremail.get(i);
						fid[j] = userid.get(i);
						fimage[j] = userimage.get(i);
						j++;
					}
				}
				searchlistsize = j;
				((BaseAdapter) list2.getAdapter()).notifyDataSetChanged();
				
				
			}

			// Runs before onTextChanged for each edit, so list2 always has a fresh
			// MyCustomAdapter1 by the time the filter asks it to refresh. It also hides list1 for
			// good; nothing here shows it again.
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

				MyCustomAdapter1 adapter1 = new MyCustomAdapter1();
				list2.setAdapter(adapter1);
				list1.setVisibility(View.GONE);
				list2.setVisibility(View.VISIBLE);
				
			}

			public void afterTextChanged(Editable s)
			{

			}
		});

		((ImageView) findViewById(R.id.imv1)).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// faceid comes from the session read in onCreate; an empty id means the user
				// signed in without Facebook.
				if (faceid.equals(""))
				{
					alert("You did not login with Facebook.");
				}
				else
				{
					Intent in = new Intent(SearchFriends.this, TestPost.class);
					startActivity(in);

				}
			}
		});
		ImageView invite = (ImageView) findViewById(R.id.imageView2);
		invite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Reuses the forgetpassword layout as an email prompt; its image acts as the
				// submit button.
				final Dialog d = new Dialog(SearchFriends.this);
				d.setContentView(R.layout.forgetpassword);
				d.setTitle("Enter  Email Id");

				txt1 = (EditText) d.findViewById(R.id.Email);
				ImageView img = (ImageView) d.findViewById(R.id.imageView1);
				d.show();
				img.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The prompt closes first, so an empty address shows an alert and the user
						// must open the prompt again.
						d.cancel();
						String st = txt1.getText().toString();
						if (st.equals(""))
						{
							alert("Please Enter  Email Id");

						}
						else
						{
							invite(st);

						}
					}
				});

			}
		});
		// Listens for the app's logout broadcast for as long as the activity lives; onDestroy
		// unregisters the same receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT"); 
		registerReceiver(log, intentFilter);
	
	}

	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(log);
	}
	
	/**
	 * Posts the current user's id, a Facebook id of "0" and the given address to the invite
	 * endpoint, then shows the reply's msg field.
	 */
	void invite(final String email)
	{
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>()
		{
			ProgressDialog dialog = new ProgressDialog(SearchFriends.this);

			@Override
			protected void onPreExecute()
			{
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();

			}

			@Override
			protected Void doInBackground(Void... params)
			{

				String url = getResources().getString(R.string.url) + "Invitefriends/invitefriend";

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try
				{
					// A failed request leaves no earlier reply behind.
					s = null;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

					nameValuePairs.add(new BasicNameValuePair("data[Invitefriend][request_from]", idd));
					nameValuePairs.add(new BasicNameValuePair("data[Invitefriend][facebookid]", "0"));
					nameValuePairs.add(new BasicNameValuePair("data[Invitefriend][email]", email));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					s = EntityUtils.toString(response.getEntity());
					Log.i("fhgfhj", s);

				}
				catch (ClientProtocolException e)
				{
				}
				catch (IOException e)
				{
				}
				return null;

			}

			@Override
			protected void onPostExecute(Void result)
			{
				dialog.dismiss();
				try
				{
					// If the request failed, s is null and building the JSONObject throws, which
					// leads to the generic failure alert.
					JSONObject j = new JSONObject(s);
					String st = j.getString("msg");
					alert(st);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					alert("Connection failed, please try again");

				}

			}

		};
		// Without a connection nothing runs and the user sees no message.
		if (DetectNetwork.hasConnection(getApplicationContext()))
		{
			updateTask.execute((Void[]) null);
		}
	}

	/**
	 * Reloads every user the server returns for the current user, along with each user's
	 * friendship status, and puts a new MyCustomAdapter on list1.
	 */
	protected void search()
	{
		username.clear();
		useremail.clear();
		userid.clear();
		userimage.clear();
		status.clear();
		// The attached adapter shows these lists, so it is told that they are empty now.
		if (list1.getAdapter() != null)
			((BaseAdapter) list1.getAdapter()).notifyDataSetChanged();

		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>()
		{

			ProgressDialog dialog = new ProgressDialog(SearchFriends.this);
			String s = null;
			HttpResponse response = null;

			@Override
			protected void onPreExecute()
			{
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();

			}

			@Override
			protected Void doInBackground(Void... params)
			{
				String url = getResources().getString(R.string.url) + "Users/search/" + idd;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try
				{
					// If execute throws, response stays null; reading its entity then throws, the
					// generic catch takes it, and s stays null.
					response = httpclient.execute(httppost);

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}
				try
				{
					s = EntityUtils.toString(response.getEntity());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.i("fhgfhj", "" + s);

				return null;

			}

			@Override
			protected void onPostExecute(Void result)
			{
				// A null or malformed reply, or one without a list array, throws in the parse
				// below and shows the failure alert.
				dialog.cancel();

				try
				{
					JSONObject j = new JSONObject(s);
					JSONArray array = j.getJSONArray("list");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject j1 = array.getJSONObject(i);
						// Each list entry holds a User object; a missing name, email, id, image or
						// friend key throws and stops the loop, keeping the entries read so far
						// but setting no new adapter.
						JSONObject j2 = j1.getJSONObject("User");

						name = j2.getString("name");
						email = j2.getString("email");
						id = j2.getString("id");
						img = j2.getString("image");
						sts = j2.getString("friend");

						username.add(name);
						useremail.add(email);
						userid.add(id);
						userimage.add(img);
						status.add(sts);

					}

					// The lists are handed over directly, so this adapter shows the same objects
					// the next search() clears.
					MyCustomAdapter adapter = new MyCustomAdapter(SearchFriends.this, R.layout.search_item, username, useremail, userid, userimage, status);

					list1.setAdapter(adapter);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					alert("Connection failed, please try again");

				}

			}

		};
		if (DetectNetwork.hasConnection(getApplicationContext()))
		{
			updateTask.execute((Void[]) null);
		}
	}

	/**
	 * Shows msg in a dialog titled with the app name; OK only closes the dialog.
	 */
	public void alert(String msg)
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(SearchFriends.this).create();

		// Setting Dialog Title
		alertDialog.setTitle("ChatiPie");

		// Setting Dialog Message
		alertDialog.setMessage(msg);

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ic_launcher);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Adapter for list2 that reads the filtered arrays. It has no status list, so each row's
	 * button appears as the layout defines it.
	 */
	class MyCustomAdapter1 extends BaseAdapter
	{
		Context c;
		
		protected String err,s;
		

		/**
		 * A new row is inflated on every call, and convertView is never reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.search_item, parent, false);

			TextView t1 = (TextView) row.findViewById(R.id.textView1);
           t1.setText(fname[position]);
		
			ImageView pic = (ImageView) row.findViewById(R.id.imageView1);
			
			
			il.DisplayImage(fimage[position], pic);

			pic.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent in=new Intent(SearchFriends.this,ShowWall.class);
					// Passes the tapped user's id to ShowWall under the key fid.
					in.putExtra("fid",fid[position]);
					startActivity(in);
				}
			});
			Button btn = (Button) row.findViewById(R.id.button1);
			
			btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					pos=position;
					addF();
					
				}
			});
			
			return row;

		}

		/**
		 * Counts only the entries the last filter filled, so the null tail of the arrays is never
		 * drawn.
		 */
		public int getCount()
		{

			
			return searchlistsize;
		}

		public Object getItem(int position)
		{

			return null;
		}

		public long getItemId(int position)
		{

			return 0;
		}
		/**
		 * Sends a friend request from the current user to fid[pos] and shows the reply's msg
		 * whatever its error value; a reply with no error key throws and shows the fixed failure
		 * text.
		 */
		void addF() 
		{
			AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>()
			{
				ProgressDialog dialog = new ProgressDialog(SearchFriends.this);

				@Override
				protected void onPreExecute()
				{
					dialog.setMessage("Validating... ");
					dialog.setIndeterminate(true);
					dialog.show();

				}

				@Override
				protected Void doInBackground(Void... params)
				{

					String url = getResources().getString(R.string.url) + "Friends/send_request";

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);

					try
					{
						// A failed request leaves no earlier reply behind.
						s = null;
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

						nameValuePairs.add(new BasicNameValuePair("data[Friend][request_to]",fid[pos]));
						nameValuePairs.add(new BasicNameValuePair("data[Friend][request_from]", idd));
					
						Log.i("pos",fid[pos]+" "+pos);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);
						s = EntityUtils.toString(response.getEntity());
						Log.i("fhgfhj", s);

					}
					catch (ClientProtocolException e)
					{
					}
					catch (IOException e)
					{
					}
					return null;

				}

				@Override
				protected void onPostExecute(Void result)
				{
					dialog.dismiss();
					try
					{
						JSONObject j = new JSONObject(s);
						String st = j.getString("msg");
						err = j.getString("error");
						if (err.equals("0"))
						{
							alert(st);
						}
						else
						{
							
							alert(st);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						alert("Your Request not send");

					}

				}

			};
			if (DetectNetwork.hasConnection(getApplicationContext()))
			{
				updateTask.execute((Void[]) null);
			}
		}
	}

	/**
	 * Adapter for list1. It shares the activity's user lists and reads each row's friendship state
	 * from the activity's status list.
	 */
	class MyCustomAdapter extends BaseAdapter
	{
		Context c;
		ArrayList<String> name=new ArrayList<String>(),email=new ArrayList<String>(),id=new ArrayList<String>();
		ArrayList<String> image=new ArrayList<String>();;
		protected String stat,s;;

		

		/**
		 * textViewResourceId and status are accepted but not kept; rows always use the search_item
		 * layout.
		 */
		MyCustomAdapter(Context c, int textViewResourceId, ArrayList<String> n, ArrayList<String> e, ArrayList<String> d,ArrayList<String> img,ArrayList<String> status)
		{
			
			this.c = c;
			name=n;
			email=e;
			id=d;
			image=img;
	
			
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.search_item, parent, false);

			TextView t1 = (TextView) row.findViewById(R.id.textView1);
			t1.setText(name.get(position));
			TextView tv=(TextView) row.findViewById(R.id.TXT2);
			ImageView pic = (ImageView) row.findViewById(R.id.imageView1);
			
			il.DisplayImage(image.get(position), pic);
			
			pic.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent in=new Intent(SearchFriends.this,ShowWall.class);
					in.putExtra("fid",id.get(position));
					startActivity(in);
				}
			});
			Button btn = (Button) row.findViewById(R.id.button1);
			// friendship state of the listed user, read from the activity's status list
			if (status.get(position).equals("0"))
			{
				tv.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);

			    
			}
			else if (status.get(position).equals("1"))
			{
				
				btn.setVisibility(View.GONE);
				tv.setText("Already Friend");
			}
			else if (status.get(position).equals("2"))
			{
				tv.setText("Please Accept Request");
			}
			else if (status.get(position).equals("3"))
			{
				tv.setText("Request Already Send");
			}
			
			
			
			btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					pos=position;
					addF();
					Log.i("pos",pos+"");
				}
			});
			
			return row;

		}

		public int getCount()
		{

			return id.size();
		}

		public Object getItem(int position)
		{

			return null;
		}

		public long getItemId(int position)
		{

			return 0;
		}
		/**
		 * Sends a friend request to id.get(pos). Success is judged by an exact match on the
		 * reply's msg. Only on success does search() run again, so the statuses and buttons
		 * reflect the new request.
		 */
		void addF() 
		{
			AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>()
			{
				ProgressDialog dialog = new ProgressDialog(SearchFriends.this);

				@Override
				protected void onPreExecute()
				{
					dialog.setMessage("Validating... ");
					dialog.setIndeterminate(true);
					dialog.show();

				}

				@Override
				protected Void doInBackground(Void... params)
				{

					String url = getResources().getString(R.string.url) + "Friends/send_request";

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);

					try
					{
						// A failed request leaves no earlier reply behind.
						s = null;
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

						nameValuePairs.add(new BasicNameValuePair("data[Friend][request_to]",id.get(pos)));
						nameValuePairs.add(new BasicNameValuePair("data[Friend][request_from]", idd));
						
						Log.i("pos",id.get(pos)+pos);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);
						s = EntityUtils.toString(response.getEntity());
						Log.i("fhgfhj", s);

					}
					catch (ClientProtocolException e)
					{
					}
					catch (IOException e)
					{
					}
					return null;

				}

				@Override
				protected void onPostExecute(Void result)
				{
					dialog.dismiss();
					try
					{
						JSONObject j = new JSONObject(s);
						String st = j.getString("msg");
						if (st.equals("Your Request send successfully"))
						{
							alert("Your Request send successfully");
							search();
						}
						else
						{
							
							alert("Your Request not send");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						alert("Your Request not send");

					}

				}

			};
			if (DetectNetwork.hasConnection(getApplicationContext()))
			{
				updateTask.execute((Void[]) null);
			}
		}
	}

	/**
	 * The event goes through normal dispatch first, then the gesture detector of the Menu built in
	 * onCreate decides the returned value.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		super.dispatchTouchEvent(ev);
		return this.m.gestureDetector.onTouchEvent(ev);
	}

	/**
	 * Builds a new HoriMenu each time the activity starts.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		new HoriMenu(SearchFriends.this, 2);
	}

}
