package com.welmerex.gaea.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.app.xml.XmlElement;
import com.welmerex.gaea.client.app.xml.XmlParser;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.core.conn.ClientConfigResponse;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the client.
 */
public class AppUtils {
	/**
	 * Runs posted work on the main thread.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	private static int requestIdCounter = 0;

	/**
	 * Shows a message box on the main thread, on the given context or else the client's. A
	 * DialogInterface.OnClickListener given as listener runs when OK is tapped.
	 */
	public static void showAlert(AlertType type, final String title, final String message,
			String extra, final Object listener, int flags, Context context) {
		final Context c = context != null ? context : AppContext.getContext();
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(c).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok,
								listener instanceof DialogInterface.OnClickListener
										? (DialogInterface.OnClickListener) listener : null)
						.show();
			}
		});
	}

	public static synchronized int nextRequestId() {
		return ++requestIdCounter;
	}

	public static long parseLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Whether current is no earlier than last and at most the given minutes after it.
	 */
	public static boolean isWithinMinutes(long last, long current, int minutes) {
		return current >= last && current - last <= minutes * 60000L;
	}

	/**
	 * The parts of s between separators, empty ones included.
	 */
	public static ArrayList split(String s, char separator) {
		ArrayList parts = new ArrayList();
		int start = 0;
		int i;
		while ((i = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		parts.add(s.substring(start));
		return parts;
	}

	/**
	 * A header value that may hold any text, URL-encoded as UTF-8 (sent under a "$" name).
	 */
	public static String encodeHeader(String value) {
		try {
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
		Matcher m = Pattern.compile("<fault\\b[^>]*>(.*?)</fault\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content);
		if (!m.find()) {
			return false;
		}
		String fault = m.group(1);
		String c = faultPart(fault, "faultcode");
		if (c == null || c.equals("0")) {
			return false;
		}
		code.setLength(0);
		code.append(c);
		message.append(nonNull(faultPart(fault, "faultstring")));
		actor.append(nonNull(faultPart(fault, "faultactor")));
		detail.append(nonNull(faultPart(fault, "detail")));
		return true;
	}

	private static String faultPart(String fault, String tag) {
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
		XmlElement root = XmlParser.parse(xml);
		if (root == null) {
			return false;
		}
		response.isNewServer = serverVersion != null && serverVersion.length() > 0;
		ArrayList push = root.getChildren("push");
		if (push.size() > 0) {
			XmlElement p = (XmlElement) push.get(0);
			response.bcsUrl = nonNull(p.getAttribute("bcsurl"));
			response.pnsTcpUrl = nonNull(p.getAttribute("pnstcpurl"));
		}
		ArrayList apns = root.getChildren("apn");
		for (int i = 0; i < apns.size(); i++) {
			XmlElement a = (XmlElement) apns.get(i);
			response.apnNames.add(nonNull(a.getAttribute("name")));
			response.apnPnsUrls.add(nonNull(a.getAttribute("pnsurl")));
			response.apnPnsSslUrls.add(nonNull(a.getAttribute("pnssslurl")));
			response.apnTcpPushUrls.add(nonNull(a.getAttribute("tcpurl")));
		}
		return true;
	}
}
