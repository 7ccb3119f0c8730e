/*
 * An Android screen that shows and edits the signed-in user's profile: name, about-me text,
 * profile picture, a recorded voice clip and a horizontal gallery of photos. onCreate reads the
 * user's values from Session, starts loading the gallery through detail() and wires the buttons.
 * Picture picks come back through onActivityResult: codes 0 and 1 fill ba, which waits for the
 * next profile save in adddetail, and codes 2 and 3 fill ba2, which addPhoto uploads at once and
 * then reloads the gallery. Each server call runs in an AsyncTask that starts only when
 * DetectNetwork reports a connection. All of these tasks share the field s for the reply body, and
 * a JSON "error" of "0" counts as success.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are shared between the UI callbacks and the onPostExecute methods of the AsyncTasks,
 * all of which run on the main thread.
 */
public class Profile extends Activity {

	/**
	 * Indexed by the "position" stored in the session's background entry. A missing entry or an
	 * index outside 0..3 throws in onCreate, where the catch leaves the layout's own background.
	 */
	private static int[] icons = { R.drawable.bg, R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3 };
	EditText about;
	ImageView img, camera, addimg, play;
	TextView name, tv;
	ImageLoader il;
	HorizontalListView hl;
	/**
	 * Holds the millisecond timestamp taken when the latest recording started. adddetail rebuilds
	 * the recording's file path from it as "/sdcard/" + song + ".amr".
	 */
	static String song;
	protected Object err;
	/**
	 * URL of the profile voice clip. It comes from the session at start and is replaced by the
	 * server's audio_comment after a save. play() uses the part after its last slash as the cached
	 * file name.
	 */
	private String sound;
	/**
	 * Result of the latest download. The download's onPostExecute calls play() again only when
	 * this is true.
	 */
	Boolean iss;

	/**
	 * One dialog field that the recording dialog, the playback dialog and the completion listener
	 * all reuse, so each acts on whichever dialog was created most recently.
	 */
	Dialog d;
	String pic, id;
	HashMap<String, String> map;
	Session sess;

	String strng = "yes";
	String strngcarphot = "yes";
	int checkimage = 0;

	String useremail, username;
	private String token, photoid, user_id, name12, image, pass;
	/**
	 * Raw reply body shared by every network task. A failed request sets it to null, so new
	 * JSONObject(s) throws in onPostExecute and the catch there shows the error alert.
	 */
	String s;
	/**
	 * ba holds JPEG bytes for a new profile picture until a save succeeds. ba2 holds JPEG bytes
	 * for one gallery upload.
	 */
	private byte[] ba, ba2;
	Boolean propic = false;
	// .......... ArrayList Image....................
	ArrayList<String> sid = new ArrayList<String>();
	ArrayList<String> sname = new ArrayList<String>();
	/**
	 * Image URLs, one per gallery photo, in the same order as the ids in sid. The adapter reads
	 * this same list object, so the gallery position a user taps is also the index into sid.
	 */
	ArrayList<String> simage = new ArrayList<String>();
	ArrayList<String> suser = new ArrayList<String>();

	/**
	 * One recorder is reused for every recording. reset() is called before each configuration so
	 * that setAudioSource and the later setters are accepted again.
	 */
	MediaRecorder mRecorder = new MediaRecorder();
	MediaPlayer mPlayer = new MediaPlayer();
	long time;

	boolean isRecording = false;

	int i = 1;
	ImageView record;
	/**
	 * Recording limit of 31 000 ms. With the 1 000 ms interval, the dialog's countdown changes
	 * once per second.
	 */
	private final long startTime = 31 * 1000;
	private final long interval = 1 * 1000;
	/**
	 * A new MyCountDownTimer is assigned each time the record dialog opens. The dialog's tick and
	 * cross buttons cancel it.
	 */
	private CountDownTimer countDownTimer;
	CountDownTimer countDowntimer;
	private boolean timerHasStarted = false;
	/**
	 * Progress updater built by show(). While audio plays it reposts itself on hl every second,
	 * and pausing or onDestroy removes it.
	 */
	private Runnable r;
	private GPSTracker gps;
	/**
	 * Latitude and longitude are read once in onCreate when GPS can supply them. Otherwise they
	 * stay 0.0 and are sent as "0.0" by adddetail.
	 */
	double latitude;
	double longitude;
	/**
	 * Receives every touch through dispatchTouchEvent via its gestureDetector.
	 */
	private Menu m;
	/**
	 * Registration id from the session; the shown code only logs it.
	 */
	private String st;

	/**
	 * Session values are read before the views are filled. il is created here, before any gallery
	 * reply arrives, because listAdapter.getView uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile);
		// Instantiate Add Object.
		AdView adView = new AdView(this);

		// Set the AdUnitId as String = get from resource
		adView.setAdUnitId(getString(R.string.adid));
		// Set the banner type
		adView.setAdSize(AdSize.BANNER);
		// bannesr container.
		LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
		// Add the adView object to Container.
		layout.addView(adView);
		// Initiate a general request for the Ad Load.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		// Load AdView object with loadAd & Request Object.
		adView.loadAd(adRequest);
		// end add.

		gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		}

		m = new Menu(Profile.this);

		sess = new Session(this);

		map = sess.getUserDetails();
		username = map.get("name");
		token = map.get("device_token");
		useremail = map.get("email");
		pic = map.get("image");
		sound = map.get("sound");
		id = map.get("id");
		aboutme = map.get("aboutme");
		pass = map.get("password");
		Log.i("id", id);
		// ................... background .........................

		try {

			// A missing position or an out-of-range index throws inside this try, so the activity
			// still opens with the default background.
			int st = sess.getBG().get("position");
			Log.i("jkkk", "" + st);
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
			rel.setBackgroundResource(icons[st]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// ended .........................................

		((ImageView) findViewById(R.id.imageView6))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saves the name, the about-me text, and any pending picture and finished
						// recording currently held.
						adddetail();

					}
				});
		try {
			// Any failure here is only logged and does not stop onCreate.
			HashMap<String, String> regId = sess.regID();
			st = regId.get("regid");
			Log.i("id", st);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("iffd", "here");
		}

		// detail() is called before hl is looked up below. This works because its onPostExecute,
		// which uses hl, runs on the main thread only after onCreate returns.
		detail();

		img = (ImageView) findViewById(R.id.propic);
		camera = (ImageView) findViewById(R.id.imageView2);
		addimg = (ImageView) findViewById(R.id.imageView5);
		name = (TextView) findViewById(R.id.textView1);
		about = (EditText) findViewById(R.id.editText1);
		hl = (HorizontalListView) findViewById(R.id.gallery2);
		play = (ImageView) findViewById(R.id.imageView3);
		record = (ImageView) findViewById(R.id.imageView4);

		// Tapping a photo asks for confirmation, then deletes it by the id stored at the same
		// position in sid.
		hl.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Profile.this);
				builder.setMessage("Are you sure to delete")
						.setCancelable(false)
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.cancel();
									}
								})
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// position is final so this later callback still reads the
										// index that was tapped.
										del(sid.get(position));
										dialog.cancel();

									}
								});
				builder.show();

			}
		});

		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				play();
			}
		});

		try {

			// aboutme, username and pic come from the session map read above. Any exception while
			// filling them is only logged.
			about.setText(aboutme);
			name.setText(username);
			il = new ImageLoader(Profile.this);
			il.DisplayImage(pic, img);
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				select();
			}
		});

		addimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectPhoto();

			}
		});

		countDowntimer = new CountDownTimer(startTime, interval) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				isRecording = false;
				countDownTimer.cancel();
				timerHasStarted = false;
				d.cancel();
				recComplete = true;
			}

		};

		// Opens a countdown dialog that cannot be cancelled and starts recording from the
		// microphone at once. Tick or cross ends the recording.
		record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cleared at the start so a save made while this dialog is open does not attach
				// the previous recording.
				recComplete = false;

				d = new Dialog(Profile.this);

				d.setContentView(R.layout.mictimer);
				tv = (TextView) d.findViewById(R.id.textView1);

				d.setTitle("Record Your Voice");

				d.setCancelable(false);
				ImageView cross = (ImageView) d.findViewById(R.id.imageView2);

				cross.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// reset() ends the running recording and returns the recorder to its idle
						// state, ready to be configured again.
						mRecorder.reset();
						isRecording = false;
						countDownTimer.cancel();
						timerHasStarted = false;
						// Drops the recording, so the next adddetail sends no audio.
						recComplete = false;
						d.cancel();

					}
				});

				ImageView tick = (ImageView) d.findViewById(R.id.imageView1);

				tick.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Ends the recording the same way as the cross, but marks it complete.
						// adddetail then attaches the file named by song.
						mRecorder.reset();
						isRecording = false;
						countDownTimer.cancel();
						timerHasStarted = false;
						recComplete = true;
						d.cancel();

					}
				});
				d.show();
				countDownTimer = new MyCountDownTimer(startTime, interval);
				// Appends the start value in seconds, 31000 / 1000 = 31, to the label's existing
				// text before the first tick replaces it.
				tv.setText(tv.getText() + String.valueOf(startTime / 1000));
				countDownTimer.start();
				timerHasStarted = true;
				// Every way of closing the dialog clears isRecording, so normally the else branch
				// runs. If the flag is still set, this click only clears it and records nothing.
				mRecorder.reset();
				if (isRecording) {
					isRecording = false;

				} else {
					try {
						time = System.currentTimeMillis();
						// song keeps the same timestamp as the output file below. For example,
						// time 12345 gives "/sdcard/12345.amr", which adddetail rebuilds from
						// song.
						song = String.valueOf(time);
						mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mRecorder.setOutputFile("/sdcard/" + time + ".amr");
						mRecorder.prepare();
						mRecorder.start();

						isRecording = true;

					} catch (Exception e) {
						// On any setup failure isRecording stays false, and the dialog that is
						// already showing stays open.
						Toast.makeText(Profile.this, "Error starting recorder.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// ended.......................................

		// ........................Recver n loui................................
		IntentFilter intentFilter = new IntentFilter();
		// Listens for the logout broadcast while this screen exists. The matching
		// unregisterReceiver is in onDestroy.
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(log, intentFilter);
		// ended------------------------------------------------------------------

	}

	/**
	 * A field initializer, so the receiver exists before onCreate registers it.
	 */
	LogOutReciever log = new LogOutReciever();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ..................... logout cl finish........................
		unregisterReceiver(log);
		// ----------------- ended--------------------------------

		try {
			// Removes any pending progress update that r posted on hl, before mp, which r reads,
			// is released.
			hl.removeCallbacks(r);
			mp.release();
			// stop() is called only while a recording is running. Any exception in this block is
			// caught, and the calls after it in the block are skipped.
			if (isRecording) {
				Toast.makeText(Profile.this, "Recorder stopped.",
						Toast.LENGTH_SHORT).show();
				mRecorder.stop();
			}
			mRecorder.release();
			mPlayer.stop();
			mPlayer.release();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drives the recording dialog's label. When time runs out it stops the recording and shows
	 * "Time's up!" but leaves the dialog open and recComplete unchanged, so the user still chooses
	 * tick or cross.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {

			tv.setText("Time's up!");
			mRecorder.reset();
			isRecording = false;
			countDownTimer.cancel();
			timerHasStarted = false;

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example, 12 400 ms left shows "12".
			tv.setText("" + millisUntilFinished / 1000);

		}
	}

	String aboutme;

	/**
	 * Player for the profile clip, shared by play(), the playback dialog's buttons and the
	 * progress runnable r.
	 */
	MediaPlayer mp = new MediaPlayer();

	/**
	 * Plays the clip from the local cache folder when the file is there. Otherwise it downloads
	 * the clip, and the download's onPostExecute calls play() again.
	 */
	public void play() {

		if (mp.isPlaying()) {
			mp.stop();

		}

		final String url = sound;
		// Read ex Storage
		File extStore = Environment.getExternalStorageDirectory();

		// Cache path is external storage + "/chatipie/audio/" + the URL's last segment. For
		// example, ".../files/clip.amr" maps to "clip.amr", the same name that downloadAudio saves
		// under.
		File myFile = new File(extStore + "/chatipie/audio/"
				+ url.substring(url.lastIndexOf("/") + 1));

		if (myFile.exists() == true) {

			// Returns the player to idle so setDataSource is accepted after an earlier playback or
			// error.
			mp.reset();

			// run() is called directly, so the source is set and prepared on the calling main
			// thread, not on a new thread.
			new Runnable() {
				@Override
				public void run() {

					try {

						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setDataSource(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/chatipie/audio/"
								+ url.substring(url.lastIndexOf("/") + 1));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						Log.i("jjj", "nnnndfgdfgn");
						mp.prepare();

						Log.i("jjj", "nnnnjjjn");
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// An IOException from prepare() is reported as no audio being available.
						alert("No Audio status yet");
						e.printStackTrace();
					}

				}
			}.run();
			// show() opens the playback dialog when the player reports that it is prepared.
			mp.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					show();
					Log.i("jjj", "nnnnn");

				}
			});
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					// Completion resets the player to idle, so the next play() sets the source
					// again, and it closes whichever dialog d refers to.
					mp.reset();

					if (d.isShowing())
						d.cancel();

				}
			});

		} else {
			downloadAudio(url);

		}

	}

	/**
	 * Builds the playback dialog. Nothing plays until its play button is pressed, which toggles
	 * between start and pause. r refreshes the position, duration and progress bar once per
	 * second.
	 */
	public void show() {

		d = new Dialog(Profile.this);
		d.setContentView(R.layout.playdialog);
		d.setCancelable(false);

		final TextView cp = (TextView) d.findViewById(R.id.textView1);
		final TextView tl = (TextView) d.findViewById(R.id.textView2);
		final ImageView dplay = (ImageView) d.findViewById(R.id.imageView1);
		ImageView dback = (ImageView) d.findViewById(R.id.imageView2);
		final ProgressBar pb = (ProgressBar) d.findViewById(R.id.progressBar1);

		d.show();
		dback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mp.isPlaying()) {
					mp.stop();
				}

				mp.reset();

				d.cancel();

			}
		});
		dplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mp.isPlaying()) {
					mp.pause();
					hl.removeCallbacks(r);
					dplay.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bplaybtn));
				} else {
					mp.start();
					dplay.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bpausebtn));
					// r is assigned further down in show(), which returns before any click can
					// arrive. The first run draws at once and schedules the next one.
					r.run();

				}

			}
		});
		r = new Runnable() {
			@Override
			public void run() {

				// Times are shown in whole seconds; for example, a position of 65 400 ms shows
				// "65".
				cp.setText(mp.getCurrentPosition() / 1000 + "");
				tl.setText(mp.getDuration() / 1000 + "");
				pb.setMax(mp.getDuration() / 1000);
				pb.setProgress(mp.getCurrentPosition() / 1000);
				// hl is used only as a handler for the delay. Each run schedules the next one
				// until removeCallbacks is called.
				hl.postDelayed(r, 1000);
			}
		};

	}

	/**
	 * Downloads the clip at url into the cache folder that play() checks, while showing a progress
	 * dialog that cannot be closed by the user.
	 */
	public void downloadAudio(String url) {

		// Cleared first so a task that ends in an exception is treated as a failed download.
		iss = false;

		final String Url = url;
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(Profile.this);
			String filepath = null;
			private File file;

			@Override
			protected void onPreExecute() {

				View layout = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.dialog, null);

				dialog.setIndeterminate(true);
				dialog.show();
				dialog.setContentView(layout);

			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					URL url = new URL(Url);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.connect();

					File SDCardRoot = new File(
							Environment.getExternalStorageDirectory()
									+ "/chatipie/audio/");

					// Creates the cache folder and any missing parent folders; it does nothing if
					// they already exist.
					SDCardRoot.mkdirs();

					// Uses the same last-segment rule as play(), so a finished download is found
					// there on the next call.
					String filename = Url.substring(Url.lastIndexOf('/') + 1);

					Log.i("Local filename:", "" + filename);

					file = new File(SDCardRoot, filename);

					if (file.createNewFile()) {
						file.createNewFile();
					}

					FileOutputStream fileOutput = new FileOutputStream(file);

					InputStream inputStream = urlConnection.getInputStream();

					// getContentLength returns -1 when the server sends no length.
					int totalSize = urlConnection.getContentLength();
					int downloadedSize = 0;

					byte[] buffer = new byte[1024];
					int bufferLength = 0;

					// The loop copies 1024-byte chunks until read returns -1 at the end of the
					// stream.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						Log.i("Progress:", "downloadedSize:" + downloadedSize
								+ "totalSize:" + totalSize);

					}

					fileOutput.close();
					// For example, 48 000 bytes read against a length of 48 000 marks the file as
					// complete.
					if (downloadedSize == totalSize)
						filepath = file.getPath();
					// A download whose byte count differs from the length that the server sent
					// fails and is deleted, so play() fetches it again; -1 means no length was sent.
					iss = filepath != null || totalSize == -1;
					if (!iss)
						file.delete();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					filepath = null;
					// play() would find a part-written file and never fetch it again.
					if (file != null)
						file.delete();
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// The file now exists, so this second play() takes the cached branch.
				if (iss)
					play();
				else

					Toast.makeText(Profile.this, "Download fail", 2).show();
				dialog.dismiss();

			}

		};
		// With no connection the task is not started and no message is shown.
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);

	}

	/**
	 * Chooser for the profile picture. Gallery requests code 0 and camera requests code 1. Both
	 * results fill ba and the preview but send nothing until adddetail.
	 */
	protected void select() {

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		View Dview = inflater.inflate(R.layout.choosedialog, null);

		Button gallery = (Button) Dview.findViewById(R.id.gallery);
		Button camera = (Button) Dview.findViewById(R.id.Camera);
		Button cancel = (Button) Dview.findViewById(R.id.Cancel);

		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(Dview);
		mDialog.show();

		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 0);
				mDialog.dismiss();
			}
		});

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without an output Uri, the camera returns a small Bitmap under the "data" extra,
				// which cases 1 and 3 read.
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 1);
				strng = "No";
				strngcarphot = "No";
				mDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strng = "yes";
				strngcarphot = "yes";
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Same chooser for the photo gallery. Codes 2 (gallery) and 3 (camera) fill ba2, which
	 * onActivityResult uploads at once through addPhoto.
	 */
	protected void selectPhoto() {

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		View Dview = inflater.inflate(R.layout.choosedialog, null);

		Button gallery = (Button) Dview.findViewById(R.id.gallery);
		Button camera = (Button) Dview.findViewById(R.id.Camera);
		Button cancel = (Button) Dview.findViewById(R.id.Cancel);

		final Dialog mDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(Dview);
		mDialog.show();

		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 2);
				mDialog.dismiss();
			}
		});

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 3);
				strng = "No";
				strngcarphot = "No";
				mDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strng = "yes";
				strngcarphot = "yes";
				mDialog.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnimage) {
		// Results that are not RESULT_OK, including the user backing out, leave ba and ba2
		// unchanged.
		super.onActivityResult(requestCode, resultCode, returnimage);
		// Codes 0 and 1 come from select() and fill ba. Codes 2 and 3 come from selectPhoto() and fill
		// ba2.
		switch (requestCode) {

		case 0:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = returnimage.getData();
				try {
					FileInputStream imageStream = (FileInputStream) getContentResolver()
							.openInputStream(selectedImage);
					Bitmap image = BitmapFactory.decodeStream(imageStream);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					img.setScaleType(ScaleType.CENTER_CROP);
					// JPEG at quality 90 of the full decoded bitmap. Only the preview below is
					// scaled down to 100 x 100.
					image.compress(Bitmap.CompressFormat.JPEG, 90, bao);
					ba = bao.toByteArray();

					img.setImageBitmap(Bitmap.createScaledBitmap(image, 100,
							100, true));

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				// The camera result is the small "data" bitmap, so ba holds a compressed thumbnail
				// here.
				Bitmap image = (Bitmap) returnimage.getExtras().get("data");
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				ba = bao.toByteArray();
				img.setImageBitmap(Bitmap.createScaledBitmap(image, 100, 100,
						true));

			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = returnimage.getData();
				try {
					FileInputStream imageStream = (FileInputStream) getContentResolver()
							.openInputStream(selectedImage);
					Bitmap image = BitmapFactory.decodeStream(imageStream);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					img.setScaleType(ScaleType.CENTER_CROP);
					image.compress(Bitmap.CompressFormat.JPEG, 90, bao);
					ba2 = bao.toByteArray();

					// Uploads right away, and a successful upload reloads the gallery.
					addPhoto();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				Bitmap image = (Bitmap) returnimage.getExtras().get("data");
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				ba2 = bao.toByteArray();

				addPhoto();
			}
			break;

		}

	}

	/**
	 * The views receive the event first. The gesture detector's result then becomes the return
	 * value, so the activity reports the event as handled only when the detector does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		super.dispatchTouchEvent(ev);
		return m.gestureDetector.onTouchEvent(ev);
	}

	/**
	 * Reads a whole file into memory in 1024-byte chunks. For example, a 2 500-byte file is read
	 * as 1024 + 1024 + 452 bytes.
	 */
	public byte[] byteopt(File file) {

		byte[] b = new byte[1024];

		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int bytesRead = 0;
			try {
				while ((bytesRead = fileInputStream.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				fileInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			b = bos.toByteArray();
			return b;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;

	}

	/**
	 * Sends the profile as a multipart POST to "Users/appuser_edit/" + id. The reply's User object
	 * is stored back into the session, and the server's msg is shown.
	 */
	protected void adddetail() {

		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(Profile.this);

			@Override
			protected void onPreExecute() {

				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {

					String url = getResources().getString(R.string.url);

					url += "Users/appuser_edit";
					url += "/" + id;
					Log.i("iddd", url);
					Log.i("imhhh", ba + "");

					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					// The yyyyMMdd_HHmmss pattern names the picture and audio parts so that each
					// upload has a time-based file name.
					String currentDateandTime = sdf.format(new Date());

					entity.addPart("data[User][name]",
							new StringBody(name.getText().toString()));
					entity.addPart("data[User][email]",
							new StringBody(useremail));
					try {

						// The picture part is sent only after select() has produced ba. ba is
						// cleared once the server accepts the save, so a later save does not resend
						// it, and a failed save keeps it for the next try.
						if (ba != null) {

							entity.addPart("data[User][image]",
									new ByteArrayBody(ba, currentDateandTime
											+ ".png"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.i("dddd", token);
					// The device part is the Settings.Secure ANDROID_ID from getDeviceDetail.
					entity.addPart("data[User][device]", new StringBody(
							getDeviceDetail()));
					// entity chane token here
					entity.addPart("data[User][device_token]", new StringBody(
							token));
					entity.addPart("data[User][register_from]", new StringBody(
							"1"));
					entity.addPart("data[User][group]", new StringBody("1"));
					entity.addPart("data[User][status]", new StringBody("1"));
					entity.addPart("data[User][latitude]", new StringBody(
							String.valueOf(latitude)));
					entity.addPart("data[User][longitude]", new StringBody(
							String.valueOf(longitude)));

					// recComplete is set true only by the recording dialog's tick button and by
					// countDowntimer's onFinish. The cross button leaves it false, so no audio is
					// sent in that case.
					if (recComplete) {

						// Rebuilds the path the recorder wrote to from the same timestamp stored
						// in song.
						File file = new File("/sdcard/" + song + ".amr");

						entity.addPart("data[User][audio_comment]",
								new ByteArrayBody(byteopt(file),
										currentDateandTime + ".amr"));

					}

					entity.addPart("data[User][aboutme]",
							new StringBody(about.getText().toString()));
					httppost.setEntity(entity);
					Log.i("detail", entity + "");
					HttpResponse response = httpclient.execute(httppost);
					// The body is kept in s for onPostExecute. Either exception sets s to null
					// instead.
					s = EntityUtils.toString(response.getEntity());
					System.out.println("fff  " + s);

				} catch (ClientProtocolException e) {
					s = null;
					e.printStackTrace();
				} catch (IOException e) {
					s = null;
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				JSONObject obj = null;
				try {
					// If s is null or not the expected JSON, the catch below runs and obj may stay
					// null. The second try then throws on obj and shows "An error occur".
					obj = new JSONObject(s);
					JSONObject obj1 = obj.getJSONObject("list");
					JSONObject obj2 = obj1.getJSONObject("User");
					String name = obj2.getString("name");
					String email = obj2.getString("email");
					String lat = obj2.getString("latitude");
					String lng = obj2.getString("longitude");
					String group = obj2.getString("group");
					String status = obj2.getString("status");
					String img = obj2.getString("image");
					sound = obj2.getString("audio_comment");
					String devid = obj2.getString("device");
					String resfrom = obj2.getString("register_from");
					String dname = obj2.getString("device_name");
					String dtoken = obj2.getString("device_token");
					String about = obj2.getString("aboutme");

					HashMap<String, Boolean> user1 = sess.getLogin();
					// Every user field except the id, the password and the login flag is
					// overwritten with the server's values, and sound now points to the clip the
					// server returned.
					Session updateValue = new Session(Profile.this);
					// The login flag comes from the existing session, not from the reply.
					updateValue.storeValues(user1.get(Session.IS_LOGIN), id,
							name, email, pass, lat, lng, group, status, img,
							sound, devid, resfrom, dname, dtoken, about);

				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancel();

				try {

					String st = obj.getString("msg");
					err = obj.getString("error");
					if (err.equals("0")) {
						ba = null;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Profile.this);
						builder.setMessage(st)
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.cancel();

											}
										});
						setResult(RESULT_OK, getIntent());
						builder.show();

					} else {
						// An error reply also shows the server's msg and still sets RESULT_OK. The
						// difference is that ba is kept for the next save.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Profile.this);
						builder.setMessage(st)
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.cancel();

											}
										});
						setResult(RESULT_OK, getIntent());
						builder.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					alert("An error occur");
				}

			}

		};

		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);
	}

	/**
	 * Set only when a recording is accepted. adddetail reads it to decide whether to attach the
	 * audio file.
	 */
	Boolean recComplete = false;

	/**
	 * Returns the Settings.Secure ANDROID_ID of this device.
	 */
	String getDeviceDetail() {
		return Secure.getString(getContentResolver(),
				Secure.ANDROID_ID);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new HoriMenu is built for this activity each time the activity starts.
		new HoriMenu(this, 1);
	}

	/**
	 * POSTs to "PhotoGalleries/photodele/" + imgid. On an error of "0" it reloads the gallery
	 * through detail() and confirms; any other reply shows a generic error.
	 */
	protected void del(final String imgid) {

		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(Profile.this);

			@Override
			protected void onPreExecute() {

				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url);
				url += "PhotoGalleries/photodele";
				url += "/" + imgid;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try {

					HttpResponse response = httpclient.execute(httppost);
					s = EntityUtils.toString(response.getEntity());
					Log.d("detail", s);

				} catch (ClientProtocolException e) {
					s = null;

				} catch (IOException e) {
					s = null;

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.cancel();

				try {

					JSONObject obj = new JSONObject(s);
					String error = obj.getString("error");
					if (error.equals("0")) {
						// detail() clears and refills sid, suser and simage, so positions line up
						// again after the deletion.
						detail();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Profile.this);
						builder.setMessage("Photo deleted successfully")
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.cancel();
											}
										});

						builder.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Profile.this);
						builder.setMessage("An error occur")
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.cancel();
											}
										});

						builder.show();

					}
				} catch (Exception e) {
					e.printStackTrace();
					alert("An error occur");
				}

			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);

	}

	/**
	 * Uploads ba2 with the user's id to "PhotoGalleries/addphoto". On success it clears the lists
	 * and calls detail(); a reply with any other error value shows nothing.
	 */
	protected void addPhoto() {

		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(Profile.this);

			@Override
			protected void onPreExecute() {

				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url);
				url += "PhotoGalleries/addphoto";
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String currentDateandTime = sdf.format(new Date());

				try {

					entity.addPart("data[PhotoGallery][image]",
							new ByteArrayBody(ba2, currentDateandTime + ".png"));
					entity.addPart("data[PhotoGallery][user_id]",
							new StringBody(id));

					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					s = EntityUtils.toString(response.getEntity());
					Log.d("detail", s);

				} catch (ClientProtocolException e) {
					s = null;

				} catch (IOException e) {
					s = null;

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.cancel();

				try {

					JSONObject obj = new JSONObject(s);
					String error = obj.getString("error");
					if (error.equals("0")) {
						sid.clear();
						sname.clear();
						suser.clear();
						simage.clear();

						detail();

					}
				} catch (Exception e) {
					e.printStackTrace();
					alert("An error occur");
				}

			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);

	}

	protected listAdapter listAdapter;

	/**
	 * POSTs to "PhotoGalleries/photos/" + id and rebuilds the gallery from the reply's list array,
	 * with a new adapter each time.
	 */
	public void detail() {

		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {

			private HttpResponse response;
			ProgressDialog dialog = new ProgressDialog(Profile.this);

			@Override
			protected void onPreExecute() {

				View layout = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.dialog, null);

				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
				dialog.setContentView(layout);
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url);
				url += "PhotoGalleries/photos/" + id;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				try {
					// A failed request has no response, and leaves no earlier reply in s.
					s = response == null ? null : EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

				Log.i("fhgfhj", "" + s);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Cleared before parsing so a reload replaces the entries instead of appending to
				// them.
				sid.clear();
				suser.clear();
				simage.clear();
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject obj = new JSONObject(s);
					String error = obj.getString("error");
					if (error.equals("0")) {
						JSONArray arr = obj.getJSONArray("list");
						// Each element holds a PhotoGallery object. Its id, image and user_id go
						// into sid, simage and suser at the same index, and the fields photoid,
						// image and user_id keep the last item's values.
						for (int i = 0; i < arr.length(); i++) {

							JSONObject obj1 = arr.getJSONObject(i);

							JSONObject obj2 = obj1.getJSONObject("PhotoGallery");

							photoid = obj2.getString("id");

							image = obj2.getString("image");
							user_id = obj2.getString("user_id");

							sid.add(photoid);
							suser.add(user_id);
							simage.add(image);

						}
					}

					// The adapter keeps a reference to simage itself, not a copy, so later clears
					// of simage change its data.
					listAdapter = new listAdapter(Profile.this, simage);
					hl.setAdapter(listAdapter);

				} catch (Exception e) {

					e.printStackTrace();
					alert("An error occur");
				}

			}
		};
		if (DetectNetwork.hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);

	}

	/**
	 * One gallery cell per image URL. getView inflates a new cell on every call instead of reusing
	 * convertView, and loads the picture through il.
	 */
	public class listAdapter extends BaseAdapter {
		ArrayList<String> img = new ArrayList<String>();
		private Context context;
		private LayoutInflater layoutInflater;

		public listAdapter(Context usersList, ArrayList<String> img2) {
			img = img2;

			context = usersList;
			layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return img.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just the position, boxed as an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View btnlayout = layoutInflater.inflate(
					R.layout.profile_item, null);

			ImageView cover = (ImageView) btnlayout
					.findViewById(R.id.imageView1);

			il.DisplayImage(img.get(position), cover);

			return btnlayout;
		}
	}

	/**
	 * Shows msg in a dialog titled "ChatiPie" whose OK button closes it.
	 */
	public void alert(String msg) {
		final AlertDialog alertDialog = new AlertDialog.Builder(Profile.this)
				.create();
		alertDialog.setTitle("ChatiPie");
		alertDialog.setMessage(msg);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

}
