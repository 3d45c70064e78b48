/*
 * Path and stream helpers that put relative paths under the client's root folder from AppConfig,
 * read sys: names as packaged resources, find cached copies by hashed file name, and copy or
 * unpack bytes. Failures come back as null or false, not exceptions, except in gunzip, which
 * throws.
 */
package com.welmerex.gaea.client.util;

import java.io.OutputStream;
import java.io.FileOutputStream;
import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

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
		// Folders are made before createNewFile, which would otherwise fail; an existing file is
		// kept as it is, and an I/O error is only logged, so the returned File may not exist.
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
	 * The last part of a path or URL, without its query.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// The query is cut first so a slash inside it cannot move the name, e.g. a/b.png?x=1/2
		// gives b.png.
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
		// Only the file name decides the entry, not the rest of path, so two paths ending in the
		// same name map to one cached file.
		return new File(dir, AppUtils.hashName(name)).exists();
	}

	/**
	 * Opens an absolute path, a "file://" address, a path relative to the client's folder, or
	 * "sys:name", the app's raw resource or drawable of that name. Returns null when it cannot be
	 * read.
	 */
	public static InputStream openInputStream(String path, Context context) {
		if (path == null || path.length() == 0) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		try {
			if (path.startsWith("sys:")) {
				String name = path.substring(4);
				// raw is tried before drawable, so a raw resource wins when both share a name.
				int id = AppUtils.getResourceId(context, "R.raw." + name);
				if (id == 0) {
					id = AppUtils.getResourceId(context, "R.drawable." + name);
				}
				return id == 0 ? null : context.getResources().openRawResource(id);
			}
			File file = new File(path);
			if (!file.isAbsolute()) {
				// A relative path is joined to the root path as a string; a missing file throws
				// FileNotFoundException, caught as an IOException, giving null.
				file = new File(AppConfig.getRootPath() + path);
			}
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Unpacks gzip data.
	 */
	public static byte[] gunzip(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Non-gzip or corrupt input throws IOException to the caller.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Copies src over dst, creating dst's folder; false when either side fails.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = dst.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			in = new FileInputStream(src);
			// An existing dst is truncated and overwritten, and src is left in place.
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
