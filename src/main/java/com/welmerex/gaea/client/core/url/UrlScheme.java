/*
 * UrlParser gives URL_UNKNOWN to anything outside the other four.
 */
package com.welmerex.gaea.client.core.url;

/**
 * The kinds of URL a page or action can name.
 */
public enum UrlScheme {
	URL_HTTP, URL_FILE, URL_LOCALRES, URL_SCRIPT, URL_UNKNOWN
}
