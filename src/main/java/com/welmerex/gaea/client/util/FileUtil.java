package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files under the client's folder.
 */
public class FileUtil {

	/**
	 * Creates the file and its folders when missing and returns it.
	 */
	public static File createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			Logger.log("FileUtil createFile(): " + e.getMessage());
		}
		return file;
	}

	/**
	 * Opens a file given by absolute path, file:// URL, or a path relative to the client's folder.
	 * Returns null when it cannot be read.
	 */
	public static InputStream openInputStream(String path, Context context) {
		if (path == null || path.length() == 0) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(AppConfig.getRootPath() + path);
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}
}
