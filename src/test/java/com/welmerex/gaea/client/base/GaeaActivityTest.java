/*
 * Runs GaeaActivity under Robolectric and checks how pages are shown, laid out, tapped, scrolled
 * and navigated, and how page scripts and elements start activities for results and receive them.
 * The helpers build on each other: start() sets up the activity, window() reaches module 0's
 * PageWindow, draw() forces layout by rendering the decor view, and tap() and press() dispatch
 * input. scriptPage, ask, answer and cancel form the request cycle. A page's done callback stores
 * what it is told as JSON, a script starts a request, and the result comes back through the shadow
 * activity. Static state in AppContext, AppConfig and BluetoothHelper is reset before every test
 * because it persists across tests.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.RecordingFunction;
import com.welmerex.gaea.client.bluetooth.BluetoothHelper;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.view.CameraElement;
import com.welmerex.gaea.client.html.view.EditElement;
import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.view.ActionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GaeaActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Answers any query with one row whose second column, _data, is path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can set the row value while Robolectric creates the provider
		 * instance. It must be set before the query that should return it.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			// Every query returns this same single row with id 1, whatever the uri, projection or
			// selection.
			cursor.addRow(new Object[] { 1, path });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void reset() {
		// These statics hold back-key timing, orientation, photo and temp paths, and the Bluetooth
		// connection. Without this reset, one test's values would change the next test's
		// behaviour.
		AppContext.lastBackKeyTime = 0;
		AppContext.backKeyPending = false;
		AppConfig.getInstance().isLandscape = false;
		AppConfig.getInstance().needsRelayout = false;
		AppConfig.photoFile = null;
		AppConfig.tempDir = null;
		BluetoothHelper.connection = null;
	}

	static GaeaActivity start() {
		return Robolectric.buildActivity(GaeaActivity.class).setup().get();
	}

	static PageWindow window() {
		return ((PageController) EventDispatcher.getInstance().getModule(0)).getWindow();
	}

	/** Draws the activity as the screen would, which lays the page out. */
	static void draw(GaeaActivity activity) {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already have a non-zero size, because Bitmap.createBitmap rejects a
		// width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
	}

	/** A finger tap at x, y of the shown page (unscrolled). */
	static void tap(GaeaActivity activity, int x, int y) {
		int[] at = new int[2];
		// Tap coordinates are relative to the bottom canvas, so its window position is added. With
		// the canvas at (0, 80), tap(10, 10) dispatches at (10, 90).
		activity.processor.getBottomCanvas().getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share time t and position, so the page sees a tap with no movement. Idling
		// afterwards lets any posted navigation or script run before the caller asserts.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(GaeaActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Unlike TemporaryFolder.newFile, this overwrites a file of the same name instead of
		// failing.
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void startsAndShowsStartPage() {
		GaeaActivity activity = start();
		draw(activity);
		HtmlPage page = window().getPage();
		assertEquals(GaeaActivity.START_PAGE, page.url);
		assertTrue(page.source.contains("<title>Gaea</title>"));
		View bottom = activity.processor.getBottomCanvas();
		// The bottom canvas sits inside the bottom screen. After draw, the page's width and height
		// equal the canvas size, which shows the page was laid out to it.
		assertSame(activity.processor.getBottomScreen(), bottom.getParent());
		assertTrue(activity.processor.getTopScreen().isShown());
		assertTrue(bottom.getWidth() > 0);
		assertEquals(bottom.getWidth(), page.width);
		assertEquals(bottom.getHeight(), page.height);
	}

	@Test
	public void aTappedLinkOpensTheServerPage() throws Exception {
		// Port 0 lets the system pick a free port, and serverUrl is then built from the port
		// actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String asked = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] body = ("<html><head><title>" + (asked.contains("url:http://pages/next\0") ? "Next" : "?")
					+ "</title></head><body></body></html>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/gaea";
		GaeaActivity activity = start();
		HtmlPage page = window().show("<html><body><menubar><menu text=\"Next\" href=\"http://pages/next\"/>"
				+ "</menubar></body></html>", "file:///data/first.html", activity);
		draw(activity);
		tap(activity, 10, 10);
		// The page arrives asynchronously. The loop polls up to 500 times at 10 ms intervals,
		// about 5 seconds, idling the looper each time so the loaded page can be shown, and stops
		// once the window's page changes.
		for (int i = 0; i < 500 && window().getPage() == page; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		assertEquals("Next", window().getPage().title);
		assertEquals("http://pages/next", window().getPage().url);
	}

	@Test
	public void fingerTapsFollowLinksOfTheStartPageAndOfAFilePage() throws Exception {
		GaeaActivity activity = start();
		draw(activity);
		HtmlPage start = window().getPage();
		// On the start page, a tap at (10, 10) opens a new page object with the same source, so
		// the link there leads back to the start page.
		tap(activity, 10, 10);
		assertNotSame(start, window().getPage());
		assertEquals(start.source, window().getPage().source);

		File dir = activity.getFilesDir();
		Files.copy(getClass().getResourceAsStream("/gif/anim.gif"), new File(dir, "loop.gif").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(dir, "detail.html").toPath(), "<html><head><title>Detail</title></head></html>".getBytes());
		Files.write(new File(dir, "page.html").toPath(), ("<html><body><menubar celltype=\"text\">"
				+ "<menu text=\"Count\" href=\"javascript:tally()\"/><menu text=\"More\"><submenu text=\"A\"/></menu>"
				+ "</menubar><img id=\"loop\" src=\"loop.gif\" href=\"detail.html\"/>"
				+ "<script>var n = 0; function tally() { n++; }</script></body></html>").getBytes());
		HtmlPage page = window().open(Uri.fromFile(new File(dir, "page.html")).toString(), activity);
		draw(activity);
		ElementView loop = page.getElementById("loop");
		// No size is given for the img, so its width of 8 comes from the gif.
		assertEquals(8, loop.bounds.width);
		// The first menu item, "Count", has a javascript href, so tapping it calls tally() and n
		// becomes 1.
		tap(activity, 10, 10);
		assertEquals(1, page.script.jsContext.evaluateString(null, "n", page.url, 0));
		// Near the right edge lies the "More" menu, whose submenu shows up as activePopup.
		tap(activity, page.width - 10, 10);
		assertNotNull(page.activePopup);
		tap(activity, page.width - 10, 10);
		// A tap inside the image follows its href, detail.html, resolved against the page's file
		// URL.
		tap(activity, 4, loop.bounds.y + 4);
		assertEquals("Detail", window().getPage().title);
	}

	@Test
	public void keysReachThePageController() throws Exception {
		GaeaActivity activity = start();
		HtmlPage start = window().getPage();
		String second = file("second.html", "<html><body></body></html>").getPath();
		HtmlPage page = window().open(second, activity);
		draw(activity);

		// A popup is set directly so the test can check that MENU clears it.
		page.activePopup = new ElementView(new HtmlNode("menubar", page));
		press(activity, KeyEvent.KEYCODE_MENU);
		assertNull(page.activePopup);
		// Back returns to the previous page, the start page, and records the time in
		// lastBackKeyTime.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertSame(start, window().getPage());
		assertTrue(AppContext.lastBackKeyTime > 0);

		// within a second of that back, a back is not forwarded; in landscape it only redraws
		window().open(second, activity);
		View canvas = activity.processor.getBottomCanvas();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing after idling means that only the back press below can set the invalidated flag.
		shadowOf(canvas).clearWasInvalidated();
		// This back comes within a second of the last one. It neither navigates nor redraws in
		// portrait. In landscape it redraws the canvas but still stays on the same page without
		// finishing.
		press(activity, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second, window().getPage().url);
		assertFalse(shadowOf(canvas).wasInvalidated());
		AppConfig.getInstance().isLandscape = true;
		press(activity, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(canvas).wasInvalidated());
		assertEquals(second, window().getPage().url);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rotationRelaysOut() {
		ActivityController<GaeaActivity> controller = Robolectric.buildActivity(GaeaActivity.class).setup();
		GaeaActivity activity = controller.get();
		draw(activity);
		final boolean[] ran = { false };
		// An action is scheduled for 500 ms. After the configuration change and a full second of
		// idle time it has still not run.
		ActionManager.getInstance().schedule(0, new Runnable() {
			public void run() {
				ran[0] = true;
			}
		}, 500);

		// Adding the land qualifier and applying the new configuration sets isLandscape and
		// needsRelayout. The next draw clears needsRelayout and lays the page out wider than tall.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertTrue(AppConfig.getInstance().isLandscape);
		assertTrue(AppConfig.getInstance().needsRelayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ran[0]);

		draw(activity);
		HtmlPage page = window().getPage();
		assertFalse(AppConfig.getInstance().needsRelayout);
		assertTrue(page.width > page.height);
	}

	@Test
	public void scrollUpAndDownMoveThePage() {
		GaeaActivity activity = start();
		draw(activity);
		HtmlPage page = window().getPage();
		// The content is 2.5 page heights. With a height of 400, the content is 1000. The first
		// DOWN scrolls to 400, the second is capped at 1000 - 400 = 600, and UP then goes back by
		// one height to 200.
		page.contentHeight = page.height * 5 / 2;

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		// Each check waits 200 ms of idle time so the scroll position has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(page.height, page.scrollY);
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(page.contentHeight - page.height, page.scrollY);
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(page.contentHeight - 2 * page.height, page.scrollY);
	}

	@Test
	public void mapLauncherShowsTheMapScreen() {
		// EXTRA_MAP makes the map screen the first child of the content view and the second entry
		// among the view manager's screens, while window 0 still shows the start page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaeaActivity.class)
				.putExtra(GaeaActivity.EXTRA_MAP, true);
		GaeaActivity activity = Robolectric.buildActivity(GaeaActivity.class, intent).setup().get();
		ScreenView map = (ScreenView) activity.processor.getMapScreen();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(map, content.getChildAt(0));
		assertTrue(map.mapView instanceof com.amap.mapapi.map.MapView);
		assertTrue(map.mapView.isShown());
		assertSame(map, AppContext.getViewManager().getScreens()[1]);
		assertEquals(GaeaActivity.START_PAGE, window().getPage().url);
	}

	@Test
	public void resultFallbacks() throws Exception {
		GaeaActivity activity = start();
		HtmlPage page = scriptPage(activity, "");
		// With tempDir set to a single space, a recording answered with no data gives done false
		// and an empty path.
		AppConfig.tempDir = " ";
		ShadowActivity.IntentForResult request = ask(activity, page,
				"var c = new JSCameraWindowHolder(); c.callback = done; c.recordSound();");
		assertEquals("[false,\"\"]", answer(activity, page, request, null));
		// a recording that comes back with no script waiting is kept all the same
		AppConfig.tempDir = tmp.getRoot().getPath() + "/";
		// The later result delivers this provider's uri, and the provider points it at the file
		// created next.
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		MediaProvider.path = file("rec.3gp", "audio").getPath();
		// The result is delivered straight to onActivityResult with no request started first. The
		// file the provider names is still removed.
		activity.onActivityResult(1908, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/1")));
		assertFalse(new File(MediaProvider.path).exists());

		request = ask(activity, page,
				"var u = new JSUtil(); u.pwidth = 0; u.photoCallback = done; u.pickPhoto();");
		assertEquals("[\"/sdcard/DCIM/b.jpg\"]", answer(activity, page, request,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/b.jpg"))));
		// a fraction for an int property is dropped, and the script goes on
		page.script.jsContext.evaluateString(null, "u.pwidth = 2.5; done(1);", page.url, 0);
		assertEquals("[1]", page.script.jsContext.evaluateString(null, "told.shift()", page.url, 0));

		// each request the user backs out of comes back with no intent
		request = ask(activity, page, "c.recordSound();");
		assertEquals("[false,\"\"]", cancel(activity, page, request));
		// Bluetooth is enabled so that print goes straight to its device request. Each of these
		// three cancels gives "undefined", meaning done was never called.
		shadowOf(BluetoothHelper.adapter).setEnabled(true);
		for (String script : new String[] { "u.pickPhoto();", "new JSWeiboInfo().post();",
				"new BluetoothHelper().print();" })
			assertEquals("undefined", cancel(activity, page, ask(activity, page, script)));
		page = scriptPage(activity, "<audio style=\"width:100;height:40\"/>");
		draw(activity);
		ElementView audio = (ElementView) page.views.get(0);
		// Tapping the audio element starts a request. Cancelling it leaves the launcher running.
		tap(activity, audio.bounds.x + 1, audio.bounds.y + 1);
		cancel(activity, page, shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(activity.isFinishing());
	}

	/** The user backs out of the request; what done was told next. */
	static String cancel(GaeaActivity activity, HtmlPage page, ShadowActivity.IntentForResult request) {
		shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// String() turns an empty told list into "undefined" rather than a null result.
		return (String) page.script.jsContext.evaluateString(null, "String(told.shift())", page.url, 0);
	}

	@Test
	public void backOnTheFirstPageFinishesAndAnUnreadablePageIsNotOpened() {
		GaeaActivity activity = start();
		HtmlPage start = window().getPage();
		// open returns null for a missing file, and the window keeps its current page.
		assertNull(window().open(new File(tmp.getRoot(), "missing.html").getPath(), activity));
		assertSame(start, window().getPage());
		press(activity, KeyEvent.KEYCODE_BACK);
		// Back on the only page finishes the activity rather than navigating.
		assertTrue(activity.isFinishing());
	}

	/** Shows body in window 0 with a script whose callback done keeps what it is told, as JSON. */
	static HtmlPage scriptPage(GaeaActivity activity, String body) {
		return window().show("<html><body>" + body + "<script>var told = [];\nfunction done() {"
				+ " told.push(JSON.stringify([].slice.call(arguments))); }</script></body></html>",
				"file:///data/requests.html", activity);
	}

	/** Runs script on the page; the request it started. */
	static ShadowActivity.IntentForResult ask(GaeaActivity activity, HtmlPage page, String script) {
		page.script.jsContext.evaluateString(null, script, page.url, 0);
		// Returns null if the script started nothing, which makes the caller fail on
		// request.intent.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Gives the request's result to the launcher as the system does; what done was told next. */
	static String answer(GaeaActivity activity, HtmlPage page, ShadowActivity.IntentForResult request,
			Intent data) {
		shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
		return (String) page.script.jsContext.evaluateString(null, "told.shift()", page.url, 0);
	}

	/** The camera writes its photo where the client asked, through the app's file provider. */
	static void shoot(ShadowActivity.IntentForResult request) throws Exception {
		Uri out = (Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri's path is "/files/" plus the photo file's name, so the camera writes
		// through the app's file provider. The test then writes the photo bytes into photoFile
		// itself.
		assertEquals("/files/" + AppConfig.photoFile.getName(), out.getPath());
		FileOutputStream f = new FileOutputStream(AppConfig.photoFile);
		f.write("jpeg".getBytes());
		f.close();
	}

	@Test
	public void pageScriptsAndElementsStartRequestsAndGetTheirResults() throws Exception {
		GaeaActivity activity = start();
		HtmlPage page = scriptPage(activity,
				"<camera style=\"width:100;height:40\"/><edit style=\"width:100;height:40\"/>");
		draw(activity);
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		Intent media = new Intent().setData(Uri.parse("content://media.test/1"));

		ShadowActivity.IntentForResult request = ask(activity, page,
				"var c = new JSCameraWindowHolder(); c.savealbum = true; c.callback = done; c.takePhoto();");
		// Even with null result data, done gets true and the photoFile path. Because savealbum was
		// set, one image row is added to the media store.
		assertEquals(1905, request.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		String photo = AppConfig.photoFile.getPath();
		shoot(request);
		assertEquals("[true,\"" + photo + "\"]", answer(activity, page, request, null));
		Cursor album = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		assertEquals(1, album.getCount());
		album.close();

		MediaProvider.path = file("rec.3gp", "audio").getPath();
		request = ask(activity, page, "c = new JSCameraWindowHolder(); c.callback = done; c.recordSound();");
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, request.intent.getAction());
		// The recording is copied to a name under tempDir starting with "tmp", and the file the
		// provider named is deleted.
		assertTrue(answer(activity, page, request, media).startsWith("[true,\"" + AppConfig.tempDir + "tmp"));
		assertFalse(new File(MediaProvider.path).exists());

		MediaProvider.path = file("clip.3gp", "video").getPath();
		request = ask(activity, page, "new JSUtil().pickVideo();");
		assertEquals(1919, request.requestCode);
		answer(activity, page, request, media);
		// Picking a video also removes the file the provider named.
		assertFalse(new File(MediaProvider.path).exists());

		request = ask(activity, page, "var d = new JSDecodeHolder(); d.callback = done; d.scan();");
		assertEquals(JSDecodeHolder.ACTION_SCAN, request.intent.getAction());
		// A scan gives done true, the "styled" extra, and a timestamp in the form yyyy-MM-dd
		// HH:mm:ss.
		assertTrue(answer(activity, page, request, new Intent().putExtra("styled", "CODE-42"))
				.matches("\\[true,\"CODE-42\",\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"\\]"));

		MediaProvider.path = file("a.jpg", "jpeg").getPath();
		request = ask(activity, page,
				"var u = new JSUtil(); u.pwidth = 50; u.photoCallback = done; u.pickPhoto();");
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// With pwidth 50, the picked image ends up at the root path plus data/tmp/ under its own
		// name.
		assertEquals("[\"" + AppConfig.getRootPath() + "data/tmp/a.jpg\"]",
				answer(activity, page, request, media));

		request = ask(activity, page,
				"var w = new JSWeiboInfo(); w.callback = done; w.bindCallback = done; w.post();");
		assertEquals(1920, request.requestCode);
		// A post result reaches done as an object keyed "status". The apostrophe and the newline
		// survive the JSON round trip.
		assertEquals("[{\"status\":\"Gaea's\\npost\"}]",
				answer(activity, page, request, new Intent().putExtra("status", "Gaea's\npost")));
		// w.bind() answers through bindCallback, which is also done, with an object keyed "uid".
		request = ask(activity, page, "w.bind();");
		assertEquals(JSWeiboInfo.ACTION_BIND, request.intent.getAction());
		assertEquals("[{\"uid\":\"42\"}]", answer(activity, page, request, new Intent().putExtra("uid", "42")));

		// with Bluetooth off it is turned on first; then the printer is picked in the device list
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// With Bluetooth off, print first asks for it to be enabled. Only after that request is
		// answered does the device-list request start.
		shadowOf(BluetoothHelper.adapter).setEnabled(false);
		request = ask(activity, page, "var b = new BluetoothHelper(); b.content = 'hello printer';"
				+ " b.printType = 1; b.ctrlPrinter = true; b.print();");
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		answer(activity, page, request, null);
		request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
		// The bonded device is set before the list activity is built, so the list has one row.
		// Clicking row 0 sets the result intent that is then passed back.
		shadowOf(BluetoothHelper.adapter).setBondedDevices(Collections.singleton(
				ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent)
				.setup().get();
		((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0))
				.performItemClick(null, 0, 0);
		answer(activity, page, request, shadowOf(list).getResultIntent());
		// The connection opens off the main thread, so the test waits up to 5 seconds for its
		// socket to appear.
		long end = System.currentTimeMillis() + 5000;
		while (BluetoothHelper.connection.socket == null && System.currentTimeMillis() < end)
			Thread.sleep(10);
		InputStream sink = ((ShadowBluetoothSocket) org.robolectric.shadow.api.Shadow
				.extract(BluetoothHelper.connection.socket)).getOutputStreamSink();
		byte[] buf = new byte[64];
		int n = sink.read(buf);
		// The printer receives the content followed by a newline, read back as GBK bytes.
		assertEquals("hello printer\n", new String(buf, 0, n, "GBK"));

		CameraElement camera = (CameraElement) page.views.get(0);
		tap(activity, camera.bounds.x + 1, camera.bounds.y + 1);
		request = shadowOf(activity).getNextStartedActivityForResult();
		// A tapped camera element uses its own request code, and the answer stores the photo path
		// in savedPath.
		assertEquals(camera.getRequestCode(), request.requestCode);
		shoot(request);
		photo = AppConfig.photoFile.getPath();
		answer(activity, page, request, null);
		assertEquals(photo, camera.savedPath);
		EditElement edit = (EditElement) page.views.get(1);
		tap(activity, edit.bounds.x + 1, edit.bounds.y + 1);
		request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditElement.ACTION_EDIT, request.intent.getAction());
		answer(activity, page, request, new Intent().putExtra("styled", "first line\nsecond"));
		assertEquals("\nsecond", edit.text);

		RecordingFunction fn = new RecordingFunction();
		((PageController) EventDispatcher.getInstance().getModule(0)).resultCallbacks.put(5001, fn);
		activity.onActivityResult(5001, android.app.Activity.RESULT_OK, media);
		assertEquals(media.getDataString(), fn.calls.get(0)[0]);
	}
}
