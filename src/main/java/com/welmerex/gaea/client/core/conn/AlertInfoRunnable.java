/*
 * Shows an information alert with the given message, wrapped as a Runnable so it can be posted to
 * another thread. Before the alert appears, it resets the web view of the page controller
 * registered as dispatcher module 0, if that controller has one.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.util.AppUtils;

final class AlertInfoRunnable implements Runnable {
	final ConnectionManager owner;
	final String message;
	final Context context;

	AlertInfoRunnable(ConnectionManager owner, String message, Context context) {
		this.owner = owner;
		this.message = message;
		this.context = context;
	}

	public void run() {	
		PageController pageController = (PageController) EventDispatcher.getInstance().getModule((short) 0);
		// The reset is skipped when no web view has been created yet.
		if(pageController.webView!=null){
			pageController.webView.reset();
		}
		// The title comes from the tip string resource in the stored context. The empty third
		// text, null listener and 0 are passed to AppUtils unchanged.
		AppUtils.showAlert(AlertType.ALERT_INFO,
				StringResources.getString("EXMOBI_RES_MSG_TIP", this.context), this.message, "",
				null, 0, this.context);
	}
}
