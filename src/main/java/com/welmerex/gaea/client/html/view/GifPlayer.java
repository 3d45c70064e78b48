/*
 * Runs a view's frame loop on its own daemon thread: it sets the view's bitmap, posts a redraw,
 * sleeps for that frame's delay, and moves on. Another thread ends it through stopPlaying or an
 * interrupt.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.view.gif.GifDecoder;

/**
 * Plays a GIF view's decoded frames: each becomes the view's bitmap for its display time, then
 * the next, round and round, until stopped or interrupted. A single frame is shown once.
 */
class GifPlayer extends Thread {
	private final GifImageView view;
	/**
	 * volatile so that stopPlaying from another thread is seen by the loop. The loop checks it
	 * only between frames, so a stop takes effect after the current sleep.
	 */
	private volatile boolean playing = true;

	GifPlayer(GifImageView view) {
		super("GifPlayer");
		this.view = view;
		setDaemon(true);
	}

	void stopPlaying() {
		playing = false;
	}

	@Override
	public void run() {
		GifDecoder decoder = view.gifDecoder;
		// The decoder is read once at start, so a decoder set later is not picked up by this
		// thread.
		if (decoder == null || decoder.frameCount() == 0) {
			return;
		}
		int i = 0;
		while (playing) {
			view.bitmap = decoder.frame(i);
			view.postRedraw();
			if (decoder.frameCount() == 1) {
				break;
			}
			try {
				sleep(decoder.getDelay(i));
			} catch (InterruptedException ex) {
				break;
			}
			// Wraps around: with 3 frames the order is 0, 1, 2, 0 and so on.
			i = (i + 1) % decoder.frameCount();
		}
	}
}
