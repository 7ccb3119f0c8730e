/*
 * Exercises the profile screen against the test server. It covers saving name and about text,
 * uploading a camera picture, and adding and deleting strip photos. It also covers failure dialogs
 * when the server stops, an audio status whose download fails, and a voice recording. openProfile
 * must run first, because the other helpers all use p and strip; save waits for the success dialog
 * so every server write is finished before the asserts.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	/**
	 * Set by openProfile in each test and null until then.
	 */
	Profile p;
	HorizontalListView strip;

	void openProfile() throws Exception {
		signIn("1");
		// A phone always has an ANDROID_ID, which Save sends as the device.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "dev1");
		p = open(Profile.class);
		strip = p.findViewById(R.id.gallery2);
		waitFor(() -> strip.getAdapter() != null);
	}

	void save() throws Exception {
		p.findViewById(R.id.imageView6).performClick();
		waitFor(() -> "Your profile has been updated".equals(alertText()));
	}

	/** Picks the chooser's Camera button behind the given button and returns a photo for it. */
	void takePhoto(int button) {
		p.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Camera).performClick();
		// An 8 by 8 bitmap under "data" is delivered as an OK result for whatever intent the
		// Camera button started.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(p).receiveResult(nextStarted(p), Activity.RESULT_OK, data);
	}

	Map<String, String> session() {
		return new Session(RuntimeEnvironment.getApplication()).getUserDetails();
	}

	/**
	 * Counts server photos owned by user 1: it is 1 after openProfile, 2 after adding a photo and
	 * 0 after deleting it.
	 */
	int photosOf1() {
		int n = 0;
		for (JSONObject ph : server.photos)
			if (ph.optString("user_id").equals("1"))
				n++;
		return n;
	}

	@Test
	public void savedNameAndAboutReachServerAndSession() throws Exception {
		openProfile();
		((EditText) p.findViewById(R.id.textView1)).setText("Asha B");
		((EditText) p.findViewById(R.id.editText1)).setText("walker");
		save();
		assertEquals("Asha B", user("1").getString("name"));
		assertEquals("walker", user("1").getString("aboutme"));
		assertEquals("Asha B", session().get("name"));
		assertEquals("walker", session().get("aboutme"));
	}

	@Test
	public void pickedPictureIsUploaded() throws Exception {
		openProfile();
		takePhoto(R.id.imageView2);
		save();
		String img = user("1").getString("image");
		assertTrue(server.files.containsKey(img.substring(img.lastIndexOf('/') + 1)));
		// The saved image must be a newly uploaded file, not the pic.png the profile started with.
		assertFalse(img.endsWith("/pic.png"));
		assertEquals(img, session().get("image"));
	}

	@Test
	public void addedPhotoShowsInStrip() throws Exception {
		openProfile();
		assertEquals(1, strip.getAdapter().getCount());
		takePhoto(R.id.imageView5);
		waitFor(() -> strip.getAdapter().getCount() == 2);
		assertEquals(2, photosOf1());
	}

	@Test
	public void photoIsDeletedOnlyAfterYes() throws Exception {
		openProfile();
		// Item 0 is the user's only photo, and answering No to the first dialog must leave the
		// count at 1.
		strip.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, photosOf1());
		strip.performItemClick(null, 0, 0);
		assertEquals("Are you sure to delete", alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Photo deleted successfully".equals(alertText()) && strip.getAdapter().getCount() == 0);
		assertEquals(0, photosOf1());
		// The server list also holds a photo of another user, so one entry remains after user 1's
		// photo is gone.
		assertEquals(1, server.photos.size());
	}

	/** Waits for Profile's failure message and closes it. */
	static void failed() throws Exception {
		waitFor(() -> "An error occur".equals(alertText()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void failedRequestsSaySoAndKeepThePicture() throws Exception {
		openProfile();
		takePhoto(R.id.imageView2);
		// Once the server stops, the delete, the save and a fresh Profile load each fail in turn.
		// The picture taken earlier survives until the server is back and save uploads it.
		server.stop();
		strip.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		failed();
		assertEquals(1, strip.getAdapter().getCount());
		p.findViewById(R.id.imageView6).performClick();
		failed();
		// A newly opened Profile must also report failure when it cannot load.
		open(Profile.class);
		failed();
		startServer();
		save();
		assertFalse(user("1").getString("image").endsWith("/pic.png"));
	}

	@Test
	public void missingAudioStatusLeavesNoFileBehind() throws Exception {
		// Points user 1's audio status at a file whose download is expected to fail.
		user("1").put("audio_comment", "http://127.0.0.1:8089/files/gone.amr");
		openProfile();
		p.findViewById(R.id.imageView3).performClick();
		waitFor(() -> "Download fail".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download must leave no partial file under chatipie/audio on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "chatipie/audio/gone.amr").exists());
	}

	@Test
	public void recordingIsSentOnlyAfterTick() throws Exception {
		openProfile();
		p.findViewById(R.id.imageView4).performClick();
		// Opening the recorder shows a dialog but no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		Dialog mic = ShadowDialog.getLatestDialog();
		// Pressing the mic dialog's imageView2 sends nothing, so the save leaves audio_comment
		// empty. Only imageView1, the tick, makes the next save upload a file.
		mic.findViewById(R.id.imageView2).performClick();
		save();
		assertEquals("", user("1").getString("audio_comment"));
		p.findViewById(R.id.imageView4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView1).performClick();
		save();
		String audio = user("1").getString("audio_comment");
		assertTrue(audio, server.files.containsKey(audio.substring(audio.lastIndexOf('/') + 1)));
	}
}
