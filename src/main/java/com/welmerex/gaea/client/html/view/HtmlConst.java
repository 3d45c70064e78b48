/*
 * Names a client image by its "sys:" key.
 */
package com.welmerex.gaea.client.html.view;

/**
 * The client's own images, named "sys:" and the drawable resource's name.
 */
public class HtmlConst {
	public static final String SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY = "sys:exmobi_smallbubbles_overlay";
}
