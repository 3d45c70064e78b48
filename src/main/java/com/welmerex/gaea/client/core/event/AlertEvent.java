/*
 * Carries an alert's kind, texts and listener as one event. PageController passes it unchanged to
 * module 3. Every field is public and is set only by the constructor.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.AlertType;

/**
 * Asks for an alert: an info message, or a question whose answer is sent back when OK is tapped.
 */
public class AlertEvent extends BaseRequest {
	public AlertType alertType;
	public String title;
	public String message;
	public String answer;
	public String extra;
	public Object listener;

	public AlertEvent(AlertType alertType, String title, String message, String answer,
			String extra, Object listener) {
		this.alertType = alertType;
		this.title = title;
		this.message = message;
		this.answer = answer;
		this.extra = extra;
		this.listener = listener;
	}
}
