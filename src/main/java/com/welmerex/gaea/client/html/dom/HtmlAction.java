/*
 * Carries a followed link as an event; the constructor fills the four request fields.
 */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.core.event.Event;

/**
 * A link to follow: its address, method ("" for a plain get, "script" for a javascript:
 * address), data to send, and target window code (see AppUtils.parseTarget). source is the view
 * that started it.
 */
public class HtmlAction extends Event {
	public String url;
	public String method;
	public String data;
	public short targetWindow;
	/**
	 * The constructor leaves this false, and callers set it afterwards.
	 */
	public boolean replace;

	public HtmlAction(String url, String method, String data, short targetWindow) {
		this.url = url;
		this.method = method;
		this.data = data;
		this.targetWindow = targetWindow;
	}
}
