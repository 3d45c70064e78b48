package com.welmerex.gaea.client.html.js;

import android.os.Bundle;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

import java.util.Iterator;

/**
 * The script's weibo request: the functions told what the weibo screens return, as one object
 * holding the returned extras.
 */
public class JSWeiboInfo {
	public static JSWeiboInfo weiboInfo = new JSWeiboInfo();
	/** Told the result of a post. */
	public Function callback;
	/** Told the result of binding an account. */
	public Function bindCallback;

	public void WeiboCallBack(Bundle extras) {
		if (callback != null)
			callback.call(new Object[] { toJson(extras) });
	}

	public void WeiboBindCallBack(Bundle extras) {
		if (bindCallback != null)
			bindCallback.call(new Object[] { toJson(extras) });
	}

	private static NativeJson toJson(Bundle extras) {
		JSONObject json = new JSONObject();
		if (extras != null) {
			Iterator it = extras.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				try {
					json.put(key, String.valueOf(extras.get(key)));
				} catch (Exception e) {
				}
			}
		}
		return new NativeJson(json.toString());
	}
}
