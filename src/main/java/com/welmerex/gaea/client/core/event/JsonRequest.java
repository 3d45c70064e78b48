/*
 * The body goes in json, which is separate from the inherited jsonCache.
 */
package com.welmerex.gaea.client.core.event;

import org.json.JSONObject;

/**
 * A request whose body is a JSON object.
 */
public class JsonRequest extends BaseRequest {
	public JSONObject json;
}
