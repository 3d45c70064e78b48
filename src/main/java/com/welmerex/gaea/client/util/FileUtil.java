package com.welmerex.gaea.client.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtil {
	/**
	 * The last part of a path or URL, without its query.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Whether dir holds the cached copy of path, stored under the hash of its file name.
	 */
	public static boolean existsIn(String path, String dir) {
		String name = getFileName(path);
		if (name.length() == 0 || dir == null) {
			return false;
		}
		return new File(dir, AppUtils.hashName(name)).exists();
	}

	/**
	 * Opens a file path, a "file://" address, or "sys:name", the app's raw resource or drawable
	 * of that name; null when it can't be opened.
	 */
	public static InputStream openInputStream(String path, Context context) {
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		try {
			if (path.startsWith("sys:")) {
				String name = path.substring(4);
				int id = AppUtils.getResourceId(context, "R.raw." + name);
				if (id == 0) {
					id = AppUtils.getResourceId(context, "R.drawable." + name);
				}
				return id == 0 ? null : context.getResources().openRawResource(id);
			}
			return new FileInputStream(path);
		} catch (IOException ex) {
			return null;
		}
	}
}
