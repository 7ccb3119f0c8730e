/*
 * Shows a given user's crews as a scrolling gallery of square images, each of which opens
 * FullPhoto when tapped. The user id and an image value arrive as the fid and fimg extras. Once
 * the root layout has its height, detail() posts to the crew-list endpoint for fid and rebuilds
 * the parallel sid, sname, suser and simage lists from the reply. An ImageAdapter sized from half
 * the layout height feeds galleryFlow. When FullPhoto returns RESULT_OK for request 111, the
 * selected position is saved in cp, and detail() reloads and then restores that selection.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class ShowFriendPhoto extends Activity {

	private static int[] icons = {
		R.drawable.bg,
		R.drawable.bg1,
		R.drawable.bg2,
		R.drawable.bg3,
	};
	private Menu m;
	private Session sess;
	private String idd;
	private String id;
	private String name;
	private String image;
	private String user_id;
	String fid;
	String fimg;
	RelativeLayout ll;
	private Gallery gallery;
	private GalleryFlow galleryFlow;
	private String[] islike;
	protected String s;
	JSONArray[] df;
	int type = 1;
	int photosize = 0;
	int videosize = 0;
	/**
	 * cp is the gallery position restored after each load; it starts at 0 and changes only when
	 * FullPhoto returns RESULT_OK.
	 */
	int cp = 0;
	/**
	 * sid, sname, suser and simage are parallel: index i in each describes the gallery item at
	 * position i, which the click handler relies on.
	 */
	ArrayList<String> sid = new ArrayList<String>();
	private ImageLoader il;
	ArrayList<String> sname = new ArrayList<String>();
	ArrayList<String> simage = new ArrayList<String>();
	ArrayList<String> suser = new ArrayList<String>();
	LogOutReciever log=new LogOutReciever();
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		il=new ImageLoader(this);
		setContentView(R.layout.photoshow);

		AdView adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adid));
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// All emulators
				.build();
		adView.loadAd(adRequest);
		sess=new Session(ShowFriendPhoto.this);
		idd = sess.getUserDetails().get("id");
		try {
			Intent in=getIntent();
			fid=in.getStringExtra("fid");
			fimg=in.getStringExtra("fimg");
			Log.i("gggg", fid);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		ll = (RelativeLayout) findViewById(R.id.ll1);
		ViewTreeObserver observer = ll.getViewTreeObserver();
		// load once the layout is measured, since the gallery size depends on its height
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				// An empty fimg means there is nothing to show, so the alert, whose OK finishes
				// the activity, replaces the load.
				if(fimg.equals("")){
					alert("No Image Found!");
				}
				else
					detail();
				
				// Removing the listener makes the load run once, on the first layout pass, rather
				// than on every relayout.
				ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes all four lists, which stay in step with the gallery because
				// the adapter is built from simage.
				Intent i = new Intent(getApplicationContext(), FullPhoto.class);
				i.putExtra("id", sid.get(position));
				i.putExtra("name", sname.get(position));
				i.putExtra("user", suser.get(position));
				i.putExtra("img", simage.get(position));
				// Request code 111 is matched in onActivityResult to trigger the reload.
				startActivityForResult(i, 111);

			}

		});
		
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
	 * OK also finishes the activity, so every message shown through here ends this screen.
	 */
	public void alert(String msg) {
		final AlertDialog alertDialog = new AlertDialog.Builder(ShowFriendPhoto.this).create();
		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(msg);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				finish();
			}
		});
		alertDialog.show();
	}

	

	/**
	 * Turns each simage entry into a square ImageView. It holds the activity's own simage list, so
	 * clearing that list on a reload also empties the old adapter before the new one is set.
	 */
	public class ImageAdapter extends BaseAdapter {
		/** The parent context */
		private Context mContext;
		private ImageView[] mImages;

		int mGalleryItemBackground;

		int layoutwidth;
		
		ArrayList<String> simage = new ArrayList<String>();

		/**
		 * Simple Constructor saving the 'parent' context.
		 * 
		 * @param c
		 */
		public ImageAdapter(Context c, ArrayList<String> image,int width) {
			this.mContext = c;
			this.simage = image;
    		mImages = new ImageView[simage.size()];
    		this.layoutwidth=width;
		}

		public int getCount() {
			return this.simage.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(this.mContext);
			i.setTag(position);
			// Width and height are both the value passed in; for example, a layout 800 px tall
			// gives items 400 by 400 px.
			i.setLayoutParams(new Gallery.LayoutParams(layoutwidth, layoutwidth));
			Log.i("ffff", this.simage.get(position));
			il.DisplayImage(this.simage.get(position),i);

			return i;
		}
		private Resources getResources() {
			return null;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return from FullPhoto reloads; backing out keeps the current gallery
		// and selection.
		if (resultCode == RESULT_OK) {
			if (requestCode == 111) {
				cp = galleryFlow.getSelectedItemPosition();
				detail();
				
			}

		}
	}
	/**
	 * Reloads the gallery from the server. It reads ll's height, so it must run only after layout,
	 * and it resets photosize and videosize to 0 on every call.
	 */
	public void detail() {

		{
			AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
				ProgressDialog dialog = new ProgressDialog(
						ShowFriendPhoto.this);
				private HttpResponse response;
				String url;
				private ImageAdapter adapter1;
				private String[] pvideo;
				private String[] comm;
				private int height;
				
				
				protected void onPreExecute() {
					photosize = 0;
					videosize = 0;
					// Half the root layout's height becomes the item side; before layout this
					// height would be 0.
					height=ll.getHeight()/2;
					
						LayoutInflater inflater = LayoutInflater
								.from(getApplicationContext());
						View layout = inflater.inflate(
								R.layout.dialog, null);
						dialog.setIndeterminate(true);
						// The dialog can't be cancelled, so the user waits for the reply before
						// touching the gallery.
						dialog.setCancelable(false);
						dialog.show();
						// ProgressDialog installs its own layout when it is first shown, so the
						// custom layout is applied after show() to replace it.
						dialog.setContentView(layout);
				}

				protected Void doInBackground(Void... params) {
					url = getResources().getString(R.string.url)
							+ "Gorups/crewlist" + "/" + fid;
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

					// A failed request leaves no earlier reply behind.
					s = null;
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
				
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(s);
						// reloads replace the previous list
						sid.clear();
						sname.clear();
						suser.clear();
						simage.clear();
						String errr = obj.getString("error");
						// Error "0" means success; otherwise msg is shown, and the gallery below
						// is still rebuilt from the now empty lists.
						if (errr.equals("0")) {
							JSONArray arr = obj.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject ob = arr.getJSONObject(i)
										.getJSONObject("Gorup");
								id = ob.getString("id");
								
									name = ob.getString("name");
									image = ob.getString("image");
									user_id = ob.getString("user_id");

									sid.add(id);
									sname.add(name);
									suser.add(user_id);
									simage.add(image);
									Log.i("info", sid+" "+sname+" "+suser+" "+simage);
							}

						} else {
							String msg = obj.getString("msg");
							alert(msg);

						}
						// The adapter is rebuilt on every load, even after an error, so the
						// gallery always matches the freshly cleared lists.
						adapter1 = new ImageAdapter(ShowFriendPhoto.this,simage,height);
						galleryFlow.setAdapter(adapter1);
						Log.i("dddddddd", "jfffffffffffffffffffffffffffff");
						// Restores the item the user had open before the reload; on the first load
						// cp is 0.
						galleryFlow.setSelection(cp);
					} catch (Exception e) {
						// A null reply, bad JSON or a missing key all end here, and through alert
						// they close the screen.
						e.printStackTrace();
						alert("Connection failed, please try again");
					}
				}
			};
			// Without a connection nothing happens: no dialog, no message and no gallery.
			if (DetectNetwork.hasConnection(getApplicationContext())) {
				updateTask.execute((Void[]) null);
			}
		}
	}

}
