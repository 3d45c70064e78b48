/*
 * Builds and shows an ask-style MessageDialog with the ConnectionManager's askMessage. It resets
 * the page web view first, shows the dialog, then attaches AskClickListener so the OK click
 * reports the answer back through the event dispatcher.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.activity.MessageDialog;

final class AskDialogRunnable implements Runnable {
	final ConnectionManager owner;
	final Context context;

	AskDialogRunnable(ConnectionManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public void run() {
		// The dialog is attached to AppContext.currentContext, while this.context is only used for
		// the string lookup here and for the event sent later by the click listener.
		MessageDialog dialog = new MessageDialog(
				AppContext.currentContext,
				AlertType.ALERT_ASK,
				this.owner.askMessage,
				StringResources.getString("exmobi_res_msg_ask",
						this.context), AppConfig.getInstance().dialogTheme);
		PageController pageController = (PageController) EventDispatcher.getInstance().getModule((short) 0);
		if(pageController.webView!=null){
			pageController.webView.reset();
		}
		dialog.show();
		// The listener is attached after show(). It keeps this runnable so it can later reach both
		// the ConnectionManager and the stored context.
		dialog.setOnOkClickListener(new AskClickListener(this, dialog));
	}
}
