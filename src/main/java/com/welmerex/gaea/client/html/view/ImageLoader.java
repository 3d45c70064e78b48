/*
 * Turns an image source named by a page into a drawable, through the shared cache and in the
 * current screen mode.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.AppUtils;

/**
 * Loads the images a page names, through the image cache.
 */
public class ImageLoader {
	/**
	 * source is resolved in page's app folder; null when there is no such image.
	 */
	public Drawable load(String source, HtmlPage page) {
		if (source == null || source.length() == 0) {
			return null;
		}
		String path = source;
		if (page != null) {
			// Without a page, source is handed to the cache as it is.
			path = AppUtils.resolveUrl(page.appId, source, page.appPath, page.pushIdentifier,
					page.secure);
		}
		return ImageCache.getInstance().getDrawable(path, HtmlPage.getScreenMode());
	}
}
