/*
 * Opens the crew grid as user 1, which holds two crews. Only the crew the user owns shows its
 * delete image and "Delete" text. Tapping a crew's picture opens its group chat. Deleting the
 * owned crew removes it on the server and, once the alert is confirmed, from the grid.
 */
package com.obdania.chatipie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShowCrewTest extends AppTest {

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	/** Whether a shown view in the row carries the word. */
	static boolean showsWord(View row, String word) {
		// findViewsWithText also returns hidden views, so each match is checked with isShown,
		// which is true only when the view and all its ancestors are visible.
		ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		return found.stream().anyMatch(View::isShown);
	}

	@Test
	public void ownerDeletesCrewAndPictureOpensItsChat() throws Exception {
		signIn("1");
		ShowCrew crews = open(ShowCrew.class);
		GridView grid = crews.findViewById(R.id.gridView1);
		waitFor(() -> grid.getChildCount() == 2);
		View hikers = grid.getChildAt(0), cooks = grid.getChildAt(1);
		assertEquals("Hikers", name(hikers));
		assertEquals("Cooks", name(cooks));
		assertFalse(cooks.findViewById(R.id.imageView2).isShown());
		assertFalse(showsWord(cooks, "Delete"));
		assertTrue(hikers.findViewById(R.id.imageView2).isShown());
		assertTrue(showsWord(hikers, "Delete"));

		cooks.findViewById(R.id.imageView1).performClick();
		Intent chat = nextStarted(crews);
		assertEquals(GroupChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("gid"));
		assertEquals("Cooks", chat.getStringExtra("gname"));
		// The uid extra is "2", not the signed-in user's id 1.
		assertEquals("2", chat.getStringExtra("uid"));

		hikers.findViewById(R.id.imageView2).performClick();
		waitFor(() -> "The crew Hikers has been deleted".equals(alertText()));
		// No crew with id 1 may remain on the server.
		assertTrue(server.crews.stream().noneMatch(c -> c.optString("id").equals("1")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The grid drops to Cooks alone only after the alert's positive button is pressed.
		waitFor(() -> grid.getChildCount() == 1 && name(grid.getChildAt(0)).equals("Cooks"));
	}
}
