/*
 * Each call becomes an entry built by record, whose arguments print through List.toString, so
 * setAppChannel(context, "ch", true) records "setAppChannel[ch, true]".
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the statistics SDK's service: sends nothing, and records each call it is told as
 * "name[arg, ...]", in order, in recorded() (activities by class name, contexts left out).
 */
public class StatService {
	private static final List<String> sRecorded = Collections
			.synchronizedList(new ArrayList<String>());

	/** The calls recorded so far; clear it to start over. */
	public static List<String> recorded() {
		return sRecorded;
	}

	private static void record(String call, Object... args) {
		// A null argument prints as "null", and no arguments give "name[]".
		sRecorded.add(call + Arrays.asList(args));
	}

	public static void setAppKey(String appKey) {
		record("setAppKey", appKey);
	}

	public static void setAppChannel(String channel) {
		record("setAppChannel", channel);
	}

	public static void setAppChannel(Context context, String channel, boolean multi) {
		record("setAppChannel", channel, multi);
	}

	public static void setSessionTimeOut(int seconds) {
		record("setSessionTimeOut", seconds);
	}

	public static void setDebugOn(boolean on) {
		record("setDebugOn", on);
	}

	public static void setOn(Context context, int flag) {
		record("setOn", flag);
	}

	public static void setLogSenderDelayed(int seconds) {
		record("setLogSenderDelayed", seconds);
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy,
			int interval, boolean onlyWifi) {
		record("setSendLogStrategy", strategy, interval, onlyWifi);
	}

	public static void onEvent(Context context, String id, String label) {
		record("onEvent", id, label);
	}

	public static void onEvent(Context context, String id, String label, int weight) {
		record("onEvent", id, label, weight);
	}

	public static void onEventDuration(Context context, String id, String label, long duration) {
		record("onEventDuration", id, label, duration);
	}

	public static void onEventStart(Context context, String id, String label) {
		record("onEventStart", id, label);
	}

	public static void onEventEnd(Context context, String id, String label) {
		record("onEventEnd", id, label);
	}

	public static void onResume(Activity activity) {
		record("onResume", activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		record("onPause", activity.getClass().getName());
	}

	public static void onPageStart(Context context, String label) {
		record("onPageStart", label);
	}

	public static void onPageEnd(Context context, String label) {
		record("onPageEnd", label);
	}
}
