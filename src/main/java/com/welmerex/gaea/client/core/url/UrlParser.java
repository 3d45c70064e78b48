/*
 * Tells a URL's scheme by matching it against a fixed list of prefixes, case ignored, and can also
 * give back what follows the prefix.
 */
package com.welmerex.gaea.client.core.url;

/**
 * Tells a URL's scheme.
 */
public class UrlParser {
	/**
	 * http:// and https:// give URL_HTTP, file:// URL_FILE, res:// URL_LOCALRES, script:
	 * URL_SCRIPT, anything else URL_UNKNOWN. reference receives the URL after its scheme
	 * (the whole URL when unknown).
	 */
	public static UrlScheme parseScheme(String url, StringBuffer reference) {
		String lower = url.trim().toLowerCase();
		String[] prefixes = { "http://", "https://", "file://", "res://", "script:" };
		// schemes runs parallel to prefixes by index, so both http forms give URL_HTTP.
		UrlScheme[] schemes = { UrlScheme.URL_HTTP, UrlScheme.URL_HTTP, UrlScheme.URL_FILE,
				UrlScheme.URL_LOCALRES, UrlScheme.URL_SCRIPT };
		for (int i = 0; i < prefixes.length; i++) {
			if (lower.startsWith(prefixes[i])) {
				if (reference != null) {
					reference.append(url.trim().substring(prefixes[i].length()));
				}
				return schemes[i];
			}
		}
		if (reference != null) {
			// An unknown URL is appended untrimmed.
			reference.append(url);
		}
		return UrlScheme.URL_UNKNOWN;
	}
}
