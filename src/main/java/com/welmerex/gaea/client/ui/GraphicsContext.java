/*
 * Wraps one Canvas with helpers that build a fresh Paint per call from the shared base paint, so
 * colour and style changes never reach it. It also tracks the current clip as a Rectangle and
 * keeps at most one canvas save open for it.
 */
package com.welmerex.gaea.client.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.graphics.TextMetrics;
import com.welmerex.gaea.client.html.view.CellPosition;
import com.welmerex.gaea.client.html.view.ElementView;

/**
 * Draws the page elements on an Android canvas. Rectangles are in canvas coordinates, colours
 * are ARGB.
 */
public class GraphicsContext {
	private final Canvas canvas;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts as the whole canvas; getClip returns a copy.
	 */
	private Rectangle clip;
	private boolean clipSaved;

	public GraphicsContext(Canvas canvas) {
		this.canvas = canvas;
		clip = new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public Canvas getCanvas() {
		return canvas;
	}

	private Paint fill(int color, int strokeWidth, Paint.Style style) {
		// A copy of paint, so anti-aliasing and any settings on paint carry over while colour,
		// style and width stay local.
		Paint p = new Paint(paint);
		p.setColor(color);
		p.setStyle(style);
		p.setStrokeWidth(strokeWidth);
		return p;
	}

	private static RectF toRectF(Rectangle r) {
		return new RectF(r.x, r.y, r.getRight(), r.getBottom());
	}

	/**
	 * A negative alpha keeps the colour's own alpha; 0 to 1 scales it.
	 */
	public void fillRect(Rectangle r, int color, int strokeWidth, double alpha,
			Paint.Style style) {
		if (alpha >= 0) {
			// E.g. colour 0x80FF0000 with alpha 0.5 gives alpha 64, so 0x40FF0000; an alpha above
			// 1 counts as 1.
			int a = (int) (((color >>> 24) & 0xFF) * Math.min(alpha, 1d));
			color = (a << 24) | (color & 0xFFFFFF);
		}
		canvas.drawRect(toRectF(r), fill(color, strokeWidth, style));
	}

	public void drawRoundRect(Rectangle r, int color, int radius, int strokeWidth,
			Paint.Style style) {
		canvas.drawRoundRect(toRectF(r), radius, radius, fill(color, strokeWidth, style));
	}

	/**
	 * Rounds only the corners on the outer side that position names; a cell without a position
	 * keeps square corners.
	 */
	public void fillCellRect(Rectangle r, int color, int radius, int strokeWidth,
			Paint.Style style, CellPosition position) {
		boolean lt = false, rt = false, rb = false, lb = false;
		if (position != null) {
			switch (position) {
			case TOP: lt = rt = true; break;
			case BOTTOM: lb = rb = true; break;
			case LEFT: lt = lb = true; break;
			case RIGHT: rt = rb = true; break;
			case LEFT_TOP: lt = true; break;
			case RIGHT_TOP: rt = true; break;
			case LEFT_BOTTOM: lb = true; break;
			case RIGHT_BOTTOM: rb = true; break;
			}
		}
		// Android's radii are x,y pairs in the order top-left, top-right, bottom-right,
		// bottom-left; e.g. TOP rounds only the first two pairs.
		float[] radii = { lt ? radius : 0, lt ? radius : 0, rt ? radius : 0, rt ? radius : 0,
				rb ? radius : 0, rb ? radius : 0, lb ? radius : 0, lb ? radius : 0 };
		Path path = new Path();
		path.addRoundRect(toRectF(r), radii, Path.Direction.CW);
		canvas.drawPath(path, fill(color, strokeWidth, style));
	}

	public void fillTriangle(Point p1, Point p2, Point p3, int color, Paint.Style style) {
		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		path.close();
		canvas.drawPath(path, fill(color, 0, style));
	}

	public int getTextWidth(TextMetrics font, String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		return (int) Math.ceil(font.paint.measureText(text));
	}

	/**
	 * Places one line of text in area: hAlign and vAlign are percentages of the free space left
	 * of and above the text (0 left/top, 50 centre, 100 right/bottom). Text wider than maxWidth
	 * (the area's width when -1) is cut to fit.
	 */
	public void drawText(String text, int color, Rectangle area, int hAlign, int vAlign,
			TextMetrics font, int maxWidth) {
		if (text == null || text.length() == 0) {
			return;
		}
		Paint p = new Paint(font.paint);
		p.setColor(color);
		int limit = maxWidth < 0 ? area.width : maxWidth;
		// breakText counts how many leading characters fit in limit; the text is cut to that
		// count, but kept whole when not even one fits.
		int n = p.breakText(text, true, limit, null);
		if (n > 0 && n < text.length()) {
			text = text.substring(0, n);
		}
		int w = getTextWidth(font, text);
		// E.g. an area 100 wide at x 10 and text 40 wide with hAlign 50: x = 10 + 60 * 50 / 100 =
		// 40.
		int x = area.x + (area.width - w) * hAlign / 100;
		int y = area.y + (area.height - font.height) * vAlign / 100
				- p.getFontMetricsInt().ascent;
		canvas.drawText(text, x, y, p);
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	/**
	 * mode 0 stretches the image over area; 1 fits it inside area, centred, keeping its aspect.
	 */
	public void drawDrawable(Drawable d, Canvas c, Rectangle area, int mode) {
		int w = area.width, h = area.height;
		int iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
		if (mode == 1 && iw > 0 && ih > 0) {
			// Fitting example: an area 200 by 100 and an image 400 by 100 give 40000 > 20000, so
			// the height shrinks to 50 and the image is centred 25 down.
			if (iw * h > ih * w) {
				h = ih * w / iw;
			} else {
				w = iw * h / ih;
			}
		}
		// Mode 0, or an image with no intrinsic size, keeps the full area, so both offsets are 0.
		int x = area.x + (area.width - w) / 2;
		int y = area.y + (area.height - h) / 2;
		d.setBounds(x, y, x + w, y + h);
		d.draw(c);
	}

	public void drawDrawable(Drawable d, Canvas c, Rectangle area, ElementView owner) {
		drawDrawable(d, c, area, 0);
	}

	public void drawImage(Drawable d, Paint p, Rectangle area, int mode, ElementView owner) {
		// The drawable takes the paint's alpha, which changes the drawable itself for later draws
		// too.
		d.setAlpha(p.getAlpha());
		drawDrawable(d, canvas, area, mode);
	}

	/**
	 * A grey frame crossed in red: the image could not be had.
	 */
	public void drawErrorFrame(Rectangle r) {
		drawRoundRect(r, 0xFF999999, 0, 1, Paint.Style.STROKE);
		Paint p = fill(0xFFCC0000, 1, Paint.Style.STROKE);
		canvas.drawLine(r.x, r.y, r.getRight(), r.getBottom(), p);
		canvas.drawLine(r.getRight(), r.y, r.x, r.getBottom(), p);
	}

	/**
	 * A light grey box: the image is still on its way.
	 */
	public void drawLoadingFrame(Rectangle r) {
		fillRect(r, 0xFFE0E0E0, 0, -1, Paint.Style.FILL);
		drawRoundRect(r, 0xFF999999, 0, 1, Paint.Style.STROKE);
	}

	public Rectangle getClip() {
		return new Rectangle(clip);
	}

	public void setClip(Rectangle r) {
		// The previous clip's save is restored first, so each call replaces the clip instead of
		// intersecting with the last one, and saves never pile up.
		if (clipSaved) {
			canvas.restore();
		}
		canvas.save();
		canvas.clipRect(r.x, r.y, r.getRight(), r.getBottom());
		clipSaved = true;
		clip = new Rectangle(r);
	}
}
