/*
 * Holds the fields that every request event shares: who asked (appId, ownerId, page, view), what
 * to send (params, data, form and file parts, headers) and how to send it (mode, priority, cookie
 * handling, retries). Subclasses add their own fields.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ElementView;

import org.json.JSONObject;

/**
 * A request for a connection manager, posted as an event. The fields are copied into the queued
 * RequestInfo; a view's answer goes back to view.
 */
public class BaseRequest extends Event {
	/**
	 * Folder (ending in "/") where downloaded images are kept under hashed names.
	 */
	public static String imageCachePath = System.getProperty("java.io.tmpdir") + "/gaea/images/";

	public String appId;
	public int ownerId;
	public int requestType;
	public Object tag;
	public HeaderMap params = new HeaderMap();
	/**
	 * Starts empty; OutgoingRequest's constructor replaces it with appId, and UrlRequest's leaves
	 * it empty.
	 */
	public String queueAppId = "";
	public byte[] data;
	public int mode;
	public String resourceUrl;
	public HeaderMap formFields;
	public HeaderMap fileParts;
	public HeaderMap extraParams;
	public boolean persistent;
	public boolean highPriority;
	public JSONObject jsonCache;
	public String signHeader;
	public HeaderMap extraHeaders;
	public HtmlPage page;
	public String pageUrl;
	public ElementView view;
	/**
	 * Both cookie flags default to true, so a request sends and keeps cookies unless a caller
	 * turns them off.
	 */
	public boolean withCookie = true;
	public boolean saveCookie = true;
	public boolean background;
	public boolean silent;
	public int retryCount;
}
