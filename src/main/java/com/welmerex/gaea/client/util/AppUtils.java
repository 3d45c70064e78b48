package com.welmerex.gaea.client.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.html.view.CellStyle;

import java.io.File;
import java.util.Calendar;

public class AppUtils {
	/** Posts to the main thread. */
	public static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows a message dialog with an OK button on the main thread; a
	 * DialogInterface.OnClickListener given as listener runs when OK is tapped.
	 */
	public static void showAlert(final AlertType type, final String title, final String message,
			String extra, final Object listener, int flags, final Context context) {
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok,
								listener instanceof DialogInterface.OnClickListener
										? (DialogInterface.OnClickListener) listener : null)
						.show();
			}
		});
	}

	/**
	 * The id of a resource named as in code, "R.type.name", in the context's package; 0 when
	 * there is none.
	 */
	public static int getResourceId(Context context, String name) {
		String[] parts = name.split("\\.");
		if (parts.length != 3)
			return 0;
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static String getStringRes(Context context, String name) {
		return context.getString(getResourceId(context, name));
	}

	/**
	 * Fills the format with year, month, day, hour, minute and second, in that order.
	 */
	public static String formatDateTime(String format) {
		Calendar c = Calendar.getInstance();
		return String.format(format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
	}

	/**
	 * Records the image file in the media store and asks the scanner to pick it up.
	 */
	public static void saveToAlbum(String path, Context context) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Releases the script context behind the handle.
	 */
	public static void release(int handle) {
		org.mozilla.javascript.Context context = org.mozilla.javascript.Context
				.getContextByHandle(handle);
		if (context != null)
			org.mozilla.javascript.Context.exit(context);
	}

	/**
	 * Puts the image that value names (defaultImage when value is empty), an url() or a plain
	 * address resolved against baseUrl, in the style's path.
	 */
	public static void parseImageUrl(String value, CellStyle style, String baseUrl, String defaultImage) {
		String url = value == null || value.trim().length() == 0 ? defaultImage : value.trim();
		if (url.startsWith("url(") && url.endsWith(")"))
			url = url.substring(4, url.length() - 1).trim();
		url = url.replace("\"", "").replace("'", "");
		if (baseUrl != null && url.indexOf(':') < 0 && !url.startsWith("/"))
			url = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + url;
		style.path = url;
	}
}
