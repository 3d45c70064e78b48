/*
 * Holds the data for one outgoing call: a numeric type, slots for an Ajax, download or form-submit
 * value, the shared call info and an event id, tied to the DirectConnectManager that created it.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;

class AjaxCallHolder {
	final DirectConnectManager owner;
	public int type;
	public JSDirectAjaxValue ajaxValue;
	public JSDirectDownloadValue downloadValue;
	public JSDirectFormSubmitValue formValue;
	public AjaxValueInfo info;
	public int eventId;

	/**
	 * Starts with type 0 and every value slot null. eventId is not set here, so it keeps Java's
	 * default of 0 until a caller fills it in.
	 */
	public AjaxCallHolder(DirectConnectManager owner) {
		this.owner = owner;
		this.type = 0;
		this.ajaxValue = null;
		this.downloadValue = null;
		this.formValue = null;
		this.info = null;
	}
}
