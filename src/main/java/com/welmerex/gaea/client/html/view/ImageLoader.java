package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images a page names: "file:///android_asset/..." from the app's assets, anything
 * else from the file system.
 */
public class ImageLoader {

	/**
	 * null when there is no such image.
	 */
	public Drawable load(String source, HtmlPage page) {
		if (source == null || source.length() == 0)
			return null;
		if (!source.startsWith("file:///android_asset/")) {
			if (source.startsWith("file://"))
				source = source.substring(7);
			return Drawable.createFromPath(source);
		}
		String asset = source.substring("file:///android_asset/".length());
		try {
			InputStream in = HtmlPage.appContext.getAssets().open(asset);
			try {
				return Drawable.createFromStream(in, asset);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
