/*
 * A page element for an audio clip. It keeps where the clip comes from and asks the recorder app
 * for a new recording when tapped. The result comes back under the element's own request code.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;

import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * An audio clip: a recording's file or a remote address. A tap asks the sound recorder for a
 * recording.
 */
public class AudioElement extends ElementView {
	/** Asks the recorder app for a recording; it returns the recording's path as the "dir" extra. */
	public static final String ACTION_RECORD = "com.welmerex.gaea.client.action.RECORD";

	public String source;
	public boolean remote;

	public AudioElement(HtmlNode node) {
		super(node);
		// Registering in the constructor gives the element its request code before any tap can
		// start the recorder.
		registerForResult();
	}

	public boolean onClick(ClickEvent event) {
		return startForResult(new Intent(ACTION_RECORD));
	}

	/**
	 * Only stores the values; refresh must be called for the element to be shown again.
	 */
	public void setSource(boolean remote, String source) {
		this.remote = remote;
		this.source = source;
	}

	/**
	 * Shows the element with its current source.
	 */
	public void refresh() {
		invalidate();
	}
}
