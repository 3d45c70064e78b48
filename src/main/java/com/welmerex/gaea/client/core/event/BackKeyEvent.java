package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * The back key, for page.
 */
public class BackKeyEvent extends Event {
	public HtmlPage page;
}
