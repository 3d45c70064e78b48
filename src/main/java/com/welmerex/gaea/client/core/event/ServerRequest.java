/*
 * PageController points its headers at params, sets destination 0 and forwards it to module 3.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A command to the app's page server, sent through the connection module like a page request.
 */
public class ServerRequest extends OutgoingRequest {

	public ServerRequest(String appId, int command) {
		super(appId, command);
	}
}
