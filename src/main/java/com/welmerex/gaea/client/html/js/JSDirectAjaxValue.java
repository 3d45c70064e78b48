/*
 * Each setter writes straight into one AjaxValueInfo, tied at construction to the creating
 * window's page. send hands this object to the DirectConnectManager for the configured net mode,
 * and the status and responseText getters read what the connection stored back.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.conn.DirectConnectManager;

import org.mozilla.javascript.ScriptableObject;

/**
 * A page script's direct ajax request (new JSDirectAjaxValue()): the script sets url, method,
 * data, showProcess and the names of its success and fail functions, and send() sends it. The
 * function called gets this object, with status and responseText.
 */
public class JSDirectAjaxValue extends ScriptableObject {
	public AjaxValueInfo ajaxInfo;

	public JSDirectAjaxValue(JSWindowValue window, Object[] args) {
		ajaxInfo = new AjaxValueInfo();
		ajaxInfo.mPage = window.getPageWindow();
	}

	public void jsSet_url(String url) {
		ajaxInfo.mUrl = url;
	}

	public void jsSet_method(String method) {
		ajaxInfo.mMethod = method;
	}

	public void jsSet_data(String data) {
		ajaxInfo.mData = data;
	}

	public void jsSet_showProcess(boolean showProcess) {
		ajaxInfo.isShowProcess = showProcess;
	}

	public void jsSet_successFunction(String name) {
		ajaxInfo.mDirectSuccessFunction = name;
	}

	public void jsSet_failFunction(String name) {
		ajaxInfo.mDirectFailFunction = name;
	}

	public int jsGet_status() {
		// This is 0, the int default, until a response is stored.
		return ajaxInfo.mStatus;
	}

	public String jsGet_responseText() {
		if (ajaxInfo.mResponseText == null) {
			return "";
		}
		try {
			// Response bytes are read as UTF-8; before any response the text is empty.
			return new String(ajaxInfo.mResponseText, "UTF-8");
		} catch (Exception e) {
			// Falls back to the platform's default charset if UTF-8 decoding throws.
			return new String(ajaxInfo.mResponseText);
		}
	}

	public void jsFunction_send() {
		DirectConnectManager.getInstance(AppConfig.getInstance().netMode).sendAjax(this);
	}
}
