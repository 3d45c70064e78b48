/*
 * Names a fallback client image by its "sys:" key.
 */
package com.welmerex.gaea.client.html.view;

/**
 * Client images that pages fall back on, named "sys:" and the drawable resource's name.
 */
public class ResourceScope {
	public static final String SYSTEM_COMMON_OVERLAY = "sys:exmobi_common_overlay";
}
