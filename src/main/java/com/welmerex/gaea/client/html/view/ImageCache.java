/*
 * Caches decoded images by path, once per process, behind a synchronized singleton. getDrawable
 * turns the given path into a file path, prefers a landscape variant in screen mode 1, and decodes
 * the file only on a cache miss. "sys:" names bypass the map and come from app resources.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Images by path, decoded once: "sys:name" is the app's drawable of that name, a remote address
 * its downloaded copy in the image cache folder, anything else a file.
 */
public class ImageCache {
	private static ImageCache instance;
	private final HashMap images = new HashMap();

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * In landscape (screenMode 1) a file "name_land.ext" beside the image is taken when there is
	 * one. null when the image can't be had.
	 */
	public synchronized Drawable getDrawable(String path, int screenMode) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Context context = AppContext.getContext();
		if (path.startsWith("sys:")) {
			// Resource drawables are looked up each call and not put in the map; an unknown name
			// gives id 0 and so null.
			int id = AppUtils.getResourceId(context, "R.drawable." + path.substring(4));
			return id == 0 ? null : context.getResources().getDrawable(id);
		}
		if (path.indexOf("://") > 0) {
			// A remote address maps to a file named by the hash of its last path part, so two
			// addresses ending in the same file name share one cached file.
			path = BaseRequest.imageCachePath + AppUtils.hashName(FileUtil.getFileName(path));
		}
		if (screenMode == 1) {
			int dot = path.lastIndexOf('.');
			// The dot must come after the last slash: "a/b.png" becomes "a/b_land.png", while
			// "a.d/b" has no extension and is left alone.
			if (dot > path.lastIndexOf('/')) {
				String land = path.substring(0, dot) + "_land" + path.substring(dot);
				if (new File(land).exists()) {
					path = land;
				}
			}
		}
		// Keyed by the final path, landscape variant included. A missing or undecodable file is
		// not remembered, so it is tried again on the next call.
		Drawable d = (Drawable) images.get(path);
		if (d == null && new File(path).exists()) {
			Bitmap b = BitmapFactory.decodeFile(path);
			if (b != null) {
				d = new BitmapDrawable(context.getResources(), b);
				images.put(path, d);
			}
		}
		return d;
	}
}
