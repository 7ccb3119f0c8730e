/*
 * Shows one crew's chat from the gid and gname extras. chat() runs an AsyncTask that, when given
 * text, first posts it to Gorups/sendchat and then fetches Gorups/chatlist/<gid>. On the UI thread
 * it parses the reply into the parallel sender and message lists that ChatAdapter shows. The user
 * id and text size are read from the Session at creation, and onCreate calls chat(null) so the
 * screen opens with the current messages.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A crew's chat: its messages, each with the sender's name, in the text size chosen in Settings,
 * and a field to send one.
 */
public class GroupChat extends Activity {

	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	Session sess;
	String gid, idd, size;
	protected String s;
	ListView lv;
	EditText msg;
	/**
	 * sender and message are parallel lists: entry i of each is one chat line. ChatAdapter takes
	 * its count from message.
	 */
	ArrayList<String> sender = new ArrayList<String>();
	ArrayList<String> message = new ArrayList<String>();
	LogOutReciever log = new LogOutReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupchat);
		sess = new Session(this);
		idd = sess.getUserDetails().get(Session.KEY_ID);
		// size is a text size in sp held as a string; when it is null, rows keep the layout's
		// size.
		size = sess.sizeText().get(Session.KEY_TEXT);
		gid = getIntent().getStringExtra("gid");
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("gname"));
		try {
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[sess.getBG().get(Session.KEY_POS)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		lv = (ListView) findViewById(R.id.listView1);
		msg = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input sends nothing, but whitespace-only text still goes out.
				if (!msg.getText().toString().equals(""))
					chat(msg.getText().toString());
			}
		});
		chat(null);
		registerReceiver(log, new IntentFilter("com.package.ACTION_LOGOUT"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}

	/**
	 * Sends text to the crew first where it is given, then loads the crew's messages.
	 */
	void chat(final String text) {
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(GroupChat.this);

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url) + "Gorups/";
				HttpClient httpclient = new DefaultHttpClient();
				try {
					// Posting before fetching, on the same client, makes the new message appear in
					// the list fetched right after.
					if (text != null) {
						HttpPost httppost = new HttpPost(url + "sendchat");
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
						nameValuePairs.add(new BasicNameValuePair("data[Chat][group_id]", gid));
						nameValuePairs.add(new BasicNameValuePair("data[Chat][user_id]", idd));
						nameValuePairs.add(new BasicNameValuePair("data[Chat][message]", text));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						// The send reply is only logged; whether the server took the message shows
						// only in the list that follows.
						Log.i("fhgfhj", EntityUtils.toString(httpclient.execute(httppost).getEntity()));
					}
					s = EntityUtils.toString(httpclient.execute(
							new HttpPost(url + "chatlist/" + gid)).getEntity());
					Log.i("fhgfhj", s);
				} catch (IOException e) {
					e.printStackTrace();
					// No earlier list is shown as if the message went out, and the message stays typed.
					s = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				// The lists are emptied before parsing, so a failed load shows an empty list, or
				// only the entries parsed before the failure.
				sender.clear();
				message.clear();
				try {
					// A reply such as {"list":[{"User":{"name":"A"},"Chat":{"message":"hi"}}]}
					// yields sender [A] and message [hi]. A null s from a failed request throws
					// here and ends in the toast.
					JSONArray arr = new JSONObject(s).getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						sender.add(arr.getJSONObject(i).getJSONObject("User").getString("name"));
						message.add(arr.getJSONObject(i).getJSONObject("Chat").getString("message"));
					}
					// The field is cleared only after a successful load, so a failed send keeps
					// the typed text for a retry.
					if (text != null)
						msg.setText("");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GroupChat.this, "Connection failed, please try again", Toast.LENGTH_SHORT).show();
				}
				// A new adapter each time makes the list redraw from the refilled lists.
				lv.setAdapter(new ChatAdapter());
			}
		};
		// Without a connection nothing runs: no request, no dialog and no message.
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);
	}

	class ChatAdapter extends BaseAdapter {

		public int getCount() {
			return message.size();
		}

		public Object getItem(int position) {
			return message.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row is inflated anew without reusing convertView, and the stored size is parsed and
		 * applied to both the name and the text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.chat_item, parent, false);
			TextView name = (TextView) row.findViewById(R.id.textView1);
			TextView text = (TextView) row.findViewById(R.id.textView2);
			name.setText(sender.get(position));
			text.setText(message.get(position));
			if (size != null) {
				name.setTextSize(Float.parseFloat(size));
				text.setTextSize(Float.parseFloat(size));
			}
			return row;
		}
	}
}
