package com.baidu.frontia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's access list: public read and write rights, kept as the JSON that
 * the storage servers store beside a file or record.
 */
public class FrontiaACL {
	private JSONObject mAcl;

	public FrontiaACL() {
		this(null);
	}

	public FrontiaACL(JSONObject json) {
		mAcl = json != null ? json : new JSONObject();
	}

	public void setPublicReadable(boolean readable) {
		set("read", readable);
	}

	public boolean isPublicReadable() {
		return mAcl.optBoolean("read");
	}

	public JSONObject toJSON() {
		return mAcl;
	}

	private void set(String right, boolean on) {
		try {
			mAcl.put(right, on);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
