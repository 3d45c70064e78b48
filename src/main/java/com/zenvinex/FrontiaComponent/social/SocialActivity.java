/*
 * Shows the sign-in screen, with its layout looked up by name through ResManager when the activity
 * is created.
 */
package com.zenvinex.FrontiaComponent.social;

import android.app.Activity;
import android.os.Bundle;

import com.zenvinex.FrontiaComponent.stub.ResManager;

/**
 * The plug-in's sign-in page, started by the sign-in button and by showsocial.
 */
public class SocialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.frontia_social"));
	}
}
