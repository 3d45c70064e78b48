/*
 * Wraps a script context, which the caller supplies, and forwards calls to functions named in it.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Context;

/**
 * A page's script: calls its functions by name.
 */
public class JScript {
	public Context jsContext;

	public JScript(Context jsContext) {
		this.jsContext = jsContext;
	}

	public void callJSFunction(String name, Object[] args) {
		jsContext.callFunction(name, args);
	}
}
