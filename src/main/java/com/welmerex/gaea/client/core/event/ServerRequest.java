package com.welmerex.gaea.client.core.event;

/**
 * A command to the app's page server.
 */
public class ServerRequest extends BaseRequest {
	public String appId;
	public int command;

	public ServerRequest(String appId, int command) {
		this.appId = appId;
		this.command = command;
	}
}
