/*
 * Shows another user's wall from the intent extras uid, upic, uname and uemail, over the
 * background chosen in the Session, and loads the picture through ImageLoader. Both buttons share
 * one listener that opens a photo screen, passing uid under both uid and fid along with the
 * picture URL. A LogOutReciever is registered in onCreate and removed in onDestroy, so a logout
 * broadcast closes this screen.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A friend's wall: picture, name and email, with the ways to the friend's photos and crews.
 */
public class FriendWall extends Activity {

	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	String uid, upic;
	LogOutReciever log = new LogOutReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendwall);
		Intent in = getIntent();
		uid = in.getStringExtra("uid");
		upic = in.getStringExtra("upic");
		// Any failure reading or applying the stored position, such as an index outside 0 to 3, is
		// caught and leaves the layout's own background.
		try {
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[new Session(this).getBG().get(Session.KEY_POS)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new ImageLoader(this).DisplayImage(upic, (ImageView) findViewById(R.id.imageView1));
		((TextView) findViewById(R.id.textView1)).setText(in.getStringExtra("uname"));
		((TextView) findViewById(R.id.textView2)).setText(in.getStringExtra("uemail"));

		// Photos opens the friend's photo gallery, Crews the friend's crews.
		View.OnClickListener open = new View.OnClickListener() {
			public void onClick(View v) {
				// button1 opens ShowPhoto; any other view, here button2, opens ShowFriendPhoto.
				Intent i = new Intent(FriendWall.this,
						v.getId() == R.id.button1 ? ShowPhoto.class : ShowFriendPhoto.class);
				i.putExtra("uid", uid);
				i.putExtra("fid", uid);
				i.putExtra("fimg", upic);
				startActivity(i);
			}
		};
		findViewById(R.id.button1).setOnClickListener(open);
		findViewById(R.id.button2).setOnClickListener(open);

		registerReceiver(log, new IntentFilter("com.package.ACTION_LOGOUT"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}
}
