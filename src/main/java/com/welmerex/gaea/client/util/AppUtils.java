package com.welmerex.gaea.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.common.AlertType;

public class AppUtils {

	/**
	 * Shows an alert on the main thread. An empty buttonText gives the system's OK button,
	 * listener receives its click, and theme 0 uses the context's default dialog theme.
	 */
	public static void showAlert(final int type, final String title,
			final String message, final String buttonText,
			final DialogInterface.OnClickListener listener, final int theme,
			final Context context) {
		Runnable show = new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
				builder.setTitle(title).setMessage(message);
				if (type == AlertType.ALERT_INFO) {
					builder.setIcon(android.R.drawable.ic_dialog_info);
				}
				if (buttonText == null || buttonText.length() == 0) {
					builder.setPositiveButton(android.R.string.ok, listener);
				} else {
					builder.setPositiveButton(buttonText, listener);
				}
				builder.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
