package com.welmerex.gaea.client.core.event;

/**
 * What the page area shows.
 */
public enum ViewType {
	ShowNcView
}
