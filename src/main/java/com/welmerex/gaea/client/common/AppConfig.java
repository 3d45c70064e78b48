package com.welmerex.gaea.client.common;

/**
 * Client settings.
 */
public class AppConfig {
	private static AppConfig instance;

	/**
	 * Height in pixels kept free at the top of the screen (status bar); popups do not open above
	 * it.
	 */
	public int topInset;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
}
