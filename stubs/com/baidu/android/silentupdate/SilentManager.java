package com.baidu.android.silentupdate;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the plug-in loader: records the key, the RSA switch and the libraries it is asked
 * to load. It holds no plug-in library and decrypts nothing, so decrypt gives null and loadLib
 * gives false.
 */
public class SilentManager {

	private static String sKey;
	private static boolean sRsaEnabled;
	private static List<String> sLoadRequests = new ArrayList<String>();
	private static int sDecryptCount;

	public static void setKey(String key) {
		sKey = key;
	}

	public static String getKey() {
		return sKey;
	}

	public static void enableRSA(boolean enable) {
		sRsaEnabled = enable;
	}

	public static boolean loadLib(Context context, String dir, String fileName) {
		sLoadRequests.add(dir + "/" + fileName);
		return false;
	}

	/**
	 * The libraries asked for, as "dir/file".
	 */
	public static List<String> getLoadRequests() {
		return sLoadRequests;
	}

	public static String decrypt(String key, String content) {
		sDecryptCount++;
		return null;
	}

	public static int getDecryptCount() {
		return sDecryptCount;
	}
}
