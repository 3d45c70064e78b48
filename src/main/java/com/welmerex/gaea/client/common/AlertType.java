/*
 * ConnectionManager shows ALERT_ASK as a question dialog and any other type as a plain message.
 */
package com.welmerex.gaea.client.common;

/**
 * Kinds of message dialog.
 */
public enum AlertType {
	ALERT_INFO,
	ALERT_ASK
}
