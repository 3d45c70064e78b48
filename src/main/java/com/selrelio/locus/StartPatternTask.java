/*
 * Starts DrawPatternActivity from any context. Starting an activity from a context that is not an
 * Activity requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
 */
package com.selrelio.locus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the pattern screen from the given context.
 */
final class StartPatternTask implements Runnable {
	Context context;

	StartPatternTask(Context context) {
		this.context = context;
	}

	public void run() {
		Intent intent = new Intent(context, DrawPatternActivity.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
