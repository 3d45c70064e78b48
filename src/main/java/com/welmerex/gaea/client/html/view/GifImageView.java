/*
 * Shows an image element and plays it as a GIF inside the HTML view tree. setSrc resolves the
 * source: data URIs are decoded and saved, local files are checked and measured, and remote URLs
 * are either taken from the image cache directory or requested from the server on the first paint.
 * setImageBody writes received bytes into the cache directory and marks the image downloaded.
 * paint then decodes the file with GifDecoder, starts a GifPlayer and, while a player exists,
 * draws the bitmap field. Touch and performAction follow the src link, and pause, stop and dispose
 * end playback.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.ServerRequest;
import com.welmerex.gaea.client.core.event.TouchCancelEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.ViewFactory;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.gif.GifDecoder;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.ui.Rectangle;
import com.welmerex.gaea.client.ui.Size;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ElementView {
	private static final String TAG = "GifImgView";
	/**
	 * Animation thread. It is null when nothing plays, and stopPlayer clears it under this view's
	 * lock.
	 */
	private GifPlayer player = null;
	/**
	 * Natural image size taken from decodeBounds or loadBitmap. It is 0 until known.
	 */
	private int imageWidth, imageHeight;
	/**
	 * For a local path, true once the file exists, the path starts with "sys:", a data URI was
	 * given, or a cached copy was found.
	 */
	private boolean ready;
	private boolean local;
	private boolean downloaded;
	private boolean failed;
	private boolean paused;
	/**
	 * Requested size. setSrc stores -1 for "not given", and measure replaces it with the final
	 * size.
	 */
	private int specWidth, specHeight;
	private String path;
	private String rawUrl;
	public String src;
	public String alt;
	/**
	 * Placeholder loaded from alt through loadBitmap. It is drawn while no GIF is ready, and its
	 * intrinsic size backs getMeasure.
	 */
	private Drawable drawable;
	public short target;
	private Rect clipRect;
	/**
	 * Together with loadStarted, keeps paint from sending the server request twice. setSrc clears
	 * both flags for a new remote source.
	 */
	private boolean requested;

	/**
	 * Set from attribute 640 when it equals "true" in any case. When set, a file already in the
	 * image cache path is used instead of a server request.
	 */
	public boolean cacheable;

	/**
	 * Frame drawn by paint while a player exists. dispose recycles it, and paint skips a recycled
	 * bitmap.
	 */
	Bitmap bitmap;
	GifDecoder gifDecoder = null;

	public GifImageView(HtmlNode gifNode) {
		super(gifNode);
		// Sets render flag bit 1. initAttributes clears all flags again when src is empty.
		renderFlags |= 1;
		local = true;
		ready = false;
		downloaded = false;
		failed = false;
		paused = false;
		specWidth = specHeight = 0;
		path = "";
		rawUrl = "";
		alt = "";
		clipRect = new Rect();
		cachedSize = new Size(-1, -1);
		cacheable = false;
		drawRect = new Rectangle();
		requested = false;
		initAttributes();
	}

	/**
	 * Created with no Looper argument, so it is bound to the constructing thread's Looper.
	 * postRedraw sends it an empty message, and invalidate then runs on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	private void initAttributes() {
		AttributeSet attrs = getAttributes();
		// src comes from attribute 216, and the target from attribute 234 with default "_blank".
		src = attrs.getString(216, "");
		if (src.length() == 0)
			renderFlags = 0;
		target = AppUtils.parseTarget(attrs.getString(234, "_blank"));
	}

	final void postRedraw() {
		if (handler != null) {
			Message m = handler.obtainMessage();
			handler.sendMessage(m);
		}
	}

	private void requestImage() {
		// A cacheable file already in the cache directory is opened from its hashed cache name and
		// measured, with no network use.
		if (FileUtil.existsIn(this.path, BaseRequest.imageCachePath) && this.cacheable) {
			String hash = AppUtils.hashName(FileUtil.getFileName(path));
			path = BaseRequest.imageCachePath + hash;
			local = true;
			this.decodeBounds(path);
		} else {
			HtmlPage page = getPage();
			final ServerRequest request = new ServerRequest(page.appId, 6);
			// The request runs in the background and silently, with no cookies and no retries.
			request.withCookie = false;
			request.background = true;
			request.saveCookie = false;
			request.page = page;
			request.pageUrl = request.page.url;
			request.view = this;
			request.silent = true;
			request.retryCount = 0;
			request.params.put("url", path);
			request.params.put("appid",
					request.page.appId);
			if (request.page != null
					&& request.page.pushIdentifier.length() > 0)
				request.params.put("pushidentifier",
						request.page.pushIdentifier);
			if (request.page != null
					&& request.page.channelId.length() > 0)
				request.params.put("channelid",
						request.page.channelId);
			if (page.charset.length() > 0)
				request.params.put("charset", page.charset);

			ViewRegistry.getInstance().register(this);

			// The event is posted through AppUtils.handler, so postEvent runs later on that
			// handler's thread, after this paint returns.
			AppUtils.handler.post(new Runnable() {
				@Override
				public void run() {
					AppContext.getInstance().postEvent(request);
				}
			});
		}
	}

	private void followLink() {
		HtmlPage page = getPage();

		if (this.src != null && this.src.length() > 0) {
			String url = evaluate(src);
			// Script URLs are given to handleScriptUrl first. Only when it returns false does the
			// page run a link action with this view's target.
			if (!handleScriptUrl(url)) {
				if (url != null && url.length() > 0) {
					page.runAction(createAction(url, "", "", target),
							this,
							false,
							AppContext
									.actionHandler);
					// The animation is stopped after the page action is started.
					this.stopPlayer();
				}
			}
		}
	}

	@Override
	public int getMeasure(int which, Context context) {
		int value = 0;
		switch (which) {
		case 0:
			value = this.specWidth;
			if (value <= 0) {
				if (drawable != null)
					value = drawable.getIntrinsicWidth();
				else
					value = AppUtils.dip(30);
			}
			break;
		case 1:
			value = this.specHeight;
			if (value <= 0) {
				if (drawable != null)
					value = drawable.getIntrinsicHeight();
				else
					value = AppUtils.dip(30);
			}
			break;
		}
		return value;
	}

	@Override
	public void measure(int width, int height, int desiredWidth,
			int desiredHeight, Context context) {
		this.specWidth = desiredWidth;
		this.specHeight = desiredHeight;

		// Width given, height open: the height follows the aspect ratio. Example: specWidth 50 on
		// a 200x100 image gives 50*100/200 = 25. With no known image size, the height is 30 dip
		// and the width is capped at the available width.
		if (this.specWidth > 0 && this.specHeight < 0) {
			// proportionally determine specHeight
			if (this.imageWidth > 0)
				this.specHeight = this.specWidth * this.imageHeight
						/ this.imageWidth;
			else {
				if (width > this.specWidth)
					this.specHeight = AppUtils.dip(30);
				else {
					this.specWidth = width;
					this.specHeight = AppUtils.dip(30);
				}
			}

			// Integer division can round to 0, as 100*1/1000 for a 1000x1 image, so the minimum is
			// set to 1.
			if (imageHeight > 0 && imageWidth > 0 && specWidth > 0
					&& specHeight <= 0) {
				specHeight = 1;
			}
		} else if (this.specWidth < 0 && this.specHeight < 0) {
			this.specWidth = imageWidth;
			this.specHeight = imageHeight;
			if (this.specWidth > width && imageWidth != 0) {
				this.specWidth = width;
				this.specHeight = this.specWidth * this.imageHeight
						/ this.imageWidth;
			}
			if (imageWidth <= 0) {
				this.specHeight = AppUtils.dip(30);
				this.specWidth = AppUtils.dip(30);
			}
		} else if (this.specWidth < 0 && this.specHeight > 0) {
			if (this.imageHeight > 0) {
				this.specWidth = this.specHeight * this.imageWidth
						/ this.imageHeight;
				if (this.specWidth > width) {
					this.specWidth = width;
				}
			} else
				this.specWidth = AppUtils.dip(30);
			if (imageHeight > 0 && imageWidth > 0 && specHeight > 0
					&& specWidth <= 0) {
				specWidth = 1;
			}
		}

		if (imageWidth > 0 && imageHeight > 0 && specWidth > 0 && specHeight <= 0) {
			specHeight = 1;
		}
		if (imageWidth > 0 && imageHeight > 0 && specWidth <= 0 && specHeight > 0) {
			specWidth = 1;
		}

		// Any size still not positive, including the case where neither branch above matched, ends
		// as 30 dip.
		if (this.specWidth <= 0) {
			this.specWidth = AppUtils.dip(30);
		}
		if (this.specHeight <= 0) {
			this.specHeight = AppUtils.dip(30);
		}
		super.measuredWidth = this.specWidth;
		super.measuredHeight = this.specHeight;
	}

	@Override
	public void paint(final GraphicsContext g, Rectangle area,
			Context context, ViewFactory fac) {
		drawRect.set(area);
		// remote images are requested on the first paint
		if (!this.loadStarted && !requested && !local)
		{
			requestImage();
			requested = true;
			loadStarted = true;
		}
		if (local) {
			if (this.ready) {
				if (player == null) {
					// For local files the decoder is built only once per view. In this branch,
					// this paint draws no image; it only prepares playback.
					if (gifDecoder == null) {
						gifDecoder = new GifDecoder(
								path);
						if (!gifDecoder.isLoaded()) {
							gifDecoder.width = imageWidth;
							gifDecoder.height = imageHeight;
							InputStream is = FileUtil.openInputStream(
									path, context);
							gifDecoder.setInput(is);
							try {
								gifDecoder.decode();
							} catch (Exception ex) {
								invalidate();
							}
						}
					}
					if (player == null && !paused) {
						player = new GifPlayer(this);
						player.start();
					}
				} else {
					// With a player running, the current bitmap is scaled into the whole area.
					if (bitmap != null && !bitmap.isRecycled()) {
						this.clipRect.set(area.x,
								area.y,
								area.getRight(),
								area.getBottom());
						g.drawBitmap(bitmap, null,
								clipRect);
					}
				}
			} else {
				// A local image that is not ready shows the alt placeholder, or an error frame
				// when there is none.
				if (drawable != null) {
					g.drawDrawable(drawable, g.getCanvas(), area, this);
				} else {
					g.drawErrorFrame(area);
				}
			}
			// focus highlight
			if(isFocused()){
				g.drawRoundRect(area, ColorUtil.parseColor("#ff6e02", 0), 3, 0,
						Paint.Style.STROKE);
			}
		} else {
			if (downloaded) {
				if (player == null) {
					// Unlike the local branch, a new decoder is built on every paint while there
					// is no player.
					gifDecoder = new GifDecoder(
							path);
					if (!gifDecoder.isLoaded()) {
						File f = new File(path);
						try {
							InputStream is = new FileInputStream(f);
							gifDecoder.width = imageWidth;
							gifDecoder.height = imageHeight;
							gifDecoder.setInput(is);
							gifDecoder.decode();
						} catch (FileNotFoundException ex) {
							Log.e(TAG,
									"paint(): "
											+ ex.getMessage());
						}
					}
					if (player == null && !paused) {
						player = new GifPlayer(this);
						player.start();
					}
				} else {
					if (bitmap != null && !bitmap.isRecycled()) {
						this.clipRect.set(area.x,
								area.y,
								area.getRight(),
								area.getBottom());
						g.drawBitmap(bitmap, null,
								clipRect);
					}
				}
			} else {
				// Before download, a failed response without a placeholder shows an error frame,
				// the placeholder wins when present, and otherwise a loading frame is shown.
				if (drawable == null && failed) {
					g.drawErrorFrame(area);
				} else if (drawable != null) {
					g.drawDrawable(drawable, g.getCanvas(), area, this);
				} else {
					g.drawLoadingFrame(area);
				}
			}
			// focus highlight
			if(isFocused()){
				g.drawRoundRect(area, ColorUtil.parseColor("#ff6e02", 0), 3, 0,
						Paint.Style.STROKE);
			}
		}
	}

	@Override
	public void init(ElementView parent, Context context) {
		super.init(parent, context);
		AttributeSet attrs = getAttributes();
		hidden = attrs.getBoolean(222, false);
		disabled = attrs.getBoolean(215, false);
		src = attrs.getString(216, "");
		setUrl(src);
		setTarget(attrs.getString(234, "_blank"));
		// alt and cacheable are read before setSrc, because setSrc loads alt as the placeholder
		// and checks cacheable for a cached copy.
		alt = evaluate(attrs.getString(407, ""));
		String cacheValue = attrs.getString(640, "false");
		cacheable = "true".equalsIgnoreCase(cacheValue);

		rawUrl = attrs.getString(253, "").trim();
		// skipLayout is true, so no layout is requested during init.
		setSrc(rawUrl, true);

		this.applyStyle();

		refreshState();
	}

	public void loadBitmap(String src) {
		try {
			// If memory runs out, drawable keeps its previous value after a garbage collection is
			// requested, and the image size is updated only when a drawable is present.
			drawable = ImageCache.getInstance().getDrawable(src, HtmlPage.getScreenMode());
		} catch (OutOfMemoryError ex) {
			System.gc();
			Log.e(TAG, "adjustBounds() " + ex.getMessage());
		}
		if (drawable != null) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		}
	}

	public void setSrc(String path, boolean skipLayout) {
		// For data URIs, the bytes after "base64," are decoded and saved through setImageBody, and
		// the view is marked local and ready so that paint decodes the result.
		if (path != null && path.startsWith("data:image")) {
			ready = true;
			local = true;
			String prefix = "base64,";
			path = path.substring(path.indexOf(prefix) + prefix.length());
			setImageBody(AppUtils.decodeBase64(path),
					-1, -1, "");
		} else {
			this.rawUrl = path;
			AttributeSet attr = getAttributes();
			attr.put(253,
					this.rawUrl);
			String url = this.rawUrl;
			this.path = AppUtils.resolveUrl(getPage().appId,
					url, getPage().appPath,
					getPage().pushIdentifier,
					getPage().secure);
			local = !(this.path.startsWith("http")
					|| this.path.startsWith("ftp://") || this.path.startsWith("sftp://") || this.path.startsWith("cache@"));
			// The style width is resolved against the screen width. Non-positive results become -1
			// so measure treats them as not given.
			specWidth = style.getWidth(
					AppUtils.getScreenWidth(), -1);
			if (this.specWidth <= 0) {
				this.specWidth = -1;
			}
			this.specHeight = style.getHeight(0, -1);
			if (this.specHeight <= 0) {
				this.specHeight = -1;
			}
			if (this.local) {
				if (this.path.startsWith("sys:")) {
					this.ready = true;
				} else {
					this.ready = new File(this.path).exists();
				}
				if (this.ready) {
					this.decodeBounds(this.path);
				}
				// Layout is requested unless skipLayout is set, as it is during init.
				if (!skipLayout)
					requestLayout(null, true, true);
			} else {
				if (alt != null && alt.length() > 0) {
					loadBitmap(alt);
				}
				
				// A cacheable remote image already in the cache path becomes local and ready at
				// once, so no request is sent.
				if(FileUtil.existsIn(this.path, BaseRequest.imageCachePath) && this.cacheable)
				{
					String hash = AppUtils.hashName(FileUtil.getFileName(this.path));
					this.path = BaseRequest.imageCachePath + hash;
					local = true;
					ready = true;
					this.decodeBounds(this.path);
				}
				
				// the image is requested on the next paint
				requested = false;
				loadStarted = false;
			}
		}
	}

	@Override
	public void setImageBody(final byte[] body, int offset, int count,
			String certPath) {
		if (body != null && body.length > 0) {
			failed = false;
			String fileName = FileUtil.getFileName(path);
			// The cache file is named by hashing the path's file name. Without a file name, the
			// current time plus a random number is hashed instead.
			String hash = AppUtils.hashName(fileName != null
					&& fileName.length() > 0 ? fileName : (System
					.currentTimeMillis() + Math.random()) + "");
			path = BaseRequest.imageCachePath + hash;
			File cacheDir = new File(BaseRequest.imageCachePath);
			if (!cacheDir.exists()) {
				boolean created = cacheDir.mkdirs();
				if (!created) {
					Log.e(TAG,
							"Can not create file, filepath = "
									+ BaseRequest.imageCachePath);
				}
			}
			File f = new File(path);
			// save file.
			try (FileOutputStream outputStream = new FileOutputStream(f)) {
				outputStream.write(body);
				outputStream.close();
				downloaded = true;
			} catch (Exception ex) {
				// If the write fails, path is cleared and the method returns before any layout, so
				// downloaded stays as it was.
				path = "";
				Log.e(TAG, "setImageBody(): " + ex.getMessage());
				return;
			}
			decodeBounds(path);
			requestLayout(null, true, true);
		} else {
			// A null or empty body marks the image failed, and paint then shows an error frame
			// when there is no placeholder.
			failed = true;
			invalidate();
		}
	}

	@Override
	public boolean onTouchUp(TouchUpEvent e) {
		// A hidden view does not take the event. Without a prior press, the event is consumed and
		// nothing else happens.
		if (hidden) {
			return false;
		}
		if (!pressed) {
			return true;
		}
		onPressEnd();
		pressed = false;
		// A destroyed view, or a finger that moved, ends the press without following the link.
		if (isDestroyed() || isMoved(e.x, e.y)) {
			return true;
		}
		boolean handled = false;
		if (src.length() > 0) {
			// The touch rectangle is set to the raw touch point and the last drawn size before the
			// link is followed.
			touchRect.x = e.rawX;
			touchRect.y = e.rawY;
			touchRect.width = drawRect.width;
			touchRect.height = drawRect.height;
			followLink();
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent e) {
		if (hidden) {
			return false;
		}
		// Returns false when hidden so others can handle the touch. Otherwise it marks the view
		// pressed and consumes the touch.
		setChanged(true);
		pressed = true;
		onPressStart();
		return true;
	}

	@Override
	public boolean onTouchCancel(TouchCancelEvent e) {
		pressed = false;
		setChanged(true);
		invalidate();
		return handleCancel();
	}

	@Override
	public String getId() {
		return elementId;
	}

	public void decodeBounds(String path) {
		try {
			InputStream is = FileUtil.openInputStream(path,
					AppContext.context);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only the header is read. Android sets outWidth and outHeight to -1 when the size
			// cannot be read.
			o.inJustDecodeBounds = true; // only read the image size
			bitmap = BitmapFactory.decodeStream(is, null, o);
			imageWidth = o.outWidth;
			imageHeight = o.outHeight;
			is.close();
		} catch (IOException ex) {
			Log.e(TAG,
					"adjustBounds(): " + ex.getMessage());
		}
	}

	@Override
	public boolean performAction(int which, Context context) {
		this.followLink();
		return true;
	}
	
	public void setUrl(String url)
	{
		src = (url == null) ? "" : url;
		// An empty URL clears every render flag, while a non-empty one sets bit 1, and the value
		// is written back to attribute 216.
		if (src.length() == 0)
		{
			renderFlags = 0;
		}
		else
		{
			renderFlags |= 1;
		}

		AttributeSet attr = getAttributes();
		attr.put(216, src);
	}
	
	public void setTarget(String target)
	{
		// Null means "_blank". The parsed value is turned back into a string, so attribute 234
		// holds the normalized form.
		target = (target == null) ? "_blank" : target;
		this.target = AppUtils.parseTarget(target);
		target = AppUtils.targetToString(this.target);

		AttributeSet attr = getAttributes();
		attr.put(234, target);
	}

	@Override
	public void pause() {
		// paused stops paint from starting a new player until resume.
		paused = true;
		this.stopPlayer();
	}

	/**
	 * The player is stopped and cleared under this view's lock.
	 */
	public void stopPlayer() {
		synchronized (this) {
			if (player != null) {
				player.interrupt();
				player.stopPlaying();
				player = null;
			}
		}
	}

	@Override
	public void resume() {
		paused = false;
		// A player is restarted only when a decoder exists, meaning an earlier paint decoded the
		// image.
		if (player == null && gifDecoder != null) {
			player = new GifPlayer(this);
			player.start();
		}
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public String getName() {
		return elementName;
	}

	@Override
	public void stop() {
		this.stopPlayer();
	}

	@Override
	public void dispose() {
		// Drops the placeholder, recycles the bitmap so paint skips it, stops any player and
		// releases clipRect.
		this.drawable = null;
		if (this.bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		if (player != null) {
			player.stopPlaying();
			player = null;
		}
		clipRect = null;
	}
}
