/*
 * Unlike OutgoingRequest, the constructor sets only appId and requestType, so queueAppId stays "".
 * postData holds a body kept apart from the inherited data, and requestMethod is a short.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

/**
 * A request to open a URL, with how its page is shown and kept.
 */
public class UrlRequest extends BaseRequest {
	public String appName;
	public String sessionName;
	public HeaderMap urlProperties = new HeaderMap();
	public HeaderMap chainProperties = new HeaderMap();
	public short requestMethod;
	public int sourceHint;
	public boolean hasUi;
	public boolean saveToFav;
	public boolean dataRequest;
	public boolean fireAndForget;
	public byte[] postData;

	public UrlRequest(String appId, int requestType) {
		this.appId = appId;
		this.requestType = requestType;
	}
}
