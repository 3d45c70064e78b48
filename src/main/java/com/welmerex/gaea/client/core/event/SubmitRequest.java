/*
 * Both maps start empty; pushIdentifier defaults to "" and sourceHint to 0, the same defaults
 * OutgoingRequest uses.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

/**
 * A form submit: its fields as body records, and its files as "name.filename" and
 * "name.data" (a local path) pairs.
 */
public class SubmitRequest extends BaseRequest {
	public HeaderMap bodyParams = new HeaderMap();
	public HeaderMap formParams = new HeaderMap();
	public int sourceHint;
	public String pushIdentifier = "";
}
