/*
 * Bridges page scripts to the weibo screens. A script sets a post callback and a bind callback on
 * one object, then starts a post or a bind. Doing so makes that object the static weiboInfo, so
 * the code that receives the screen's result can call WeiboCallBack or WeiboBindCallBack on it.
 * Those turn the returned extras into one script object and pass it to the matching function.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.base.AppContext;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

import java.util.Iterator;

/**
 * The script's weibo request: the functions told what the weibo screens return, as one object
 * holding the returned extras. A page script sets one and starts a post or an account binding.
 */
public class JSWeiboInfo extends ScriptableObject {
	/** Ask the weibo app to post, and to bind an account. */
	public static final String ACTION_POST = "com.welmerex.gaea.client.action.WEIBO_POST";
	public static final String ACTION_BIND = "com.welmerex.gaea.client.action.WEIBO_BIND";
	/** The request whose results the weibo screens return. */
	public static JSWeiboInfo weiboInfo = new JSWeiboInfo(null, null);
	/** Told the result of a post. */
	public Function callback;
	/** Told the result of binding an account. */
	public Function bindCallback;

	/**
	 * Both arguments are ignored; the static weiboInfo is built with nulls, so its callbacks start
	 * unset.
	 */
	public JSWeiboInfo(JSWindowValue window, Object[] args) {
	}

	public void jsSet_callback(Function callback) {
		this.callback = callback;
	}

	public void jsSet_bindCallback(Function bindCallback) {
		this.bindCallback = bindCallback;
	}

	/**
	 * Asks the weibo app for a post (request 1920).
	 */
	public void jsFunction_post() {
		// Set before the activity starts, so the result goes to this object. A later post or bind
		// from another object takes its place.
		weiboInfo = this;
		AppContext.getAttachedActivity().startActivityForResult(new Intent(ACTION_POST), 1920);
	}

	/**
	 * Asks the weibo app to bind an account (request 1921).
	 */
	public void jsFunction_bind() {
		weiboInfo = this;
		AppContext.getAttachedActivity().startActivityForResult(new Intent(ACTION_BIND), 1921);
	}

	/**
	 * Passes the result extras of a post to callback as one object; with no callback set, nothing
	 * happens.
	 */
	public void WeiboCallBack(Bundle extras) {
		if (callback != null)
			callback.call(new Object[] { toJson(extras) });
	}

	/**
	 * Same for a binding, through bindCallback.
	 */
	public void WeiboBindCallBack(Bundle extras) {
		if (bindCallback != null)
			bindCallback.call(new Object[] { toJson(extras) });
	}

	/**
	 * Every extra becomes a string member: extras {code=0, ok=true} give {"code":"0","ok":"true"}.
	 * A null bundle gives {}, and a key whose put throws is left out.
	 */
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
		// the JSON text is a script expression as it stands, quotes and escapes included
		NativeJson value = new NativeJson();
		// The parentheses keep the opening brace from being read as a block when the text is
		// evaluated as script.
		value.setValue("(" + json.toString() + ")");
		return value;
	}
}
