/*
 * Keeps the current HtmlPage and a stack of earlier ones. open reads markup from the assets or a
 * file; show builds a page from it, pushes the old current page, runs the new page's scripts and
 * repaints; back pops the stack. Each page gets a fresh script context whose global object is a
 * JSWindowValue built around this window. A page reached by back comes back as it was left: it is
 * neither loaded nor run again.
 */
package com.welmerex.gaea.client.core.page;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.bluetooth.BluetoothHelper;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.xpush.js.JsPushObject;

import org.mozilla.javascript.Scriptable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A window showing one page at a time; the pages opened before it are kept so back can return to
 * them.
 */
public class PageWindow {
	public static final String ASSET_PREFIX = "file:///android_asset/";
	/** The activity a map screen was last attached to; see GaeaProcessor.attachAmapView. */
	public static Activity currentActivity;

	public int id;
	public HtmlPage currentPage;
	/**
	 * Grows by one version string per cancelDownload call; nothing here removes entries or checks
	 * for duplicates.
	 */
	public ArrayList cancelledDownloads = new ArrayList();
	/** The pages opened before the current one, the latest last. */
	private ArrayList history = new ArrayList();

	public HtmlPage getPage() {
		return currentPage;
	}

	public PageWindow getPageManager() {
		return this;
	}

	/**
	 * The page of this window that holds page: a page shown in one of its frames belongs to the
	 * window's current page.
	 */
	public HtmlPage findPage(HtmlPage page) {
		// Any page maps to the current one while there is one; the argument comes back only when
		// no page is current.
		return currentPage != null ? currentPage : page;
	}

	public void cancelDownload(Context context, String version) {
		// context is unused; versions are kept in call order, duplicates included.
		cancelledDownloads.add(version);
	}

	/**
	 * Loads the page at url, from the app's assets (file:///android_asset/...) or from a file
	 * (any form of file address, or a path), and shows it. Returns null, keeping the current page, when it cannot be read.
	 */
	public HtmlPage open(String url, Context context) {
		String markup;
		try {
			// Only IOException is caught. The error is logged and null returned before show runs,
			// so the history and the current page are untouched.
			markup = read(url, context);
		} catch (IOException e) {
			Log.e("PageWindow", "open(): " + url + " " + e.getMessage());
			return null;
		}
		return show(markup, url, context);
	}

	/**
	 * Shows the page that markup, read from url, describes; its relative addresses are taken in
	 * url's folder.
	 */
	public HtmlPage show(String markup, String url, Context context) {
		HtmlPage page = new HtmlPage();
		page.url = url;
		page.baseUrl = url;
		// resolveUrl turns url into a path, and appPath is its folder with the trailing slash:
		// /android_asset/app/index.html gives /android_asset/app/. A path with no slash gives "",
		// since lastIndexOf returns -1.
		String path = AppUtils.resolveUrl("", url, "", "", false);
		page.appPath = path.substring(0, path.lastIndexOf('/') + 1);
		// Any page opened while another is current can go back.
		page.canGoBack = currentPage != null;
		// load runs before the history changes, so if it throws, the current page and the history
		// stay as they were.
		page.load(markup, context);
		// The old page is pushed, not copied, so returning to it later shows its own state.
		if (currentPage != null)
			history.add(currentPage);
		currentPage = page;
		// Scripts run after the page becomes current, so getPage and findPage called during them
		// return the new page.
		runScripts(page);
		AppContext.getViewManager().repaint();
		return page;
	}

	/**
	 * Runs the page's scripts in a script context of its own, whose global is this window (for
	 * this page) and where the classes of direct requests, push and device requests are defined;
	 * the page keeps the context as its script and handle.
	 */
	void runScripts(HtmlPage page) {
		// The context is made lazily inside the loop, so a page without scripts gets none;
		// page.script then stays null, and follow ignores javascript: links on that page.
		for (int i = 0; i < page.scripts.size(); i++) {
			if (page.script == null) {
				// Context.enter binds the new context to the calling thread.
				org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
				// The Window global is built with this window as its constructor argument, then
				// given its page.
				JSWindowValue glob = (JSWindowValue) cx.initStandardObjects(new Object[] { this },
						JSWindowValue.class, "Window");
				glob.page = page;
				// Defining these classes on the global lets the page's scripts construct them by
				// name.
				Scriptable.defineClass(glob, JSDirectAjaxValue.class, "JSDirectAjaxValue");
				Scriptable.defineClass(glob, JSDirectDownloadValue.class, "JSDirectDownloadValue");
				Scriptable.defineClass(glob, JSDirectFormSubmitValue.class, "JSDirectFormSubmitValue");
				Scriptable.defineClass(glob, JsPushObject.class, "JsPushObject");
				Scriptable.defineClass(glob, JSCameraWindowHolder.class, "JSCameraWindowHolder");
				Scriptable.defineClass(glob, JSDecodeHolder.class, "JSDecodeHolder");
				Scriptable.defineClass(glob, JSUtil.class, "JSUtil");
				Scriptable.defineClass(glob, JSWeiboInfo.class, "JSWeiboInfo");
				Scriptable.defineClass(glob, BluetoothHelper.class, "BluetoothHelper");
				page.script = new JScript(cx);
				page.handle = cx.handle;
			}
			String text = (String) page.scripts.get(i);
			int start = page.source.indexOf(text);
			int line = 0;
			for (int c = 0; c < start; c++) {
				if (page.source.charAt(c) == '\n')
					line++;
			}
			// A null scope is passed, and the page's url is the source name used in script errors.
			page.script.jsContext.evaluateString(null, text, page.url, line);
		}
	}

	/**
	 * Returns to the previous page; false when the current page is the first.
	 */
	public boolean back() {
		if (history.isEmpty())
			return false;
		// The page left behind is dropped, so there is no step forward again. HtmlPage.getCurrent
		// still names the page loaded last, because only load sets it.
		currentPage = (HtmlPage) history.remove(history.size() - 1);
		AppContext.getViewManager().repaint();
		return true;
	}

	private static String read(String url, Context context) throws IOException {
		InputStream in;
		// The url is resolved the same way show resolves it, so the same address always maps to
		// the same path.
		String path = AppUtils.resolveUrl("", url, "", "", false);
		String assets = ASSET_PREFIX.substring("file://".length());
		// Asset paths open through AssetManager relative to the asset root, so
		// /android_asset/app/index.html opens app/index.html; any other path opens as a file.
		if (path.startsWith(assets))
			in = context.getAssets().open(path.substring(assets.length()));
		else
			in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// With a non-empty buffer, InputStream.read returns at least 1 or -1, so the loop ends
			// only at the end of the stream.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			// The whole stream is decoded as UTF-8, whatever charset the page declares.
			return out.toString("UTF-8");
		} finally {
			// Closed in finally, so a failed read still releases the stream.
			in.close();
		}
	}
}
