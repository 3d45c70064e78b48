package com.welmerex.gaea.client.html.view;

/**
 * Where an image named by a style is looked for.
 */
public enum ResourceScope {
	SYSTEM_COMMON_OVERLAY
}
