/*
 * Click handler that only sets the cancelled flag on the verification task's activity; it stops
 * nothing by itself.
 */
package com.cyneza.ato;

import android.view.View;

class CancelDownloadClickListener implements View.OnClickListener {

	final VerificationTask task;

	CancelDownloadClickListener(VerificationTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		task.activity.cancelled = true;
	}
}
