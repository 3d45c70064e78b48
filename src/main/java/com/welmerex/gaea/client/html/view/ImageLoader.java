package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images named by path: "file:///android_asset/..." or "res:..." from the app's assets,
 * anything else from the file system.
 */
public class ImageLoader {

	public Drawable loadDrawable(String path, Context context) {
		if (path == null)
			return null;
		String asset = null;
		if (path.startsWith("file:///android_asset/"))
			asset = path.substring("file:///android_asset/".length());
		else if (path.startsWith("res:"))
			asset = path.substring(4);
		if (asset == null) {
			if (path.startsWith("file://"))
				path = path.substring(7);
			return Drawable.createFromPath(path);
		}
		try {
			InputStream in = context.getAssets().open(asset);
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
