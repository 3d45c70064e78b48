/*
 * Exposed to page scripts through Rhino's jsSet_ and jsFunction_ naming. A script sets the
 * properties and the callback, then calls takePhoto or recordSound, which registers this holder
 * with the attached activity's processor and starts the capture. afterReturn later passes the
 * outcome to callback, so the callback must be set before the capture starts.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaActivity;
import com.welmerex.gaea.client.util.AppUtils;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script's pending capture: how the photo is kept, and the function told the outcome as
 * (success, path). A page script makes one, sets it and starts a photo or a sound recording.
 */
public class JSCameraWindowHolder extends ScriptableObject {
	/** Also put the photo in the album. */
	public boolean savealbum;
	/** Narrow the photo to this width in pixels; 0 or less keeps it as taken. */
	public int dstWidth;
	public Function callback;

	/**
	 * Neither argument is read, so every property starts at its Java default.
	 */
	public JSCameraWindowHolder(JSWindowValue window, Object[] args) {
	}

	public void jsSet_savealbum(boolean savealbum) {
		this.savealbum = savealbum;
	}

	public void jsSet_dstWidth(int dstWidth) {
		this.dstWidth = dstWidth;
	}

	public void jsSet_callback(Function callback) {
		this.callback = callback;
	}

	/**
	 * Asks the camera for a photo (request 1905).
	 */
	public void jsFunction_takePhoto() {
		// The attached activity must be a GaeaActivity, or the cast throws.
		GaeaActivity activity = (GaeaActivity) AppContext.getAttachedActivity();
		// The holder is registered before the capture activity starts, so it is in place before
		// any result can arrive.
		activity.processor.setCameraHolder(this);
		activity.startActivityForResult(AppUtils.photoIntent(activity), 1905);
	}

	/**
	 * Asks the sound recorder for a recording (request 1908).
	 */
	public void jsFunction_recordSound() {
		GaeaActivity activity = (GaeaActivity) AppContext.getAttachedActivity();
		activity.processor.setCameraHolder(this);
		activity.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 1908);
	}

	public void afterReturn(boolean success, String path) {
		// When no callback was set, the outcome is dropped.
		if (callback != null)
			callback.call(new Object[] { Boolean.valueOf(success), path });
	}
}
