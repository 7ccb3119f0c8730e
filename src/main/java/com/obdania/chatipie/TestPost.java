/*
 * Shows the user's Facebook friends, lets the user filter them by name prefix, sends an invitation
 * for a tapped friend to the app's server, and can then post to the user's own feed. onCreate
 * restores the Facebook session. When that session is valid, users() loads friend ids and names on
 * a background thread into the id and name arrays, which both adapters and the search filter read.
 * Typing copies the matches into fid and fname and swaps the full list for the filtered one. A tap
 * sets pos and bool, which the sendInvitation task reads; its JSON reply chooses between a plain
 * alert and one that then posts to the feed.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPost extends Activity {

	// Facebook application ID
	private static final String APP_ID ="YOUR_FACEBOOK_APP_ID";

	/**
	 * Built from the R.string.fbid app id and filled from SessionStore; its blocking request()
	 * calls are made only inside the users() background task.
	 */
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Progress dialog for the wall post: postToFacebook shows it and WallPostListener cancels it.
	 */
	private ProgressDialog mProgress;
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it from
	 * the Facebook callback thread run on the main thread.
	 */
	private Handler mRunOnUi = new Handler();
	ListView lv;
	ListView searchlistview;
	JSONArray jArray;
	ArrayList<String> name1 = new ArrayList<String>();
	public EditText search;
	ArrayList<String> id1 = new ArrayList<String>();
	String about;
	ArrayList<String> pic = new ArrayList<String>();
	/**
	 * Replaced by a new adapter on every keystroke in beforeTextChanged.
	 */
	protected listAdapter1 listadapter1;
	Session sess;
	String idd, faceid;
	/**
	 * Parallel arrays from users(): id[i] and name[i] describe the same friend, in the order the
	 * friends reply lists them.
	 */
	String[] id, name;
	/**
	 * Filtered copies sized to the full list; only the first searchlistsize slots are filled, and
	 * the rest stay null.
	 */
	protected String[] fid, fname;

	protected JSONObject me;
	/**
	 * Raw body of the last invitation reply, written by the background task and parsed in
	 * onPostExecute.
	 */
	protected String ss;
	protected JSONObject jsonObj;
	protected String s;
	private ImageLoader il;
	/**
	 * searchlistsize is the filtered count that listAdapter1.getCount reports.
	 */
	protected int size, searchlistsize;
	boolean bool;
	protected int pos;

	protected listAdapter listAdapter;

	LogOutReciever log = new LogOutReciever();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebookfriend);

		// The banner ad is built in code and added to the addlayout container; requests from the
		// emulator are marked as test requests.
		AdView adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adid));
		adView.setAdSize(AdSize.BANNER);

		// Locate the ad container in the layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
		layout.addView(adView);

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()

		// Add a test device to show Test Ads
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		// Load ads into Banner Ads
		adView.loadAd(adRequest);

		il = new ImageLoader(this);

		sess = new Session(this);

		// The id read here becomes request_from in every invitation POST.
		HashMap<String, String> uee = sess.getUserDetails();
		idd = uee.get("id");
		about = uee.get("aboutme");
		HashMap<String, String> fb_id = sess.fbID();
		faceid = fb_id.get("facebookid");
		Log.i("bbbb", idd + " " + faceid);
		mProgress = new ProgressDialog(TestPost.this);

		// Create the Facebook Object using the app id.
		mFacebook = new Facebook(getResources().getString(R.string.fbid));

		// restore session if one exists
		SessionStore.restore(mFacebook, TestPost.this);
		// view() must run before the listeners below are attached, because it assigns
		// searchlistview and search; without it both would be null.
		view();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// Without a valid restored session users() never starts, so id and name stay null.
		if (mFacebook.isSessionValid()) {
			users();
			Log.i("vvvv", "msg");
		}
		lv = (ListView) findViewById(R.id.friendlist);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos1,
					long arg3) {
				// pos and bool tell sendInvitation which array to read: bool true means id[pos]
				// from the full list, false means fid[pos] from the filtered list.
				pos = pos1;
				bool=true;
				sendInvitation(id[pos1],"facebook");
			}
		});
		searchlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TestPost.this);
						builder.setMessage("Send Invitation")
								.setCancelable(false)
								.setNegativeButton("no",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setPositiveButton("yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Filtered indexes count only matches, so they are
												// read from fid, not id.
												pos = arg2;
												bool=false;
												sendInvitation(fid[arg2],"facebook");
												Log.i("fid", fid[arg2]);
												dialog.cancel();
											}
										});
						builder.show();

					}
				});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Collect the friends whose names start with the search text
				int l = 0;
				// Precondition: users() must already have filled id and name. Example: names Anna,
				// Bob, alex with text "a" give fid = {id[0], id[2]}, fname = {Anna, alex} and
				// searchlistsize 2. Empty text matches every name, because every string starts
				// with the empty string.
				size = id.length;
				fid = new String[size];
				fname = new String[size];

				for (int i = 0; i < size; i++) {
					// Both sides are lowercased, so matching ignores case.
					if (name[i].toLowerCase().startsWith(
							search.getText().toString().toLowerCase())) {
						fid[l] = id[i];
						fname[l] = name[i];
						l++;

					}

				}
				searchlistsize = l;
				listadapter1.notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The adapter reads searchlistsize, fid and fname each time it draws; onTextChanged
				// notifies it once it has filled them.
				listadapter1 = new listAdapter1(TestPost.this);
				searchlistview.setAdapter(listadapter1);
				listadapter1.notifyDataSetChanged();

				// From here the full list stays hidden until users() finishes again; clearing the
				// text leaves the filtered list showing every name.
				lv.setVisibility(View.GONE);
				searchlistview.setVisibility(View.VISIBLE);

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// Registered for the activity's whole life and paired with unregisterReceiver in
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}

	private void view() {
		searchlistview = (ListView) findViewById(R.id.searchfriendlist);

		search = (EditText) findViewById(R.id.search);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Posts a fixed message to the user's own feed without blocking: the runner sends the request
	 * on its own thread and WallPostListener reports back. It is reached only from the OK button
	 * in alertAndPost.
	 */
	private void postToFacebook() {
		mProgress.setMessage("Posting ...");
		mProgress.show();
		AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
		Bundle params = new Bundle();
		params.putString("message", "khkjhkhjkhjhkhkhk");

		mAsyncFbRunner.request("me/feed", params, "POST", new WallPostListener());
	}

	private final class WallPostListener extends BaseRequestListener {
		public void onComplete(final String response) {
			// onComplete is called off the main thread, so cancelling the dialog and showing the
			// Toast go through the main-thread Handler.
			mRunOnUi.post(new Runnable() {
				@Override
				public void run() {
					mProgress.cancel();
					Toast.makeText(TestPost.this, "Posted to Facebook",

					Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void onIOException(IOException e) {
		}

		public void onFileNotFoundException(FileNotFoundException e) {
		}

		public void onMalformedURLException(MalformedURLException e) {
		}

		public void onFacebookError(FacebookError e) {
		}
	}

	/**
	 * Full-list adapter. Its row count follows jArray, and each row reads id and name at the same
	 * position, so those arrays must come from that same jArray.
	 */
	public class listAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater layoutInflater;

		public listAdapter(TestPost usersList, String[] sizes) {

			context = usersList;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return jArray.length();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row and starts a picture load for it.
			View btnlayout = layoutInflater.inflate(R.layout.friend, null);

			ImageView cover = (ImageView) btnlayout.findViewById(R.id.image);

			Log.d("TAG", "Loading Picture");
			String imageURL = "http://graph.facebook.com/" + id[position]
					+ "/picture";
			il.DisplayImageC(imageURL, cover);

			TextView titre = (TextView) btnlayout
					.findViewById(R.id.friendname);
			titre.setText(name[position]);
			return btnlayout;

		}

	}

	/**
	 * Filtered-list adapter; it reads fid and fname, whose first searchlistsize slots
	 * onTextChanged fills.
	 */
	public class listAdapter1 extends BaseAdapter {
		private Context context;

		private LayoutInflater layoutInflater;

		public listAdapter1(TestPost usersList) {

			context = usersList;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return searchlistsize;
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View btnlayout = layoutInflater.inflate(R.layout.friend, null);

			ImageView cover = (ImageView) btnlayout.findViewById(R.id.image);

			Log.d("TAG", "Loading Picture");
			// Same picture URL as the full list, with a trailing question mark.
			String imageURL = "http://graph.facebook.com/" + fid[position]
					+ "/picture?";
			try {
				// The picture is loaded off the UI thread, as in the full list; the row shows the
				// name at once.
				il.DisplayImageC(imageURL, cover);

			} catch (Exception e) {
				Log.d("TAG", "Loading Picture FAILED");
				e.printStackTrace();
			}

			TextView titre = (TextView) btnlayout
					.findViewById(R.id.friendname);
			titre.setText(fname[position]);
			return btnlayout;

		}

	}

	/**
	 * Loads the friend list in the background and shows it when done. The progress dialog cannot
	 * be cancelled, so the user waits for the result.
	 */
	public void users() {
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(TestPost.this);
			private int size;

			protected void onPreExecute() {
				dialog.setTitle("Getting Information from facebook");
				dialog.setCancelable(false);
				dialog.setIndeterminate(true);
				dialog.show();

			};

			@Override
			protected Void doInBackground(Void... arg0) {

				try {

					// request() blocks, which is why these calls sit in doInBackground; "me" is
					// fetched once for s and again for me.
					s = mFacebook.request("me");
					try {
						me = new JSONObject(mFacebook.request("me"));

						try {
							jsonObj = Util.parseJson(mFacebook
									.request("me/friends"));

						} catch (FacebookError e) {
							e.printStackTrace();
						}
						// The friends reply keeps its entries under "data", and each entry
						// supplies one id and one name.
						jArray = jsonObj.getJSONArray("data");
						Log.i("data", String.valueOf(jsonObj));
						Log.i("data", String.valueOf(jArray));
						size = jArray.length();
						id = new String[size];
						name = new String[size];

						// With an empty data array the loop never runs, so listAdapter is not
						// created here and keeps its earlier value.
						for (int i = 0; i < size; i++) {

							Log.v("THIS IS DATA", i + " : " + jArray.getJSONObject(i).getString("id"));
							id[i] = jArray.getJSONObject(i).getString("id");
							name[i] = jArray.getJSONObject(i).getString("name");
							listAdapter = new listAdapter(TestPost.this, name);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;

			}
		
		

			protected void onPostExecute(Void result) {
				// Runs on the main thread after doInBackground, so the adapter is attached only
				// after id and name are filled.
				lv.setAdapter(listAdapter);
				searchlistview.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				dialog.dismiss();
			};

		}.execute((Void[]) null);
	}
	
	/**
	 * POSTs an invitation for the chosen friend to the app's server and reports the reply in a
	 * dialog.
	 */
	private void sendInvitation(final String value, String string) {
	
		AsyncTask<Void, Void, Void> updateTask1 = new AsyncTask<Void, Void, Void>() {
			private HttpResponse response;
			ProgressDialog dialog = new ProgressDialog(TestPost.this);

			protected void onPreExecute() {
				dialog.setTitle("Invitation sending...");
				dialog.setCancelable(false);
				dialog.setIndeterminate(true);
				dialog.show();

			};

			@Override
			protected Void doInBackground(Void... params) {

				// The endpoint is the R.string.url base plus the Invitefriends/invitefriend path.
				String url = getResources().getString(R.string.url)
						+ "Invitefriends/invitefriend";
				// A failed request leaves no earlier reply behind.
				ss = null;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				// bool and pos were set by the click just before this call. They pick id[pos] or
				// fid[pos] as facebookid, which is the same id passed in as value.
				if (bool) {
					try {
						// Add your data
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								13);

						nameValuePairs.add(new BasicNameValuePair(
								"data[Invitefriend][request_from]", idd));
						nameValuePairs.add(new BasicNameValuePair(
								"data[Invitefriend][facebookid]", id[pos]));
						// The form carries three fields: request_from, facebookid, and email,
						// which is always "0".
						nameValuePairs.add(new BasicNameValuePair(
								"data[Invitefriend][email]", "0"));

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);

						// The reply body is kept in ss for onPostExecute to parse; if the request
						// throws, ss stays null.
						ss = EntityUtils.toString(response.getEntity());
						Log.i("fhgfhj", ss);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Add your data

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								13);

						nameValuePairs.add(new BasicNameValuePair(
								"data[Invitefriend][request_from]", idd));
						nameValuePairs.add(new BasicNameValuePair(
								"data[Invitefriend][facebookid]", fid[pos]));
						nameValuePairs.add(new BasicNameValuePair(
								"data[Invitefriend][email]", "0"));

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);

						ss = EntityUtils.toString(response.getEntity());
						Log.i("fhgfhj", ss);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				try {
					// The reply must be JSON with "error" and "msg"; a missing key, a bad body or
					// no reply is caught and shown as a failed connection.
					JSONObject json1 = new JSONObject(ss);
					String str_error_res = json1.getString("error");
					String str_msg_res = json1.getString("msg");
					// "1" means failure and shows the plain alert; any other value shows alertAndPost,
					// whose OK button also posts to the feed.
					if (str_error_res.equals("1")) {
						alert(str_msg_res);

					} else {
						alertAndPost(str_msg_res, value);

					}

				} catch (Exception e) {

					e.printStackTrace();
					alert("Connection failed, please try again");
				}

			}

		};if (DetectNetwork.hasConnection(getApplicationContext())) { // Check network connection
			// The task runs only when DetectNetwork.hasConnection returns true; with no connection
			// no dialog or alert appears.
			updateTask1.execute((Void[]) null);
		}
	}
	/**
	 * Plain message box titled ChatiPie; OK only closes it.
	 */
	public void alert(String str) {
		final AlertDialog alertDialog = new AlertDialog.Builder(TestPost.this)
				.create();
		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(str);
		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}

		});
		alertDialog.show();

	}
	/**
	 * Same box as alert, but OK also calls postToFacebook after closing it.
	 */
	public void alertAndPost(String str,String value) {
		final AlertDialog alertDialog = new AlertDialog.Builder(TestPost.this)
				.create();
		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(str);
		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				postToFacebook();
			}

		});
		alertDialog.show();

	}

}
