/*
 * One static map for the whole process; getHeaders returns that map itself, not a copy.
 */
package com.welmerex.gaea.client.net;

import java.util.LinkedHashMap;

/**
 * Headers added to every background request, by name.
 */
public class CustomHeaders {
	private static LinkedHashMap headers = new LinkedHashMap();

	public static LinkedHashMap getHeaders() {
		return headers;
	}
}
