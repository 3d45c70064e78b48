package com.welmerex.gaea.client.common;

/**
 * Kinds of alert.
 */
public final class AlertType {
	public static final int ALERT_INFO = 0;
}
