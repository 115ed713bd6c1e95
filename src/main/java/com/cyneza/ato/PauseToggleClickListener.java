/*
 * Pause button handler that asks the download service to continue when paused or to pause
 * otherwise, then flips the activity's paused flag and button label.
 */
package com.cyneza.ato;

import android.view.View;

class PauseToggleClickListener implements View.OnClickListener {

	final StartActivity activity;

	PauseToggleClickListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.paused) {
			activity.remoteService.requestContinueDownload();
		} else {
			activity.remoteService.requestPauseDownload();
		}
		activity.updatePauseButton(!activity.paused);
	}
}
