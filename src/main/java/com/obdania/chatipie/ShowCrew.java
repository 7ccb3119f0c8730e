/*
 * Shows the signed-in user's crews as a grid of tiles and lets a crew's owner delete it. onCreate
 * sets up the banner ad and the background, then crews() posts to the crew-list endpoint on a
 * background thread and, back on the UI thread, fills four parallel lists that MyCustomAdapter
 * draws from. Tapping a tile opens GroupChat for that crew. The delete icon runs delete(), which
 * shows the reply in a dialog whose OK button calls crews() again. The adapter holds the same list
 * objects as the activity, so clearing them in delete() also empties the activity's lists before
 * that reload.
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
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowCrew  extends Activity{
	GridView list1;
	/**
	 * Backgrounds chosen by the index stored in the session; onCreate reads icons[st], so the
	 * valid indexes are 0 to 3.
	 */
	private static int[] icons  = {
		R.drawable.bg,
		R.drawable.bg1,
		R.drawable.bg2,
		R.drawable.bg3,
	};
	String[] fid;
	String[] fname;
	String[] femail;
	String[] fimage;
	String idd;
	ImageLoader il;
	int pos;
	protected int searchlistsize;
	String frname = null;
	String user_id = null;
	String group_id=null;
	String frimg=null;
	/**
	 * crewname, ownerid, crewid and crewimage are parallel: entry i of each describes the same
	 * crew, and they are always appended to together.
	 */
	ArrayList<String> crewname = new ArrayList<String>();
	ArrayList<String> ownerid = new ArrayList<String>();
	ArrayList<String> crewid = new ArrayList<String>();
	ArrayList<String> crewimage = new ArrayList<String>();
	Menu m;
	LogOutReciever log=new LogOutReciever();
	/**
	 * Static, so the last tapped crew's id and name stay reachable after GroupChat starts; both
	 * are set on every tile tap.
	 */
	public static String groupid;
	public static String groupname;
	public static boolean test = true;
	Session sess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_crew);
		AdView adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adid));
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// All emulators
				.build();
		adView.loadAd(adRequest);
		m=new Menu(this);
		sess=new Session(ShowCrew.this);
		// idd is the signed-in user's id; it goes into the crew-list URL and is compared with each
		// crew's owner id to decide who sees the delete icon.
		idd= sess.getUserDetails().get("id");
		il=new ImageLoader(this);
		// Any failure here, such as a missing stored value or an index outside 0 to 3, is caught,
		// and the layout keeps its default background.
		try {
			int st= sess.getBG().get("position");
			Log.i("jkkk", st+"");
			RelativeLayout rel=(RelativeLayout)findViewById(R.id.rel);
			rel.setBackgroundResource(icons[st]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		list1 = (GridView) findViewById(R.id.gridView1);

		list1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		crews();
		// Registered here and removed in onDestroy; the two calls must stay paired or
		// unregisterReceiver throws.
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
	 * The ProgressDialog is built on the calling UI thread when the task object is created, the
	 * request runs off that thread, and onPostExecute parses the reply. Without a network
	 * connection the task never runs and the user sees nothing.
	 */
	protected void crews() {
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			String s = null;
			ProgressDialog dialog = new ProgressDialog(ShowCrew.this);
			HttpResponse response = null;
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}
			protected Void doInBackground(Void... params) {

				// For example, with idd 42 the request goes to the base url resource followed by
				// Gorups/crewlist/42.
				String url = getResources().getString(R.string.url) + "Gorups/crewlist" + "/" + idd;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					response = httpclient.execute(httppost);
				}

				catch (ClientProtocolException e)

				{
					e.printStackTrace();
				}

				catch (IOException e)

				{
					e.printStackTrace();
				}
				try {
					// response stays null when execute threw, so s stays null and the parse in
					// onPostExecute fails into its catch.
					if (response != null) {
						s = EntityUtils.toString(response.getEntity());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (s != null) {
					Log.i("fhgfhj", s);
				}

					
					return null;
				

			}

			protected void onPostExecute(Void result) {
				dialog.cancel();
				try {
					JSONObject obj = new JSONObject(s);
					String errr = obj.getString("error");
					// An error value of "0" means the list is usable; any other value hides the
					// grid.
					if (errr.equals("0")) {
						JSONArray arr = obj.getJSONArray("list");

						// Each element wraps its fields in a Gorup object; a missing key throws
						// and lands in the catch, even after earlier crews were already appended.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject ob=arr.getJSONObject(i).getJSONObject("Gorup");
							frname=ob.getString("name");
							user_id=ob.getString("user_id");
							group_id=ob.getString("id");
							frimg=ob.getString("image");
							crewname.add(frname);
							ownerid.add(user_id);
							crewid.add(group_id);
							crewimage.add(frimg);
						}
						MyCustomAdapter adapter = new MyCustomAdapter(
								ShowCrew.this, R.layout.all_crew_item,
								crewname, ownerid, crewid, crewimage);
						list1.setVisibility(View.VISIBLE);
						list1.setAdapter(adapter);
						// A success reply with an empty list still shows the empty grid, but tells
						// the user there are no crews.
						if (crewname.size()==0) {
							alert("No Crew");
						}
					}else{
						alert("No Crew");
						list1.setVisibility(View.GONE);

					}

				} catch (Exception e) {
					// A null reply, malformed JSON and a missing key all end here with the same
					// message.
					e.printStackTrace();
					alert("Connection failed, please try again");
				}
			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask.execute((Void[]) null);
		}
	}
	public void alert(String msg) {
		final AlertDialog alertDialog = new AlertDialog.Builder(ShowCrew.this).create();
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
	 * Same dialog as alert, but OK calls crews() again; delete() relies on this to refresh the
	 * grid after it clears the lists.
	 */
	public void alertAndReload(String msg) {
		final AlertDialog alertDialog = new AlertDialog.Builder(ShowCrew.this).create();
		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(msg);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				crews();

			}
		});
		alertDialog.show();
	}
	/**
	 * Draws one tile per crew from the lists it shares with the activity rather than copies, so
	 * clear() here also clears crewname and the others.
	 */
	class MyCustomAdapter extends BaseAdapter {

		protected String s;
		int pos;
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> user_id = new ArrayList<String>();
		ArrayList<String> gpdid = new ArrayList<String>();
		ArrayList<String> image = new ArrayList<String>();

		Context c;

		MyCustomAdapter(Context context, int textViewResourceId, ArrayList<String> crewname, ArrayList<String> ownerid, ArrayList<String> crewid, ArrayList<String> crewimage) {
			this.c = context;
			this.name = crewname;
			this.user_id = ownerid;
			this.gpdid = crewid;
			this.image = crewimage;
		}
		
		/**
		 * A fresh row is inflated on every call, ignoring convertView, so each row's listeners are
		 * always bound to its own position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.all_crew_item, parent, false);
			TextView tv1 = (TextView) row.findViewById(R.id.textView1);
			tv1.setText(name.get(position));
			final ImageView img = (ImageView) row.findViewById(R.id.imageView1);
			// Tile image height is a third of the screen width; for example, a screen 1080 px wide
			// gives 360 px tall images.
			img.getLayoutParams().height=getWindowManager().getDefaultDisplay().getWidth()/3;
			il.DisplayImage(image.get(position),img);
			// pos ends up holding whichever row was drawn last, which is why the delete handler
			// sets it again before calling delete().
			pos=position;
			// The tag holds the position, so the click handler reads the same index back from the
			// view.
			img.setTag(position);


			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The static fields and the intent extras carry the same crew; the uid extra
					// is the crew owner's id, not the current user's.
					groupid=gpdid.get(position);
					groupname=name.get(position);
					Intent in=new Intent(ShowCrew.this,GroupChat.class);
					in.putExtra("gid",gpdid.get((Integer)img.getTag()));
					in.putExtra("gname",name.get((Integer)img.getTag()));
					in.putExtra("uid",user_id.get((Integer)img.getTag()));
					startActivity(in);
				}
			});
			final ImageView del = (ImageView) row.findViewById(R.id.imageView2);
			// only the crew's owner may delete it
			if (user_id.get(position).equals(idd)) {
			}	else {
				del.setVisibility(View.GONE);
				// the word laid over the button goes with it
				((View) del.getParent()).setVisibility(View.GONE);
			}
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// delete() works on the crew at pos
					pos = position;
					delete();
				}
			});
			


			return row;
		}

		@Override
		public int getCount() {
			// All four lists have the same length, so gpdid's size is the tile count.
			return gpdid.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Posts the delete for gpdid.get(pos), then clears all four shared lists and shows the
		 * reply's msg; OK on that dialog reloads from scratch.
		 */
		protected void delete() {
			{
				AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
					String s = null;
					ProgressDialog dialog = new ProgressDialog(ShowCrew.this);
					HttpResponse response = null;


					protected void onPreExecute() {
						dialog.setMessage("Validating... ");
						dialog.setIndeterminate(true);
						dialog.show();
					}

					protected Void doInBackground(Void... params) {

						// pos is read on the background thread, so the click handler must set it
						// before execute.
						String url = getResources().getString(R.string.url) + "Gorups/crewdelete" + "/" + gpdid.get(pos);
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(url);
						try {
							response = httpclient.execute(httppost);
						}

						catch (ClientProtocolException e)

						{
							e.printStackTrace();
						}

						catch (IOException e)

						{
							e.printStackTrace();
						}
						try {
							if (response != null) {
								s = EntityUtils.toString(response.getEntity());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (s != null) {
							Log.i("fhgfhj", s);
						}


						return null;


					}

					protected void onPostExecute(Void result) {
						dialog.cancel();
						try {
							JSONObject obj = new JSONObject(s);
							// The error value isn't compared, but a missing key throws and shows
							// the connection message; msg is shown whatever error holds.
							obj.getString("error");
								String msg = obj.getString("msg");
								// Clearing before the reload matters because crews() appends to
								// these same lists and would otherwise list every remaining crew
								// twice.
								name.clear();


								image.clear();
								gpdid.clear();
								user_id.clear();
							alertAndReload(msg);


						} catch (Exception e) {
							e.printStackTrace();
							alert("Connection failed, please try again");
						}
					}
				};
				if (DetectNetwork.hasConnection(getApplicationContext())) {
					updateTask.execute((Void[]) null);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return m.gestureDetector.onTouchEvent(ev);
	}
	@Override
	public void onStart() {
		super.onStart();
		new HoriMenu(this,8);
	}
}
