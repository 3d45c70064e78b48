package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.provider.MediaStore;

import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * An audio clip: a recording's file or a remote address. A tap asks the sound recorder for a
 * recording.
 */
public class AudioElement extends ElementView {
	public String source;
	public boolean remote;

	public AudioElement(HtmlNode node) {
		super(node);
		registerForResult();
	}

	public boolean onClick(ClickEvent event) {
		return startForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
	}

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
