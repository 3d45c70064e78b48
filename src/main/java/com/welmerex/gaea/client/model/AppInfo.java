/*
 * Two plain fields that start as empty strings rather than null.
 */
package com.welmerex.gaea.client.model;

/**
 * The client's platform and account, which key download records.
 */
public class AppInfo {
	public String platform = "";
	public String account = "";
}
