/*
 * Keeps one photo request shared by every page script through static fields. A script sets the
 * width and the callback through any instance, then starts a gallery pick. Whoever receives the
 * picked path calls setPhotoPath, which records it and tells the callback once.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.AppContext;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * State of a script's request to pick a photo from the gallery; a page script sets it through
 * an instance and starts the pick of a photo or a video.
 */
public class JSUtil extends ScriptableObject {
	/** Narrow the picked photo to this width in pixels; 0 or less keeps it. */
	public static int pwidth;
	/** The path of the last picked photo. */
	public static String photoPath = "";
	/** Told the picked photo's path once, then dropped. */
	public static Function photoCallback;

	/**
	 * Both arguments are ignored: all state is static, so every instance reads and writes the same
	 * request.
	 */
	public JSUtil(JSWindowValue window, Object[] args) {
	}

	/**
	 * Writes the static field, so the last width any script set applies to the next pick from
	 * every page.
	 */
	public void jsSet_pwidth(int width) {
		pwidth = width;
	}

	public void jsSet_photoCallback(Function callback) {
		photoCallback = callback;
	}

	/**
	 * Asks the gallery for a photo (request 1912).
	 */
	public void jsFunction_pickPhoto() {
		AppContext.getAttachedActivity().startActivityForResult(
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1912);
	}

	/**
	 * Asks the gallery for a video (request 1919), which is moved into AppConfig.tempDir.
	 */
	public void jsFunction_pickVideo() {
		AppContext.getAttachedActivity().startActivityForResult(
				new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1919);
	}

	/**
	 * Called with the picked photo's path once the pick has a result.
	 */
	public static void setPhotoPath(String path) {
		photoPath = path;
		// The callback is taken and cleared before it runs. It is therefore told at most once per
		// setting, and a callback that sets a new one during the call keeps that new one.
		Function callback = photoCallback;
		photoCallback = null;
		if (callback != null)
			callback.call(new Object[] { path });
	}
}
