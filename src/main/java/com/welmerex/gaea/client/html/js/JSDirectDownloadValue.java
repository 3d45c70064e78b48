package com.welmerex.gaea.client.html.js;

/**
 * The object a script's direct download callback receives; downloadPath is where the file landed.
 */
public class JSDirectDownloadValue extends JSDirectAjaxValue {

	public String getDownloadPath() {
		return ajaxInfo.mDirectDownloadPath;
	}
}
