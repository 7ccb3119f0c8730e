/*
 * Builds and shows a one-button alert from the caller's title and message. The OK button only
 * cancels the dialog, and the optional status flag chooses an icon.
 */
package com.obdania.chatipie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows an alert with an OK button. status, where given, picks the success or the failure
	 * icon.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// A null status leaves the dialog without an icon; true picks the success icon and false
		// the fail icon.
		if (status != null)
			alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}
}
