/*
 * HtmlPage.paint passes it unchanged to every view and to the popup.
 */
package com.welmerex.gaea.client.core.event;

/**
 * How a page is painted: skipClip leaves the canvas clip to the caller.
 */
public class RenderOptions {
	public boolean skipClip;
}
