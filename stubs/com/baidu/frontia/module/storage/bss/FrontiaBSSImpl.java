package com.baidu.frontia.module.storage.bss;

import android.content.Context;

import com.baidu.frontia.module.LocalFolder;
import com.baidu.frontia.module.storage.bss.FrontiaBSSListenerImpl.DataInfoListenerImpl;
import com.baidu.frontia.module.storage.bss.FrontiaBSSListenerImpl.DataInsertListenerImpl;
import com.baidu.frontia.module.storage.bss.FrontiaBSSListenerImpl.DataOperationListenerImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's data storage server: the app's records are kept in one JSON file,
 * root/bss/appKey.json (root: the system property "frontia.root" or else the app's files dir),
 * each as {"data": pairs, "acl": access list}. A query matches a record when every key equals the
 * record's value, or lies past "$gt" / before "$lt" (numbers by value, others as text). Every
 * answer reaches its listener before the call returns.
 */
public class FrontiaBSSImpl {
	public static final int ERR_IO = LocalFolder.ERR_IO;

	private LocalFolder mFolder;
	private String mAppKey;

	public FrontiaBSSImpl(Context context, String appKey) {
		mFolder = new LocalFolder(context, "bss");
		mAppKey = appKey;
	}

	public synchronized void insertData(JSONObject pairs, JSONObject acl,
			DataInsertListenerImpl listener) {
		try {
			JSONArray records = load();
			records.put(new JSONObject().put("data", pairs).put("acl", acl));
			save(records);
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess();
	}

	/** Matching records, ordered by sort ({key: 1 or -1}), after skip, at most limit (0: all). */
	public synchronized void findData(JSONObject query, final JSONObject sort, int limit,
			int skip, DataInfoListenerImpl listener) {
		String[] data;
		String[] acl;
		try {
			final List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray records = load();
			for (int i = 0; i < records.length(); i++) {
				if (matches(records.getJSONObject(i).getJSONObject("data"), query)) {
					found.add(records.getJSONObject(i));
				}
			}
			if (sort != null) {
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						for (Iterator<String> it = sort.keys(); it.hasNext();) {
							String key = it.next();
							int d = FrontiaBSSImpl.compare(a.optJSONObject("data").opt(key),
									b.optJSONObject("data").opt(key));
							if (d != 0) {
								return sort.optInt(key, 1) < 0 ? -d : d;
							}
						}
						return 0;
					}
				});
			}
			int from = Math.min(Math.max(skip, 0), found.size());
			int to = limit > 0 ? Math.min(found.size(), from + limit) : found.size();
			data = new String[to - from];
			acl = new String[to - from];
			for (int i = from; i < to; i++) {
				data[i - from] = found.get(i).getJSONObject("data").toString();
				JSONObject a = found.get(i).optJSONObject("acl");
				acl[i - from] = a != null ? a.toString() : null;
			}
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(data, acl);
	}

	/** Sets the pairs of newOne in every matching record; the count is of records changed. */
	public synchronized void updateData(JSONObject query, JSONObject newOne,
			DataOperationListenerImpl listener) {
		change(query, newOne, listener);
	}

	public synchronized void deleteData(JSONObject query, DataOperationListenerImpl listener) {
		change(query, null, listener);
	}

	/** Sets the pairs of newOne in every matching record, or with newOne null deletes it. */
	private void change(JSONObject query, JSONObject newOne, DataOperationListenerImpl listener) {
		long count = 0;
		try {
			JSONArray records = load();
			JSONArray kept = new JSONArray();
			for (int i = 0; i < records.length(); i++) {
				JSONObject data = records.getJSONObject(i).getJSONObject("data");
				if (matches(data, query)) {
					count++;
					if (newOne == null) {
						continue;
					}
					for (Iterator<String> it = newOne.keys(); it.hasNext();) {
						String key = it.next();
						data.put(key, newOne.get(key));
					}
				}
				kept.put(records.get(i));
			}
			save(kept);
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(count);
	}

	private static boolean matches(JSONObject data, JSONObject query) throws JSONException {
		for (Iterator<String> it = query.keys(); it.hasNext();) {
			String key = it.next();
			Object want = query.get(key);
			Object have = data.opt(key);
			if (have == null) {
				return false;
			}
			if (want instanceof JSONObject) {
				JSONObject range = (JSONObject) want;
				if (range.has("$gt") && compare(have, range.get("$gt")) <= 0) {
					return false;
				}
				if (range.has("$lt") && compare(have, range.get("$lt")) >= 0) {
					return false;
				}
			} else if (compare(have, want) != 0) {
				return false;
			}
		}
		return true;
	}

	/** Numbers by value, anything else by its text; a missing value comes first. */
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}

	private File store() {
		return new File(mFolder.top(), mAppKey + ".json");
	}

	private JSONArray load() throws IOException, JSONException {
		return new JSONArray(LocalFolder.read(store(), "[]"));
	}

	private void save(JSONArray records) throws IOException {
		LocalFolder.write(store(), records);
	}
}
