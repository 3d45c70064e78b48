/*
 * Draws a 3x3 unlock pattern and reads it from touch. layoutPoints places the points from the view
 * size, lazily, on the first draw or touch after a size change. Touches add points to selected in
 * order. onDraw joins the selected points and trails a line to the finger, and ACTION_UP hands
 * their indices to the listener as digits. markError colours the stroke red and blocks touch until
 * clearTask runs clearPassword.
 */
package com.selrelio.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrelio.util.CircleHitUtil;
import com.selrelio.util.MathUtil;

import java.util.ArrayList;

/**
 * 九宫格手势密码：a 3x3 grid of points the user joins with one stroke. The points are numbered 0
 * to 8 row by row, and the finished stroke is reported as the digits of the points in the order
 * they were joined, e.g. "0124".
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	/** 点的状态 */
	static final int STATE_NORMAL = 0;
	static final int STATE_CHECK = 1;
	static final int STATE_ERROR = 2;

	static class Point {
		float x;
		float y;
		int index;
		int state = STATE_NORMAL;

		Point(float x, float y, int index) {
			this.x = x;
			this.y = y;
			this.index = index;
		}
	}

	/**
	 * Empty until layoutPoints first runs; onDraw and onTouchEvent both ensure that run before
	 * reading it.
	 */
	private Point[] points = new Point[9];
	/**
	 * Joined points in stroke order. Each point appears at most once, because select skips points
	 * already checked.
	 */
	private ArrayList selected = new ArrayList();
	private float radius;
	private boolean laidOut = false;
	/** 手指当前位置，画最后一段跟随线 */
	private float moveX;
	private float moveY;
	private boolean moving = false;
	/** 出错后到清除前不接受触摸 */
	private boolean touchEnabled = true;
	private OnCompleteListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Kept as one instance so that ACTION_DOWN can cancel a pending delayed clear.
	 */
	private final Runnable clearTask = new Runnable() {
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * 在视图正中的正方形里排布九个点，点半径为格宽的四分之一
	 */
	private void layoutPoints() {
		// For a 300x400 view: side 300, cell 100, left 0, top 50, radius 25, and point 4 sits at
		// (150, 200).
		float w = getWidth();
		float h = getHeight();
		float side = Math.min(w, h);
		float cell = side / 3;
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		radius = cell / 4;
		for (int i = 0; i < 9; i++) {
			points[i] = new Point(left + cell * (i % 3) + cell / 2, top + cell * (i / 3) + cell / 2, i);
		}
		laidOut = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Point positions depend on the size, so the next draw or touch recomputes them.
		laidOut = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!laidOut)
			layoutPoints();
		paint.setStrokeWidth(radius / 4);
		// 连线：从每个已选点画到下一个点，长度和角度由两点决定
		for (int i = 0; i < selected.size(); i++) {
			Point a = (Point) selected.get(i);
			float toX;
			float toY;
			if (i + 1 < selected.size()) {
				Point b = (Point) selected.get(i + 1);
				toX = b.x;
				toY = b.y;
			} else if (moving) {
				toX = moveX;
				toY = moveY;
			} else {
				break;
			}
			drawLine(canvas, a, toX, toY);
		}
		for (int i = 0; i < 9; i++) {
			Point p = points[i];
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(colorOf(p.state));
			canvas.drawCircle(p.x, p.y, radius, paint);
			// Chosen or failed points also get a filled dot a third of the radius across.
			if (p.state != STATE_NORMAL) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p.x, p.y, radius / 3, paint);
			}
		}
	}

	private void drawLine(Canvas canvas, Point a, float toX, float toY) {
		double length = MathUtil.distance(a.x, a.y, toX, toY);
		// The segment is drawn as a horizontal line of the right length, with the canvas rotated
		// by this angle about a. save and restore keep the rotation off later drawing.
		float degrees = (float) MathUtil.angle(toY - a.y, toX - a.x);
		paint.setColor(colorOf(a.state));
		canvas.save();
		canvas.rotate(degrees, a.x, a.y);
		canvas.drawLine(a.x, a.y, a.x + (float) length, a.y, paint);
		canvas.restore();
	}

	private int colorOf(int state) {
		if (state == STATE_ERROR)
			return Color.parseColor("#e21e25");
		if (state == STATE_CHECK)
			return Color.parseColor("#2f9af0");
		return Color.parseColor("#a0a0a0");
	}

	/**
	 * 触点所在的点，没有则为 null
	 */
	private Point hitPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			Point p = points[i];
			// The first point whose circle holds the touch is returned. With radius a quarter of a
			// cell, the circles never overlap.
			if (CircleHitUtil.isInCircle(x, y, radius, p.x, p.y))
				return p;
		}
		return null;
	}

	private void select(Point p) {
		// Ignores misses and points already checked, so passing over a point again adds nothing.
		if (p == null || p.state == STATE_CHECK)
			return;
		p.state = STATE_CHECK;
		selected.add(p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled)
			return true;
		if (!laidOut)
			layoutPoints();
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke cancels any pending clear, so a clear left over from before cannot wipe
			// it later. The stroke then starts from empty.
			removeCallbacks(clearTask);
			clearPassword();
			select(hitPoint(x, y));
			moving = true;
			break;
		case MotionEvent.ACTION_MOVE:
			select(hitPoint(x, y));
			break;
		case MotionEvent.ACTION_UP:
			moving = false;
			// A stroke that touched no point reports nothing.
			if (selected.size() > 0 && listener != null)
				listener.onComplete(getPassword());
			break;
		}
		// Stored for every action so the trailing line follows the finger.
		moveX = x;
		moveY = y;
		invalidate();
		return true;
	}

	/**
	 * Each index is one digit, so joining 0, 1, 2 and then 4 gives "0124", and the length equals
	 * the number of points.
	 */
	String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selected.size(); i++)
			sb.append(((Point) selected.get(i)).index);
		return sb.toString();
	}

	/**
	 * 把已选点标成错误，delay 毫秒后清除；期间不接受触摸
	 */
	public void markError(long delay) {
		for (int i = 0; i < selected.size(); i++)
			((Point) selected.get(i)).state = STATE_ERROR;
		// Touch stays off until clearTask runs clearPassword after delay.
		touchEnabled = false;
		invalidate();
		postDelayed(clearTask, delay);
	}

	public void clearPassword() {
		for (int i = 0; i < selected.size(); i++)
			((Point) selected.get(i)).state = STATE_NORMAL;
		selected.clear();
		touchEnabled = true;
		invalidate();
	}
}
