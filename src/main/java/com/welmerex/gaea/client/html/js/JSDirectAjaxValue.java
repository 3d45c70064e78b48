package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The object a script's direct ajax callback receives: status and responseText.
 */
public class JSDirectAjaxValue extends ScriptableObject {
	public AjaxValueInfo ajaxInfo;

	public int getStatus() {
		return ajaxInfo.mStatus;
	}

	public String getResponseText() {
		if (ajaxInfo.mResponseText == null) {
			return "";
		}
		try {
			return new String(ajaxInfo.mResponseText, "UTF-8");
		} catch (Exception e) {
			return new String(ajaxInfo.mResponseText);
		}
	}
}
