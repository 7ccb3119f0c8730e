/*
 * Lists the four backgrounds as 150-pixel rows; tapping one saves its position through Session.bg
 * and finishes. Every screen reads that position back with getBG and indexes its own icons array,
 * so the order bg, bg1, bg2, bg3 must match in all of them. The logout receiver closes this screen
 * like the others.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * The background chooser: a tap on one of the four backgrounds stores its position, which every
 * screen paints from, and closes.
 */
public class ListView4Activity extends Activity {

	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	LogOutReciever log = new LogOutReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview4);
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new BaseAdapter() {
			public int getCount() {
				return icons.length;
			}

			public Object getItem(int position) {
				return icons[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is a new ImageView that shows the background as its own background;
				// convertView is not reused.
				ImageView row = new ImageView(ListView4Activity.this);
				row.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 150));
				row.setBackgroundResource(icons[position]);
				return row;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is 0 to 3 here, the same index the other screens use into their icons
				// arrays.
				new Session(ListView4Activity.this).bg(position);
				finish();
			}
		});
		registerReceiver(log, new IntentFilter("com.package.ACTION_LOGOUT"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}
}
