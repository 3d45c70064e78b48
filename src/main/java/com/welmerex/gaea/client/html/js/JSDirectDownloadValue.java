/*
 * Exposes a direct download to page scripts. The constructor hands the window and script arguments
 * to the direct ajax base, and send passes this object to the connection manager picked by the
 * configured net mode. Afterwards downloadPath reads the saved location from the ajaxInfo the base
 * holds.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.conn.DirectConnectManager;

/**
 * A page script's direct download (new JSDirectDownloadValue()), set up as a direct ajax
 * request; the function called also reads downloadPath, where the file landed.
 */
public class JSDirectDownloadValue extends JSDirectAjaxValue {

	public JSDirectDownloadValue(JSWindowValue window, Object[] args) {
		super(window, args);
	}

	public String jsGet_downloadPath() {
		return ajaxInfo.mDirectDownloadPath;
	}

	/**
	 * The manager is looked up on every call, so a change of AppConfig's netMode between sends
	 * takes effect on the next send.
	 */
	public void jsFunction_send() {
		DirectConnectManager.getInstance(AppConfig.getInstance().netMode).sendDownload(this);
	}
}
