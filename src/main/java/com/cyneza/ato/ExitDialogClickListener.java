/*
 * Dialog button handler that ends the app by killing its own process, whichever button was
 * pressed, so no further lifecycle callbacks run.
 */
package com.cyneza.ato;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

	final StartActivity activity;

	ExitDialogClickListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
