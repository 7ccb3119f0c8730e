/*
 * Drives group 1's chat as user 1. The existing message must appear in the text size stored in the
 * session, and an empty send must do nothing. A typed message must be posted to the server and
 * appended, and a send with the server stopped must report failure and keep the text. The list
 * fills asynchronously, so each check first waits on the row count.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GroupChatTest extends AppTest {

	/**
	 * getChildAt only reaches rows that are laid out, so callers use this after waiting for the
	 * expected child count.
	 */
	static TextView cell(ListView lv, int row, int id) {
		return (TextView) lv.getChildAt(row).findViewById(id);
	}

	@Test
	public void chatListsMessagesInChosenSizeAndSendsTyped() throws Exception {
		signIn("1");
		new Session(RuntimeEnvironment.getApplication()).textSize("10");
		GroupChat chat = open(GroupChat.class, new Intent(RuntimeEnvironment.getApplication(), GroupChat.class)
				.putExtra("gid", "1").putExtra("gname", "Hikers").putExtra("uid", "1"));
		ListView lv = chat.findViewById(R.id.listView1);
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("Ben", cell(lv, 0, R.id.textView1).getText().toString());
		assertEquals("Count me in", cell(lv, 0, R.id.textView2).getText().toString());
		// The stored size "10" is in sp, so the expected pixel size is converted with the screen's
		// display metrics before comparing.
		float sp10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				chat.getResources().getDisplayMetrics());
		assertEquals(sp10, cell(lv, 0, R.id.textView2).getTextSize(), 0.01);

		chat.findViewById(R.id.button1).performClick();
		// With the field empty, the click must show no dialog.
		assertNull(alertText());

		EditText field = chat.findViewById(R.id.editText1);
		field.setText("On my way");
		chat.findViewById(R.id.button1).performClick();
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("On my way", cell(lv, 1, R.id.textView2).getText().toString());
		assertEquals("Asha", cell(lv, 1, R.id.textView1).getText().toString());
		assertEquals("", field.getText().toString());
		assertEquals(2, server.chats.size());
		JSONObject sent = server.chats.get(1);
		assertEquals("1 1 On my way", sent.getString("group_id") + " " + sent.getString("user_id") + " "
				+ sent.getString("message"));

		server.stop();
		field.setText("Late");
		chat.findViewById(R.id.button1).performClick();
		waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears the field, but a failed one leaves the typed text in place.
		assertEquals("Late", field.getText().toString());
	}
}
