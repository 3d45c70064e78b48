/*
 * Holds one action an alert asks for, with defaults (url "", requestMethod 1, dataMethod "") so
 * that only appId can be null. completed starts false.
 */
package com.welmerex.gaea.client.html.dom;

/**
 * An action an &lt;alert&gt; asks for: the URL to open, how (requestMethod from
 * AppUtils.parseRequestMethod, dataMethod "1" get / "2" post, "" unset) and for which app.
 */
public class NextAction {
	public String url = "";
	public Integer requestMethod = Integer.valueOf(1);
	public String dataMethod = "";
	public String appId;
	public boolean completed;
}
