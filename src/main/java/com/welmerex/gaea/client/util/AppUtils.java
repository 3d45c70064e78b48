/*
 * Static helpers shared by the client, most of them reading AppConfig and AppContext for the
 * gateway URL, root folder and display metrics. Two kinds of address resolution live here: the
 * gateway form turns request URLs into absolute http(s) URLs, and the app form places page
 * addresses inside an app's folder. Dialogs are marshalled onto the main thread through the shared
 * handler. Shared mutable state is small: the handler, two synchronized id counters, and the text
 * of resolveUrl's last failure, which getErrorMessage reads back and any thread may overwrite.
 */
package com.welmerex.gaea.client.util;

import java.util.Calendar;
import android.provider.MediaStore;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.app.xml.XmlElement;
import com.welmerex.gaea.client.app.xml.XmlParser;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.core.conn.ClientConfigResponse;
import com.welmerex.gaea.client.core.event.NetworkEvent;
import com.welmerex.gaea.client.html.activity.MessageDialog;
import com.welmerex.gaea.client.html.view.CellStyle;
import com.welmerex.gaea.client.html.view.ElementView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the client.
 */
public class AppUtils {
	/**
	 * The index in this array is the target code used by parseTarget and targetToString, so
	 * reordering it changes the codes: _self 0, _blank 1, _parent 2, _top 3.
	 */
	private static final String[] TARGETS = { "_self", "_blank", "_parent", "_top" };

	/**
	 * Runs posted work on the main thread.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read and changed only by nextEventId, under the class lock that synchronized static methods
	 * take.
	 */
	private static int eventIdCounter = 0;
	/**
	 * Set only on resolveUrl's empty results and overwritten rather than cleared, so a later
	 * successful call leaves the old text in place.
	 */
	private static String errorMessage = "";

	/**
	 * Shows a message dialog. A View.OnClickListener given as listener runs when OK is tapped;
	 * otherwise OK closes the dialog.
	 */
	public static void showAlert(final AlertType type, final String title, final String message,
			String extra, final Object listener, int flags, final Context context) {
		// Off the main thread the call reposts itself through handler and returns at once, so the
		// dialog appears later and is not yet shown when the caller continues; the repost passes
		// "" and 0 for extra and flags.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					showAlert(type, title, message, "", listener, 0, context);
				}
			});
			return;
		}
		// The theme comes from the AppConfig singleton; the listener is attached after show(), and
		// a listener of any other type leaves the dialog's own OK behaviour.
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
		// A missing connectivity service and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user that the event could not be sent for want of a network.
	 */
	public static void handleNoNetwork(NetworkEvent request, Context context) {
		// Only informs the user; the event is neither queued nor retried here.
		showAlert(AlertType.ALERT_INFO, StringResources.getString("exmobi_res_msg_tip", context),
				StringResources.getString("exmobi_res_msg_nonetwork", context), "", null, 0,
				context);
	}

	public static long parseLong(String s, long defaultValue) {
		try {
			// Trims before parsing, so " 12 " gives 12, while null, "", "1.5" or an out-of-range
			// number all end in the catch and give defaultValue.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static synchronized int nextEventId() {
		// Pre-increment makes the first id 1.
		return ++eventIdCounter;
	}

	/**
	 * An http(s) URL as it is; a relative one against the gateway URL. Anything else gives "" and
	 * is kept as the error message.
	 */
	public static String resolveUrl(String url) {
		// Null or blank input records "empty url" and returns "", so callers test for an empty
		// result, never null.
		if (url == null || url.trim().length() == 0) {
			errorMessage = "empty url";
			return "";
		}
		url = url.trim();
		String lower = url.toLowerCase();
		// The scheme test ignores case, but the URL is returned with the caller's casing.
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
		// The extension is looked up lower-cased; when the platform map has no entry the JDK's
		// name-based guess is tried, and application/octet-stream is the last resort, so the
		// result is never null.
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
		// createFile makes dst's folders and an empty file, which is deleted at once so that
		// renameTo meets no existing target.
		File dst = FileUtil.createFile(to);
		dst.delete();
		// Rename fails across file systems; the bytes are then copied and the source is deleted
		// only after the whole copy has been written.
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
			// Copies in 4 KB chunks until read reports end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			src.delete();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				// Both streams are closed whichever way the method leaves; errors while closing do
				// not change the result.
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
		// Cuts at the first ';', then strips quote, backslash, slash, colon, star, question mark,
		// angle brackets and pipe; e.g. "a:b.txt";x becomes ab.txt.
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
		// lastIndexOf gives -1 when there is no slash, so the whole string is returned; a trailing
		// slash gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * A folder under the client's folder, created when missing.
	 */
	public static String getFolderPath(String name) {
		// Root path and name are joined by plain concatenation with no separator added.
		File dir = new File(AppConfig.getRootPath() + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Opens a downloaded file with the app that handles its type.
	 */
	public static void handleLocalFile(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The type comes from getMimeType, so an unknown extension is offered as
		// application/octet-stream; NEW_TASK lets a context that is not an activity start the
		// viewer.
		intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Density-independent pixels to pixels on this display.
	 */
	public static int dip(int value) {
		Context c = AppContext.getContext();
		// Before the app context is set the value comes back unscaled; otherwise e.g. 10 at
		// density 1.5 gives 15 px, rounded to the nearest pixel.
		if (c == null) {
			return value;
		}
		return Math.round(value * c.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth() {
		// Needs the app context to be set, since it is dereferenced directly.
		return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A link target name as its code; an empty or unknown name is _self.
	 */
	public static short parseTarget(String target) {
		// Case-insensitive match against TARGETS; null never matches and falls through to 0, which
		// is _self.
		for (short i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equalsIgnoreCase(target)) {
				return i;
			}
		}
		return 0;
	}

	public static String targetToString(short target) {
		// Codes out of range, e.g. -1 or 4, fall back to _self, so every valid name survives
		// parseTarget followed by targetToString.
		if (target >= 0 && target < TARGETS.length) {
			return TARGETS[target];
		}
		return TARGETS[0];
	}

	/**
	 * Reads an image value into style. The value is "none", a colour ("#rgb", "rgb(...)"), or an
	 * image path, plain or as url(path), optionally followed by ",focus-path". An empty value
	 * takes defaultImage. source keeps the path as written, path has it resolved against
	 * owner's page.
	 */
	public static void parseImage(String value, CellStyle style, ElementView owner,
			String defaultImage) {
		// Every output is reset first so a reused style never keeps an earlier image, colour or
		// focus path; color itself is left alone and counts only when colorSet is true.
		style.hasImage = false;
		style.none = false;
		style.colorSet = false;
		style.hasFocusSource = false;
		style.focusSource = null;
		style.source = "";
		style.path = null;
		if (value == null || value.trim().length() == 0) {
			value = defaultImage;
		}
		// The default is checked the same way, so when both are empty the style ends with no
		// image.
		if (value == null || value.trim().length() == 0) {
			return;
		}
		value = value.trim();
		if (value.equalsIgnoreCase("none")) {
			style.none = true;
			return;
		}
		// Anything starting with # or rgb is read as a colour with transparent allowed, e.g.
		// "#f00" gives opaque red; an unreadable colour gives 0 from ColorUtil.
		if (value.startsWith("#") || value.toLowerCase().startsWith("rgb")) {
			style.colorSet = true;
			style.color = ColorUtil.parseColor(value, 0, true);
			return;
		}
		// The url(...) wrapper is stripped only when it both opens and closes the value; quotes
		// anywhere are then removed.
		if (value.toLowerCase().startsWith("url(") && value.endsWith(")")) {
			value = value.substring(4, value.length() - 1).trim();
		}
		value = value.replace("\"", "").replace("'", "");
		// Splits at the first comma: "a.png, b.png" gives source a.png and focus b.png, while an
		// empty focus part leaves hasFocusSource false.
		int comma = value.indexOf(',');
		if (comma >= 0) {
			String focus = value.substring(comma + 1).trim();
			value = value.substring(0, comma).trim();
			if (focus.length() > 0) {
				style.hasFocusSource = true;
				style.focusSource = owner != null ? owner.resolveUrl(focus) : focus;
			}
		}
		style.source = value;
		style.path = owner != null ? owner.resolveUrl(value) : value;
		// hasImage follows the resolved path, so an owner that resolves the source to "" turns the
		// image off.
		style.hasImage = style.path.length() > 0;
	}

	/**
	 * The parts of s between separators; empty parts are kept.
	 */
	public static ArrayList split(String s, char separator) {
		// Null gives an empty list but "" gives one empty element; e.g. "a,,b" gives [a, "", b]
		// and "a," gives [a, ""].
		ArrayList list = new ArrayList();
		if (s == null) {
			return list;
		}
		int start = 0;
		// Running i up to the length treats the end of the string as a final separator, so the
		// last part is always added.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == separator) {
				list.add(s.substring(start, i));
				start = i + 1;
			}
		}
		return list;
	}

	/**
	 * The id of a resource named like "R.drawable.name", or 0 when the app has none.
	 */
	public static int getResourceId(Context context, String name) {
		// Needs exactly three dot-separated parts starting with R; e.g. R.drawable.icon looks up
		// type drawable, name icon in the app's own package, and getIdentifier also answers 0 when
		// nothing matches.
		String[] parts = name.split("\\.");
		if (parts.length != 3 || !parts[0].equals("R")) {
			return 0;
		}
		return context.getResources().getIdentifier(parts[2], parts[1],
				context.getPackageName());
	}

	/**
	 * A file name for a cache entry: the MD5 of name in hex.
	 */
	public static String hashName(String name) {
		try {
			// Each digest byte becomes two lowercase hex digits, so the name is always 32
			// characters; if MD5 or UTF-8 were unavailable the fallback is a shorter, unpadded hex
			// of String.hashCode.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(name.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++) {
				// & 0xFF turns the signed byte into 0..255, so -1 prints as ff rather than
				// ffffffff.
				sb.append(String.format("%02x", d[i] & 0xFF));
			}
			return sb.toString();
		} catch (Exception ex) {
			return Integer.toHexString(name.hashCode());
		}
	}

	/**
	 * Where an address in an app's page points: addresses with a scheme ("http://", "sys:",
	 * "cache@" ...) and absolute paths stay as they are, a file address ("file:///x" or "file:/x")
	 * becomes its path, and other addresses are taken inside the app's folder appPath.
	 */
	public static String resolveUrl(String appId, String url, String appPath,
			String pushIdentifier, boolean secure) {
		if (url == null) {
			return "";
		}
		url = url.trim();
		if (url.startsWith("file:")) {
			return url.substring(url.startsWith("file://") ? 7 : 5);
		}
		// An empty url returns "" before appPath is consulted; "://" counts as a scheme only after
		// at least one character.
		if (url.length() == 0 || url.startsWith("/") || url.indexOf("://") > 0
				|| url.startsWith("sys:") || url.startsWith("data:")
				|| url.startsWith("cache@") || url.startsWith("javascript:")) {
			return url;
		}
		if (appPath == null || appPath.length() == 0) {
			return url;
		}
		// Exactly one slash joins folder and address: /app or /app/ with x.html both give
		// /app/x.html.
		return appPath.endsWith("/") ? appPath + url : appPath + "/" + url;
	}

	public static byte[] decodeBase64(String s) {
		// Invalid Base64 throws IllegalArgumentException from the platform decoder.
		return Base64.decode(s, Base64.DEFAULT);
	}

	/**
	 * Counts apart from eventIdCounter, so request and event ids can share values.
	 */
	private static int requestIdCounter = 0;

	public static synchronized int nextRequestId() {
		// Takes the same class lock as nextEventId, so calls to the two counters wait on each
		// other.
		return ++requestIdCounter;
	}

	/**
	 * Whether current is no earlier than last and at most the given minutes after it.
	 */
	public static boolean isWithinMinutes(long last, long current, int minutes) {
		// Times are in milliseconds and minutes is widened to long before multiplying, e.g. 5
		// gives 300000 ms; a current earlier than last counts as outside.
		return current >= last && current - last <= minutes * 60000L;
	}

	/**
	 * A header value that may hold any text, URL-encoded as UTF-8 (sent under a "$" name).
	 */
	public static String encodeHeader(String value) {
		try {
			// Null becomes "", and encoding follows form rules, e.g. "a b/é" gives a+b%2F%C3%A9.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 1 for HTML, 6 for XML, -1 for any other or no content type.
	 */
	public static int parseContentType(String contentType) {
		if (contentType == null) {
			return -1;
		}
		String ct = contentType.toLowerCase();
		// A plain substring test with html checked first, so application/xhtml+xml gives 1 and
		// text/xml gives 6.
		if (ct.indexOf("html") >= 0) {
			return 1;
		}
		if (ct.indexOf("xml") >= 0) {
			return 6;
		}
		return -1;
	}

	/**
	 * 2 (post) for "post", otherwise 1 (get).
	 */
	public static Integer parseRequestMethod(String method) {
		// method is trimmed and so must not be null; any other value, such as "put", maps to 1.
		return Integer.valueOf("post".equalsIgnoreCase(method.trim()) ? 2 : 1);
	}

	/**
	 * The session a URL belongs to: its host, or "" when it has none.
	 */
	public static String getSessionName(String url) {
		try {
			String host = new URI(url.trim()).getHost();
			return host != null ? host : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Whether a reply (HTML or XML) carries a &lt;fault&gt; whose faultcode is not 0. The
	 * faultcode, faultstring, faultactor and detail then go to the four buffers.
	 */
	public static boolean isHtmlFault(String content, StringBuffer code, StringBuffer message,
			StringBuffer actor, StringBuffer detail) {
		if (content == null) {
			return false;
		}
		// Only the first fault element counts; it is matched lazily, across lines and in any case,
		// without parsing the markup.
		Matcher m = Pattern.compile("<fault\\b[^>]*>(.*?)</fault\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content);
		if (!m.find()) {
			return false;
		}
		String fault = m.group(1);
		String c = faultPart(fault, "faultcode");
		// A missing faultcode or "0" means no fault, and the buffers are left untouched.
		if (c == null || c.equals("0")) {
			return false;
		}
		// code is cleared before it is set, while the other three buffers are appended to.
		code.setLength(0);
		code.append(c);
		message.append(nonNull(faultPart(fault, "faultstring")));
		actor.append(nonNull(faultPart(fault, "faultactor")));
		detail.append(nonNull(faultPart(fault, "detail")));
		return true;
	}

	private static String faultPart(String fault, String tag) {
		// tag goes into the pattern unescaped, so it must be a plain element name; the inner text
		// is trimmed, and null means the element is absent.
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + "\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(fault);
		return m.find() ? m.group(1).trim() : null;
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}

	/**
	 * Reads a client-config reply:
	 * &lt;clientconfig&gt;&lt;push bcsurl="" pnstcpurl=""/&gt;&lt;apn name="" pnsurl=""
	 * pnssslurl="" tcpurl=""/&gt;...&lt;/clientconfig&gt;. A server that gives an interface
	 * version is a new one. False when the reply is not XML.
	 */
	public static boolean parseClientConfig(String serverVersion, String xml,
			ClientConfigResponse response) {
		// A null result from the parser means the text is not XML, and response is left unfilled.
		XmlElement root = XmlParser.parse(xml);
		if (root == null) {
			return false;
		}
		// Any non-empty interface version marks the server as new.
		response.isNewServer = serverVersion != null && serverVersion.length() > 0;
		ArrayList push = root.getChildren("push");
		// Only the first push element is read; without one, bcsUrl and pnsTcpUrl keep their
		// earlier values.
		if (push.size() > 0) {
			XmlElement p = (XmlElement) push.get(0);
			response.bcsUrl = nonNull(p.getAttribute("bcsurl"));
			response.pnsTcpUrl = nonNull(p.getAttribute("pnstcpurl"));
		}
		ArrayList apns = root.getChildren("apn");
		// The four apn lists grow in step, one entry per apn element with "" for a missing
		// attribute, so index i means the same element in each; they are appended to, not cleared.
		for (int i = 0; i < apns.size(); i++) {
			XmlElement a = (XmlElement) apns.get(i);
			response.apnNames.add(nonNull(a.getAttribute("name")));
			response.apnPnsUrls.add(nonNull(a.getAttribute("pnsurl")));
			response.apnPnsSslUrls.add(nonNull(a.getAttribute("pnssslurl")));
			response.apnTcpPushUrls.add(nonNull(a.getAttribute("tcpurl")));
		}
		return true;
	}

	public static String getStringRes(Context context, String name) {
		// An unknown name gives id 0, for which getString throws Resources.NotFoundException.
		return context.getString(getResourceId(context, name));
	}

	/**
	 * Fills the format with year, month, day, hour, minute and second, in that order.
	 */
	public static String formatDateTime(String format) {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence + 1; a format such as "%04d-%02d-%02d" uses only the
		// first three values and String.format ignores the rest.
		return String.format(format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
	}

	/**
	 * Asks the camera for a photo in a new file of the app's folder, which becomes
	 * AppConfig.photoFile; the camera writes it through the app's file provider.
	 */
	public static Intent photoIntent(Context context) {
		// The current time in milliseconds keeps the name unique; the URI authority is the package
		// name plus ".files", which must match the app's FileProvider, and the camera gets write
		// permission on that URI only.
		AppConfig.photoFile = new File(AppConfig.getRootPath(),
				"photo" + System.currentTimeMillis() + ".jpg");
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files",
				AppConfig.photoFile);
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	/**
	 * Adds a copy of the image file to the media store's album and asks the scanner to pick it up.
	 */
	public static void saveToAlbum(String path, Context context) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		// Display name and type come from path, so a file without a known extension is stored as
		// application/octet-stream.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(path));
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A null insert result skips the copy but the scan broadcast is still sent.
		if (uri != null) {
			try {
				OutputStream out = context.getContentResolver().openOutputStream(uri);
				try {
					java.nio.file.Files.copy(file.toPath(), out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e("AppUtils", "saveToAlbum(): " + e.getMessage());
			}
		}
		// The scan request names the original file, not the media store copy.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Releases the script context behind the handle.
	 */
	public static void release(int handle) {
		org.mozilla.javascript.Context context = org.mozilla.javascript.Context
				.getContextByHandle(handle);
		// A handle with no context leaves nothing to exit, and the call does nothing.
		if (context != null)
			org.mozilla.javascript.Context.exit(context);
	}

	/**
	 * Puts the image that value names (defaultImage when value is empty), an url() or a plain
	 * address resolved against baseUrl, in the style's path.
	 */
	public static void parseImageUrl(String value, CellStyle style, String baseUrl, String defaultImage) {
		// Unlike parseImage, the url( test here is case-sensitive, and there is no none, colour or
		// focus handling.
		String url = value == null || value.trim().length() == 0 ? defaultImage : value.trim();
		if (url.startsWith("url(") && url.endsWith(")"))
			url = url.substring(4, url.length() - 1).trim();
		url = url.replace("\"", "").replace("'", "");
		if (baseUrl != null && url.indexOf(':') < 0 && !url.startsWith("/"))
			url = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + url;
		style.path = url;
	}
}
