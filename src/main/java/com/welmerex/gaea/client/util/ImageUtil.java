/*
 * Bitmap conversions: drawables into bitmaps, round-cornered copies, and width-capped re-encoding
 * of image files to a destination path. scaleImageAndGetPath wraps scaleImage so callers always
 * get a readable path, falling back to the source.
 */
package com.welmerex.gaea.client.util;

import java.io.IOException;
import java.io.FileOutputStream;
import java.io.File;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public class ImageUtil {
	public static Bitmap toBitmap(Drawable d) {
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			// An existing bitmap is returned itself, not copied, so drawing on it changes the
			// drawable too.
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours reporting -1, are drawn into a
		// 1×1 bitmap.
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	/**
	 * A copy of bitmap whose corners are cut to the given radius (transparent outside).
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded mask is drawn first; SRC_IN then keeps source pixels only where the mask is
		// opaque, so the corners stay transparent.
		c.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bitmap, 0, 0, p);
		return out;
	}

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
			// Height keeps the ratio through integer division, e.g. 1000×750 at width 400 gives
			// 300, with a floor of 1 pixel.
			int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		FileOutputStream out = null;
		try {
			File parent = new File(dst).getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(dst);
			// The format follows dst's extension, not the source's, at quality 90, which PNG
			// ignores.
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
		// Any failure, including a non-positive width or a source that cannot be decoded, returns
		// src, so the result may be unscaled.
		if (scaleImage(src, width, dst))
			return dst;
		return src;
	}
}
