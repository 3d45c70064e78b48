/*
 * Exposes a direct form submit to page scripts. A script adds fields one by one into the base's
 * ajaxInfo list, then send hands the whole object to the connection manager picked by the
 * configured net mode.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.conn.DirectConnectManager;

import org.mozilla.javascript.Context;

/**
 * A page script's direct form submit (new JSDirectFormSubmitValue()), set up as a direct ajax
 * request, with its fields added by addField(name, value) or, for a file, addField(name, path,
 * true).
 */
public class JSDirectFormSubmitValue extends JSDirectAjaxValue {

	public JSDirectFormSubmitValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	/**
	 * args must hold at least two entries, or reading args[1] throws; fields are kept in the order
	 * added, and adding the same name twice adds two fields.
	 */
	public void jsFunction_addField(Object[] args) {
		DirectFormSubmitInfo field = new DirectFormSubmitInfo();
		field.name_ = Context.toString(args[0]);
		field.value_ = Context.toString(args[1]);
		// A third argument that converts to true marks a file field (type 1), whose value is a
		// path; a missing or false third argument gives a plain field (type 0).
		field.type_ = args.length > 2 && Context.toBoolean(args[2]) ? 1 : 0;
		// Every field of one object gets the same boundary, built from its hashCode in hex: hash
		// 0x1a2b gives "----GaeaForm1a2b".
		field.boundary_ = "----GaeaForm" + Integer.toHexString(hashCode());
		ajaxInfo.directSubmitDatas_.add(field);
	}

	public void jsFunction_send() {
		DirectConnectManager.getInstance(AppConfig.getInstance().netMode).sendFormSubmit(this);
	}
}
