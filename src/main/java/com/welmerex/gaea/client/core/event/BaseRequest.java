package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

import org.json.JSONObject;

/**
 * A request for a connection manager. The fields are copied into the queued RequestInfo.
 */
public class BaseRequest extends Event {
	public String appId;
	public int ownerId;
	public int requestType;
	public Object tag;
	public HeaderMap params = new HeaderMap();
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
}
