package com.welmerex.gaea.client.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.core.event.NetworkEvent;
import com.welmerex.gaea.client.html.activity.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;

/**
 * Helpers shared by the client.
 */
public class AppUtils {
	/**
	 * Runs posted work on the main thread.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	private static int eventIdCounter = 0;
	private static String errorMessage = "";

	/**
	 * Shows a message dialog. A View.OnClickListener given as listener runs when OK is tapped;
	 * otherwise OK closes the dialog.
	 */
	public static void showAlert(final AlertType type, final String title, final String message,
			String extra, final Object listener, int flags, final Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					showAlert(type, title, message, "", listener, 0, context);
				}
			});
			return;
		}
		MessageDialog dialog = new MessageDialog(context, type, message, title,
				AppConfig.getInstance().dialogTheme);
		dialog.show();
		if (listener instanceof View.OnClickListener) {
			dialog.setOnOkClickListener((View.OnClickListener) listener);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user that the event could not be sent for want of a network.
	 */
	public static void handleNoNetwork(NetworkEvent request, Context context) {
		showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context),
				StringResources.getString("exmobi_res_msg_nonetwork", context), "", null, 0,
				context);
	}

	public static long parseLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static synchronized int nextEventId() {
		return ++eventIdCounter;
	}

	/**
	 * An http(s) URL as it is; a relative one against the gateway URL. Anything else gives "" and
	 * is kept as the error message.
	 */
	public static String resolveUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			errorMessage = "empty url";
			return "";
		}
		url = url.trim();
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return url;
		}
		try {
			if (lower.indexOf("://") < 0 && AppConfig.getInstance().getDefaultUrl().length() > 0) {
				return new URI(AppConfig.getInstance().getDefaultUrl()).resolve(url).toString();
			}
		} catch (Exception e) {
		}
		errorMessage = "invalid url: " + url;
		return "";
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static String getMimeType(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		if (type == null) {
			type = URLConnection.guessContentTypeFromName(path);
		}
		return type == null ? "application/octet-stream" : type;
	}

	/**
	 * Moves a file, copying it when a rename is not possible.
	 */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		File dst = FileUtil.createFile(to);
		dst.delete();
		if (src.renameTo(dst)) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			src.delete();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Drops quotes, a trailing ';...' and characters not allowed in file names.
	 */
	public static String cleanFileName(String name) {
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		return name.replaceAll("[\"\\\\/:*?<>|]", "").trim();
	}

	/**
	 * The last path segment of a URL, query included.
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * A folder under the client's folder, created when missing.
	 */
	public static String getFolderPath(String name) {
		File dir = new File(AppConfig.getRootPath() + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Opens a downloaded file with the app that handles its type.
	 */
	public static void handleLocalFile(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
