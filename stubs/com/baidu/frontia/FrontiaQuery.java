package com.baidu.frontia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's data query: a filter ({key: value} for equality,
 * {key: {"$gt": v}} or {"$lt": v} for ranges), a sort ({key: 1 or -1}), a limit (0 for no
 * limit) and a number of records to skip.
 */
public class FrontiaQuery {
	private JSONObject mFilter = new JSONObject();
	private JSONObject mSort = new JSONObject();
	private int mLimit;
	private int mSkip;

	public FrontiaQuery equalTo(String key, Object value) {
		put(mFilter, key, value);
		return this;
	}

	public FrontiaQuery greaterThan(String key, Object value) {
		return range(key, "$gt", value);
	}

	public FrontiaQuery lessThan(String key, Object value) {
		return range(key, "$lt", value);
	}

	public FrontiaQuery addSort(String key, boolean ascending) {
		put(mSort, key, ascending ? 1 : -1);
		return this;
	}

	public FrontiaQuery setLimit(int limit) {
		mLimit = limit;
		return this;
	}

	public JSONObject toJSONObject() {
		return mFilter;
	}

	public JSONObject getSort() {
		return mSort;
	}

	public int getLimit() {
		return mLimit;
	}

	public int getSkip() {
		return mSkip;
	}

	private FrontiaQuery range(String key, String op, Object value) {
		JSONObject ops = mFilter.optJSONObject(key);
		if (ops == null) {
			ops = new JSONObject();
			put(mFilter, key, ops);
		}
		put(ops, op, value);
		return this;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
