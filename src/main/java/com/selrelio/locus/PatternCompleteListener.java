/*
 * Receives the finished stroke; the length check works because each point adds one digit. For
 * example, "012" has 3 digits, fewer than MIN_POINTS, so it is shown in red for 800 ms and then
 * cleared. "0124" is accepted: it is passed to the script callback if one is set, and the screen
 * closes.
 */
package com.selrelio.locus;

import com.welmerex.gaea.client.util.AppUtils;

/**
 * A stroke of fewer than four points is shown as an error and cleared for another try; a longer
 * one goes to the page's script callback and the screen closes.
 */
final class PatternCompleteListener implements LocusPassWordView.OnCompleteListener {
	static final int MIN_POINTS = 4;
	static final long ERROR_SHOW_TIME = 800;

	DrawPatternActivity activity;

	PatternCompleteListener(DrawPatternActivity act) {
		this.activity = act;
	}

	public void onComplete(String password) {
		if (password.length() < MIN_POINTS) {
			activity.tipView.setText(AppUtils.getStringRes(activity, "R.string.exmobi_pattern_short"));
			activity.tipView.setTextColor(activity.errorColor);
			activity.passwordView.markError(ERROR_SHOW_TIME);
			return;
		}
		// count is raised only for accepted strokes.
		activity.count++;
		activity.tipView.setTextColor(activity.normalColor);
		if (DrawPatternActivity.jsCallback != null)
			DrawPatternActivity.jsCallback.call(new Object[] { password });
		activity.close();
	}
}
