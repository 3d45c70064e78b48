/*
 * Holds the client's settings in a lazily created singleton, with a few folders, flags and the
 * update state kept in static fields. loadConfig must run before the push and proxy fields or
 * getDataDir mean anything: until then they hold their defaults, and dataDir is null. Request
 * addresses are built from serverUrl, and reloadPushConfig reads the push settings that a
 * client-config reply wrote.
 */
package com.welmerex.gaea.client.common;

import java.io.File;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.model.AppInfo;

import java.util.Locale;

/**
 * The client's settings. The push/config part is loaded from PreferenceUtil: the push/config
 * server ("bcsUrl"), the client config address ("clientConfigUrl"), the user and SIM
 * ("msisdn", "imsi", "userName", "ec") and the proxy ("useProxy", "proxyHost", "proxyPort",
 * "httpsPort").
 */
public class AppConfig {
	/** The file the camera is told to write to; read and cleared when the capture returns. */
	public static File photoFile;
	/** Folder for recorded audio; must end with a separator. */
	public static String tempDir;
	/** Tablets show the pad layouts in landscape. */
	public static boolean isPad;
	/**
	 * Set by loadConfig to the files folder, with a trailing slash.
	 */
	public static String workDir;
	/**
	 * The lowercased extra info of the active network, or null when there is none; set by
	 * loadConfig.
	 */
	public static String apnName;
	private static String dataDir;
	private static AppConfig instance;
	private static AppInfo appInfo = new AppInfo();
	private static UpdateState updateState = new UpdateState();

	/**
	 * The gateway server that page requests go to, e.g. http://host:port/gaea (setting
	 * "gaea.server").
	 */
	public String serverUrl = System.getProperty("gaea.server", "");
	/**
	 * How DirectConnectManager handles requests (3: through the worker and the main thread).
	 */
	public int netMode = 3;
	public int dialogTheme = 0;
	/**
	 * Height in pixels kept free at the top of the screen (status bar); popups do not open above
	 * it.
	 */
	public int topInset;
	public String buildVersion = "Android ";
	public String releaseVersion = Build.VERSION.RELEASE;
	public String phoneModel = Build.MODEL;
	public boolean isLandscape;
	/** Set when the screen changed, so pages lay out again before their next paint. */
	public boolean needsRelayout;
	/** Captured photos also go to the album. */
	public boolean autoSaveToAlbum;
	public String clientConfigUrl = "";
	public String bcsUrl = "";
	public String msisdn = "";
	public String imsi;
	public String userName = "";
	public String ec = "";
	public String license;
	public String userAgent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
	public boolean noReturn;
	public boolean useProxy;
	public String proxyHost = "";
	public int proxyPort = 80;
	public int httpsPort = 443;
	public String pushBcsUrl = "";
	public boolean apnPush;

	/**
	 * Synchronized, so two threads asking at once still get the same instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getDefaultUrl() {
		return serverUrl;
	}

	/**
	 * The gateway URL for a request type.
	 */
	public String getRequestUrl(int type) {
		return serverUrl + "?reqtype=" + type;
	}

	/**
	 * The client's working folder, ending with '/'.
	 */
	public static String getRootPath() {
		// Computed anew from AppContext on every call, so the context must already be set; it
		// names the same folder that loadConfig stores in workDir.
		return AppContext.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * The application's data folder, ending with '/'.
	 */
	public static String getDataDir() {
		return dataDir;
	}

	/**
	 * Reads the settings; the data and work folders and the current APN come from the context.
	 */
	public void loadConfig(Context context, int mode, boolean reload) {
		dataDir = context.getApplicationInfo().dataDir + "/";
		workDir = context.getFilesDir().getAbsolutePath() + "/";
		clientConfigUrl = PreferenceUtil.getString(context, "clientConfigUrl", "");
		bcsUrl = PreferenceUtil.getString(context, "bcsUrl", "");
		msisdn = PreferenceUtil.getString(context, "msisdn", "");
		imsi = PreferenceUtil.getString(context, "imsi", "");
		userName = PreferenceUtil.getString(context, "userName", "");
		ec = PreferenceUtil.getString(context, "ec", "");
		// Only the exact string "true" turns the proxy on; anything else, including "TRUE", leaves
		// it off.
		useProxy = "true".equals(PreferenceUtil.getString(context, "useProxy", "false"));
		proxyHost = PreferenceUtil.getString(context, "proxyHost", "");
		// Ports are stored as strings, and a stored value that is not a number makes parseInt
		// throw NumberFormatException out of this method.
		proxyPort = Integer.parseInt(PreferenceUtil.getString(context, "proxyPort", "80"));
		httpsPort = Integer.parseInt(PreferenceUtil.getString(context, "httpsPort", "443"));
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service or an active network, apnName becomes null.
		NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
		apnName = ni != null && ni.getExtraInfo() != null
				? ni.getExtraInfo().toLowerCase() : null;
	}

	/**
	 * Re-reads the push settings that the client-config reply wrote.
	 */
	public void reloadPushConfig(Context context) {
		// The key "pushBCSUrl" is a separate setting from the "bcsUrl" that loadConfig reads.
		pushBcsUrl = PreferenceUtil.getString(context, "pushBCSUrl", "");
		apnPush = "true".equals(PreferenceUtil.getString(context, "isApnPush", "false"));
	}

	/**
	 * The push/config server's address, from the "bcsUrl" setting.
	 */
	public String getBcsUrl() {
		return bcsUrl;
	}

	/**
	 * The context's language as "language-country", e.g. "zh-cn".
	 */
	public String getAcceptLanguage(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		String country = l.getCountry();
		// A locale with no country gives just the language, e.g. "en".
		return (l.getLanguage() + (country.length() > 0 ? "-" + country : "")).toLowerCase();
	}

	/**
	 * The Wi-Fi MAC address, or "" when there is none to read.
	 */
	public String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac != null ? mac : "";
		} catch (Exception e) {
			// Any failure while reading, such as a missing service, also gives "".
			return "";
		}
	}

	public static AppInfo getAppInfo() {
		return appInfo;
	}

	public static UpdateState getUpdateState() {
		return updateState;
	}

	/**
	 * The client update being fetched: localPath is the downloaded package, "" while none.
	 */
	public static class UpdateState {
		public String localPath = "";
	}
}
