package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

/**
 * A page, ajax, download or form request. Fields left at their defaults are not sent.
 */
public class OutgoingRequest extends BaseRequest {
	public byte[] body;
	/**
	 * Sent as request headers.
	 */
	public HeaderMap chainProperties = new HeaderMap();
	/**
	 * Sent as name:value records in the body.
	 */
	public HeaderMap urlProperties = new HeaderMap();
	public int sourceHint;
	public String sessionName;
	public Object callerTag;
	public boolean ignoreResponse;
	public boolean fireAndForget;
	public String pushIdentifier = "";

	public OutgoingRequest(String appId, int requestType) {
		this.appId = appId;
		this.requestType = requestType;
	}
}
