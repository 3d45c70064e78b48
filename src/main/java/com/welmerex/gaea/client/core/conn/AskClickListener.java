/*
 * Handles the OK button of the ask dialog. It closes the dialog and, when the ConnectionManager's
 * askAnswer is non-empty, dispatches an AskResultEvent carrying that answer on dispatcher channel
 * 2.
 */
package com.welmerex.gaea.client.core.conn;

import android.view.View;

import com.welmerex.gaea.client.core.event.AskResultEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.activity.MessageDialog;

final class AskClickListener implements View.OnClickListener {
	final AskDialogRunnable owner;
	final MessageDialog dialog;

	AskClickListener(AskDialogRunnable owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		this.dialog.dismiss();
		// askAnswer is read when the button is clicked, not when the dialog was built. An empty
		// answer only closes the dialog and sends no event.
		if (this.owner.owner.askAnswer.length() > 0) {
			AskResultEvent event = new AskResultEvent();
			event.value = this.owner.owner.askAnswer;
			EventDispatcher.getInstance().sendEvent((short) 2, event, this.owner.context);
		}
	}
}
