package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * An audio clip: a recording's file or a remote address.
 */
public class AudioElement extends ElementView {
	public String source;
	public boolean remote;

	public AudioElement(HtmlNode node) {
		super(node);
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
