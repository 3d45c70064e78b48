/*
 * Base for views that play animation frames: the subclass keeps the decoder and the frame on show,
 * and refresh paints that frame.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.html.view.gif.GifDecoder;

/**
 * Something that shows the frames of frameSource, one at a time, in currentFrame.
 */
abstract class AnimationHost {
	GifDecoder frameSource;
	Bitmap currentFrame;

	/**
	 * Paints currentFrame.
	 */
	abstract void refresh();
}
