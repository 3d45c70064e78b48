/*
 * Builds a dialog whose content is a vertical layout holding the message text and an OK button,
 * with a Cancel button added below it only for ALERT_ASK. Both buttons start out only dismissing
 * the dialog, and setOnOkClickListener can swap OK's handler after construction.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AlertType;

/**
 * A titled message with an OK button, and a Cancel button for questions. OK closes the dialog
 * until setOnOkClickListener gives it other work.
 */
public class MessageDialog extends Dialog {
	public AlertType type;
	public TextView messageView;
	public Button okButton;
	public Button cancelButton;

	public MessageDialog(Context context, AlertType type, String message, String title, int theme) {
		super(context, theme);
		this.type = type;
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(okButton);
		// For any other type cancelButton stays null, so code that reads it must check the type
		// first.
		if (type == AlertType.ALERT_ASK) {
			cancelButton = new Button(context);
			cancelButton.setText(android.R.string.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			layout.addView(cancelButton);
		}
		setContentView(layout);
	}

	/**
	 * This replaces the dismissing listener rather than adding to it, so the new listener must
	 * call dismiss itself if the dialog should close.
	 */
	public void setOnOkClickListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
}
