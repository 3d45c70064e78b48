/*
 * Sets only requestId, which is inherited from Event.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Cancels the queued request with requestId.
 */
public class CancelEvent extends BaseRequest {
	public CancelEvent(int requestId) {
		this.requestId = requestId;
	}
}
