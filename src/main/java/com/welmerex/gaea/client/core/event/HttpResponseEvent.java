package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

/**
 * The response of a request, delivered to the module that sent it.
 */
public class HttpResponseEvent extends BaseRequest {
	public int eventId;
	public int status;
	public HeaderMap headers = new HeaderMap();
	public byte[] data;
	public String filePath;
}
