package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ElementView;

import java.util.HashMap;

/**
 * A request to a server, posted as an event. Its answer goes back to view.
 */
public class BaseRequest extends Event {
	/**
	 * Folder (ending in "/") where downloaded images are kept under hashed names.
	 */
	public static String imageCachePath = System.getProperty("java.io.tmpdir") + "/gaea/images/";

	public HtmlPage page;
	public String pageUrl;
	public ElementView view;
	public HashMap params = new HashMap();
	public boolean withCookie = true;
	public boolean saveCookie = true;
	public boolean background;
	public boolean silent;
	public int retryCount;
}
