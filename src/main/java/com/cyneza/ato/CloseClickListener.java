/*
 * Click handler that finishes the activity held by the given verification task.
 */
package com.cyneza.ato;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final VerificationTask task;

	CloseClickListener(VerificationTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View view) {
		task.activity.finish();
	}
}
