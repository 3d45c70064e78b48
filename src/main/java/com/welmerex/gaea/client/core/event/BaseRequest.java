package com.welmerex.gaea.client.core.event;

/**
 * A request for a connection manager. The fields are copied into the queued RequestInfo.
 */
public class BaseRequest extends Event {
	public String appId;
	public int requestType;
	public byte[] data;
}
