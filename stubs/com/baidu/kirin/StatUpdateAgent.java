package com.baidu.kirin;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the update-check SDK's agent: asks no server, answers every check with "no
 * update", and records each call as "name[arg, ...]" in recorded().
 */
public class StatUpdateAgent {
	private static final List<String> sRecorded = Collections
			.synchronizedList(new ArrayList<String>());

	public static List<String> recorded() {
		return sRecorded;
	}

	public static void checkUpdate(Context context, boolean useDefaultUI,
			CheckUpdateListener listener) {
		sRecorded.add("checkUpdate[" + useDefaultUI + "]");
		if (listener != null) {
			listener.onCheckUpdate(false);
		}
	}

	public static void postUserChoice(Context context, int choice, PostChoiceListener listener) {
		sRecorded.add("postUserChoice[" + choice + "]");
		if (listener != null) {
			listener.onPostChoice(choice);
		}
	}

	public static void setTestMode() {
		sRecorded.add("setTestMode[]");
	}
}
