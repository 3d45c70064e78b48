package com.baidu.frontia;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's data record: key/value pairs and an optional access list.
 */
public class FrontiaData {
	private JSONObject mData = new JSONObject();
	private FrontiaACL mACL;

	public void put(String key, Object value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Object get(String key) {
		return mData.opt(key);
	}

	/** Copies every pair of json into this record. */
	public void putAll(JSONObject json) {
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			put(key, json.opt(key));
		}
	}

	public JSONObject getData() {
		return mData;
	}

	public FrontiaACL getACL() {
		return mACL;
	}

	public void setACL(FrontiaACL acl) {
		mACL = acl;
	}

	public void setACLsByJSON(JSONObject json) {
		mACL = new FrontiaACL(json);
	}
}
