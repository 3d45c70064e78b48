package com.welmerex.gaea.client.net;

import com.welmerex.gaea.client.common.HeaderMap;

/**
 * One request: what it sends and how its response is delivered.
 */
public class RequestInfo {
	public int requestId;
	/**
	 * For the push server, its command (6 open URL, 7 submit, 19 channel list, 20 push params,
	 * 21 subscribe, 22 latest client).
	 */
	public int requestType;
	public String appId;
	public byte[] body;
	public HeaderMap headerParams;
	public HeaderMap bodyParams;
	public HeaderMap formParams;
	public boolean skipSizeCheck;
	public int sourceHint;
	public String sessionName;
	public Object callerTag;
	public Object userData;
	public boolean ignoreResponse;
	public String pushIdentifier = "";
}
