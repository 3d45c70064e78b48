package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Writes the image at src to dst, narrowed to width pixels with its aspect kept; an image
	 * already that narrow is written as it is. PNG files stay PNG, others become JPEG.
	 */
	public static boolean scaleImage(String src, int width, String dst) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null || width <= 0)
			return false;
		Bitmap scaled = bitmap;
		if (bitmap.getWidth() > width) {
			int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		FileOutputStream out = null;
		try {
			File parent = new File(dst).getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(dst);
			Bitmap.CompressFormat format = dst.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return scaled.compress(format, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The path of the scaled copy, or src itself when it could not be scaled.
	 */
	public static String scaleImageAndGetPath(String src, int width, String dst) {
		if (scaleImage(src, width, dst))
			return dst;
		return src;
	}
}
