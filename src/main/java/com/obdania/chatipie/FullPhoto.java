/*
 * Shows one picture large from the img extra, with the name extra under it, over the background
 * stored in the Session; Back finishes the screen. The logout receiver is registered in onCreate
 * and removed in onDestroy, which keeps the pair balanced and lets a logout close this screen too.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One gallery picture shown large with its name; Back returns.
 */
public class FullPhoto extends Activity {

	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	LogOutReciever log = new LogOutReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullphoto);
		// An index outside the four backgrounds or a missing setting is caught here, and the
		// layout keeps its default background.
		try {
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[new Session(this).getBG().get(Session.KEY_POS)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new ImageLoader(this).DisplayImage(getIntent().getStringExtra("img"),
				(ImageView) findViewById(R.id.imageView1));
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
