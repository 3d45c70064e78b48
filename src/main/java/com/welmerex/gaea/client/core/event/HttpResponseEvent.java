/*
 * Carries a response's status, headers and body, held either in data or at filePath.
 * PageController gives the body to a view when tag is an ElementView, and shows it as a page only
 * on status 200.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

import java.util.HashMap;

/**
 * The response of a request, delivered to the module that sent it.
 */
public class HttpResponseEvent extends BaseRequest {
	public int eventId;
	public int status;
	public HeaderMap headers = new HeaderMap();
	/**
	 * This field hides BaseRequest.data, so code that holds the event as a BaseRequest reads a
	 * different field.
	 */
	public byte[] data;
	public String filePath;
	/**
	 * -1 unknown, 1 HTML, 6 XML (AppUtils.parseContentType).
	 */
	public int contentType;
	public int sourceHint;
	public String sessionName;
	public Object callerTag;
	public Object userData;
	public boolean ignoreResponse;
	public HashMap<String, String> properties = new HashMap<String, String>();
}
