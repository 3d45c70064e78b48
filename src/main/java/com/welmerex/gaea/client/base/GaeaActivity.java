/*
 * Starts the client: it registers the event modules, starts the push service, runs two server
 * queries on a worker thread, then builds the screens through a GaeaProcessor and opens the start
 * page. Every later callback forwards to the processor created here, so those callbacks rely on
 * onCreate having run first.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.conn.ConnectionManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.view.WebView;
import com.welmerex.gaea.client.net.BackgroundConnectManager;
import com.welmerex.xpush.service.Services;

/**
 * The client's launcher: registers the page controller (modules 0 and 2) and the connection
 * module (3), starts the push module and asks the push server, off the main thread, for the
 * latest client and the push parameters, builds the screens through GaeaProcessor (with a map
 * screen when started with EXTRA_MAP true) and opens the start page shipped in the assets in
 * window 0; recordings are kept in its cache folder. Results, control keys, screen changes and
 * pauses go to GaeaProcessor.
 */
public class GaeaActivity extends Activity {
	public static final String START_PAGE = "file:///android_asset/start.html";
	public static final String EXTRA_MAP = "map";

	public GaeaProcessor processor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PageController controller = new PageController();
		controller.webView = new WebView();
		EventDispatcher.getInstance().register(0, controller);
		EventDispatcher.getInstance().register(2, controller);
		EventDispatcher.getInstance().register(3, new ConnectionManager());
		Services.start(this);
		// Set before the processor is built; the trailing slash lets file names be appended
		// directly.
		AppConfig.tempDir = getCacheDir().getPath() + "/";
		// Android does not allow network access on the main thread, so the queries run on a
		// throwaway thread and may finish after the start page opens.
		new Thread() {
			public void run() {
				BackgroundConnectManager manager = new BackgroundConnectManager();
				manager.queryLatestClient(getApplicationContext());
				manager.queryPushParams(getApplicationContext());
			}
		}.start();
		processor = new GaeaProcessor(this);
		// The extra defaults to false, so a plain launch gets the media screen.
		if (getIntent().getBooleanExtra(EXTRA_MAP, false))
			processor.attachAmapView(new MapView(this));
		else
			processor.initMediaScreen();
		controller.getWindow().open(START_PAGE, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		processor.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only keys the processor claims are passed to it, and its return value decides whether
		// the event is consumed.
		if (processor.isControlKey(keyCode, event))
			return processor.handleKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		processor.handleConfigChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		processor.pauseCanvases();
	}
}
