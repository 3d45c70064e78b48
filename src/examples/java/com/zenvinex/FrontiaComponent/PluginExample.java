/*
 * Acts as the host of the share component. It creates the component by name, hands it an activity
 * and keys, and walks its button row. It then calls the component's sharedata and showsocial
 * actions. The social share object is read back to see what was shown, and success and failure are
 * reported through it. Finally the scripts the component ran are printed.
 */
package com.zenvinex.FrontiaComponent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.zenvinex.FrontiaComponent.stub.Component;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: loads the share plug-in, sets its keys, shows its view, shares and opens the
 * sign-in page, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Component com = new ComponentFactory().createComponent("FrontiaComponent");
		com.setAndroidContext(host);
		com.set("baiduapikey", "example-api-key");
		// Script names the component runs when a share succeeds or fails; getCalledScripts lists
		// them afterwards.
		com.set("onsuccess", "shareDone");
		com.set("onfailure", "shareFailed");
		System.out.println("get baiduapikey: " + com.get("baiduapikey"));

		ViewGroup view = (ViewGroup) com.getView();
		// The first child of the component's view holds its buttons.
		ViewGroup buttons = (ViewGroup) view.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			System.out.println("button: " + ((Button) buttons.getChildAt(i)).getText());
		}

		// The action's argument is JSON text, and the six trailing arguments are passed as null.
		com.call("sharedata", "{\"title\":\"Hello\",\"content\":\"From the example\",\"linkurl\":\"http://example.org/\"}",
				null, null, null, null, null, null);
		// Lets tasks posted to the main looper within 100 ms run, so the share panel is shown
		// before it is inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FrontiaSocialShare share = Frontia.getSocialShare();
		System.out.println("share panels opened: " + share.getShowCount() + ", title: "
				+ share.getShownContent().getTitle() + ", link: " + share.getShownContent().getLinkUrl());
		// Reports a success and then a failure with code 3, so both outcomes reach the component.
		share.panelSucceeded();
		share.panelFailed(3, "denied");
		System.out.println("scripts run: " + com.getCalledScripts());

		com.call("showsocial", "", null, null, null, null, null, null);
		// Robolectric records the activity started by showsocial instead of launching it, and its
		// class name is printed.
		Intent intent = shadowOf(host).getNextStartedActivity();
		System.out.println("started: " + intent.getComponent().getClassName());
		com.release();
	}
}
