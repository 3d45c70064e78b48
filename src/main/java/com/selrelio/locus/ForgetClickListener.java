/*
 * Handles the forgot-pattern button. needRelease is set before close is called, so close already
 * sees the flag.
 */
package com.selrelio.locus;

import android.view.View;

/**
 * "Forgot the pattern": the screen closes and the page that asked for it is released.
 */
final class ForgetClickListener implements View.OnClickListener {
	DrawPatternActivity activity;

	ForgetClickListener(DrawPatternActivity act) {
		this.activity = act;
	}

	public void onClick(View v) {
		activity.needRelease = true;
		activity.close();
	}
}
