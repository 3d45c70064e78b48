/*
 * Adds only the answered text; the other fields are inherited and unused here.
 */
package com.welmerex.gaea.client.core.event;

/**
 * The answer of an ask dialog, sent when OK is tapped.
 */
public class AskResultEvent extends BaseRequest {
	public String value;
}
