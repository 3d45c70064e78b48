package com.welmerex.gaea.client.common;

import android.os.Build;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.model.AppInfo;

/**
 * The client's settings.
 */
public class AppConfig {
	private static AppConfig instance;
	private static AppInfo appInfo = new AppInfo();
	private static UpdateState updateState = new UpdateState();

	/**
	 * The gateway server that page requests go to, e.g. http://host:port/gaea (setting
	 * "gaea.server").
	 */
	public String serverUrl = System.getProperty("gaea.server", "");
	/**
	 * How ConnectManager2 handles requests (3: through the worker and the main thread).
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
		return AppContext.getContext().getFilesDir().getAbsolutePath() + "/";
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
