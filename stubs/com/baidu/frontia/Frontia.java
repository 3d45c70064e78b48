package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

/**
 * Stand-in for the cloud SDK's entry class: records the context and API key it is started with
 * and hands out the social-share stand-in of that start.
 */
public class Frontia {

	private static Context sContext;
	private static String sApiKey;
	private static FrontiaSocialShare sSocialShare;

	public static void init(Context context, String apiKey) {
		sContext = context;
		sApiKey = apiKey;
		sSocialShare = new FrontiaSocialShare();
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getApiKey() {
		return sApiKey;
	}

	public static FrontiaSocialShare getSocialShare() {
		return sSocialShare;
	}
}
