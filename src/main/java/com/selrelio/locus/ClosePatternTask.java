/*
 * Runs as a posted task: finish and then overridePendingTransition(0, 0) close DrawPatternActivity
 * without an animation.
 */
package com.selrelio.locus;

/**
 * Finishes the pattern screen without an exit animation.
 */
final class ClosePatternTask implements Runnable {
	DrawPatternActivity activity;

	ClosePatternTask(DrawPatternActivity act) {
		this.activity = act;
	}

	public void run() {
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
