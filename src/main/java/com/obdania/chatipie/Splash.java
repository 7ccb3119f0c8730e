/*
 * Shows the splash layout for up to _splashTime milliseconds, then finishes and opens
 * RegistrationType; a touch ends the wait early.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

public class Splash extends Activity {
	private Thread splashTread;
	protected int _splashTime = 4000; 

	LogOutReciever log=new LogOutReciever();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		final Splash sPlashScreen = this;
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						// Waits on the thread object itself, the same monitor that onTouchEvent
						// notifies, so a touch wakes it before 4000 ms.
						wait(_splashTime);
					}

				} catch (InterruptedException e) {
				} finally {
					// Runs after a timeout, a notify or an interrupt alike, so the next screen
					// always opens.
					finish();
					Intent i = new Intent();
					i.setClass(sPlashScreen, RegistrationType.class);
					startActivity(i);
				}
			}
		};
		splashTread.start();
		
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, intentFilter);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (splashTread) {
				splashTread.notifyAll();
			}
		}
		return true;
	}


}
