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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.RecordingFunction;
import com.welmerex.gaea.client.bluetooth.BluetoothHelper;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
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
import org.mozilla.javascript.NativeJson;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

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
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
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
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
	}

	/** A finger tap at x, y of the shown page (unscrolled). */
	static void tap(GaeaActivity activity, int x, int y) {
		int[] at = new int[2];
		activity.processor.getBottomCanvas().getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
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
		assertSame(activity.processor.getBottomScreen(), bottom.getParent());
		assertTrue(activity.processor.getTopScreen().isShown());
		assertTrue(bottom.getWidth() > 0);
		assertEquals(bottom.getWidth(), page.width);
		assertEquals(bottom.getHeight(), page.height);
	}

	@Test
	public void aTappedLinkOpensTheServerPage() throws Exception {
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
		assertEquals(8, loop.bounds.width);
		tap(activity, 10, 10);
		assertEquals(1, page.script.jsContext.evaluateString(null, "n", page.url, 0));
		tap(activity, page.width - 10, 10);
		assertNotNull(page.activePopup);
		tap(activity, page.width - 10, 10);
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

		page.activePopup = new ElementView(new HtmlNode("menubar", page));
		press(activity, KeyEvent.KEYCODE_MENU);
		assertNull(page.activePopup);
		press(activity, KeyEvent.KEYCODE_BACK);
		assertSame(start, window().getPage());
		assertTrue(AppContext.lastBackKeyTime > 0);

		// within a second of that back, a back is not forwarded; in landscape it only redraws
		window().open(second, activity);
		View canvas = activity.processor.getBottomCanvas();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(canvas).clearWasInvalidated();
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
		ActionManager.getInstance().schedule(0, new Runnable() {
			public void run() {
				ran[0] = true;
			}
		}, 500);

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
		page.contentHeight = page.height * 5 / 2;

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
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
	public void resultFallbacks() {
		GaeaActivity activity = start();
		RecordingFunction fn = new RecordingFunction();
		JSCameraWindowHolder holder = new JSCameraWindowHolder();
		holder.callback = fn;
		activity.processor.setCameraHolder(holder);
		AppConfig.tempDir = " ";
		activity.onActivityResult(1908, android.app.Activity.RESULT_OK, null);
		assertEquals(Boolean.FALSE, fn.calls.get(0)[0]);
		assertEquals("", fn.calls.get(0)[1]);

		JSUtil.pwidth = 0;
		JSUtil.photoCallback = fn;
		activity.onActivityResult(1912, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/b.jpg")));
		assertEquals("/sdcard/DCIM/b.jpg", fn.calls.get(1)[0]);
	}

	@Test
	public void backOnTheFirstPageFinishesAndAnUnreadablePageIsNotOpened() {
		GaeaActivity activity = start();
		HtmlPage start = window().getPage();
		assertNull(window().open(new File(tmp.getRoot(), "missing.html").getPath(), activity));
		assertSame(start, window().getPage());
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	/** One activity result: what is set up before it comes back, and what must follow. */
	abstract static class Result {
		final int code;

		Result(int code) {
			this.code = code;
		}

		abstract Intent prepare() throws Exception;

		abstract void check() throws Exception;
	}

	@Test
	public void eachActivityResultReachesItsReceiver() throws Exception {
		final GaeaActivity activity = start();
		final GaeaProcessor processor = activity.processor;
		final HtmlPage page = window().getPage();
		final RecordingFunction fn = new RecordingFunction();
		final String audioDir = tmp.newFolder("audio").getPath() + "/";
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		final Uri media = Uri.parse("content://media.test/1");
		final CameraElement camera = new CameraElement(new HtmlNode("input", page));
		final EditElement edit = new EditElement(new HtmlNode("input", page));
		final File[] f = new File[1];
		final Intent[] picked = new Intent[1];
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

		Result[] results = {
			new Result(1905) {
				Intent prepare() throws Exception {
					f[0] = file("photo.jpg", "jpeg");
					AppConfig.photoFile = f[0];
					JSCameraWindowHolder holder = new JSCameraWindowHolder();
					holder.callback = fn;
					processor.setCameraHolder(holder);
					return null;
				}
				void check() {
					assertEquals(Boolean.TRUE, fn.calls.get(0)[0]);
					assertEquals(f[0].getPath(), fn.calls.get(0)[1]);
					assertNull(AppConfig.photoFile);
				}
			},
			new Result(1906) {
				Intent prepare() throws Exception {
					AppConfig.photoFile = file("photo2.jpg", "jpeg");
					JSCameraWindowHolder holder = new JSCameraWindowHolder();
					holder.callback = fn;
					processor.setCameraHolder(holder);
					return null;
				}
				void check() {
					assertTrue(fn.calls.isEmpty());
					assertNull(AppConfig.photoFile);
				}
			},
			new Result(1908) {
				Intent prepare() throws Exception {
					AppConfig.tempDir = audioDir;
					MediaProvider.path = file("rec.3gp", "audio").getPath();
					JSCameraWindowHolder holder = new JSCameraWindowHolder();
					holder.callback = fn;
					processor.setCameraHolder(holder);
					return new Intent().setData(media);
				}
				void check() {
					String path = (String) fn.calls.get(0)[1];
					assertEquals(Boolean.TRUE, fn.calls.get(0)[0]);
					assertTrue(path.startsWith(audioDir + "tmp") && path.endsWith(".3gp"));
					assertEquals("audio".length(), new File(path).length());
					assertFalse(new File(MediaProvider.path).exists());
				}
			},
			new Result(1919) {
				Intent prepare() throws Exception {
					AppConfig.tempDir = tmp.newFolder("audio2").getPath() + "/";
					MediaProvider.path = file("rec2.3gp", "audio").getPath();
					return new Intent().setData(media);
				}
				void check() {
					assertFalse(new File(MediaProvider.path).exists());
					assertEquals(1, new File(AppConfig.tempDir).list().length);
				}
			},
			new Result(1909) {
				Intent prepare() {
					JSDecodeHolder holder = new JSDecodeHolder();
					holder.callback = fn;
					processor.setDecodeHolder(holder);
					return new Intent().putExtra("styled", "CODE-42");
				}
				void check() {
					assertEquals(Boolean.TRUE, fn.calls.get(0)[0]);
					assertEquals("CODE-42", fn.calls.get(0)[1]);
					assertTrue(((String) fn.calls.get(0)[2]).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
				}
			},
			new Result(1911) {
				Intent prepare() {
					BluetoothHelper.ctrlPrinter = true;
					BluetoothHelper.content = "hello printer";
					BluetoothHelper.printType = 1;
					return null;
				}
				void check() {
					ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
					assertEquals(1910, next.requestCode);
					assertEquals(DeviceListActivity.class.getName(), next.intent.getComponent().getClassName());
					assertTrue(next.intent.getBooleanExtra("isCtrlPrinter", false));
					assertEquals("hello printer", next.intent.getStringExtra("content"));
					assertEquals(1, next.intent.getIntExtra("type", 0));
					// the user taps the paired printer in the list
					shadowOf(BluetoothHelper.adapter).setBondedDevices(Collections.singleton(
							ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
					DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next.intent)
							.setup().get();
					((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0))
							.performItemClick(null, 0, 0);
					picked[0] = shadowOf(list).getResultIntent();
				}
			},
			new Result(1910) {
				Intent prepare() {
					return picked[0];
				}
				void check() throws Exception {
					long end = System.currentTimeMillis() + 5000;
					while (BluetoothHelper.connection.socket == null && System.currentTimeMillis() < end)
						Thread.sleep(10);
					InputStream sink = ((ShadowBluetoothSocket) org.robolectric.shadow.api.Shadow
							.extract(BluetoothHelper.connection.socket)).getOutputStreamSink();
					byte[] buf = new byte[64];
					int n = sink.read(buf);
					assertEquals("hello printer\n", new String(buf, 0, n, "GBK"));
				}
			},
			new Result(1910) {
				Intent prepare() {
					return new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:66")
							.putExtra("isCtrlP", false);
				}
				void check() {
					assertEquals(activity.getString(R.string.exmobi_open_bluetooth), ShadowToast.getTextOfLatestToast());
				}
			},
			new Result(1912) {
				Intent prepare() {
					MediaProvider.path = "/sdcard/DCIM/a.jpg";
					JSUtil.pwidth = 0;
					JSUtil.photoCallback = fn;
					return new Intent().setData(media);
				}
				void check() {
					assertEquals("/sdcard/DCIM/a.jpg", fn.calls.get(0)[0]);
					assertEquals("/sdcard/DCIM/a.jpg", JSUtil.photoPath);
				}
			},
			new Result(1920) {
				Intent prepare() {
					JSWeiboInfo.weiboInfo.callback = fn;
					return new Intent().putExtra("status", "sent");
				}
				void check() {
					assertTrue(((NativeJson) fn.calls.get(0)[0]).getValue().contains("'status':'sent'"));
				}
			},
			new Result(1921) {
				Intent prepare() {
					JSWeiboInfo.weiboInfo.bindCallback = fn;
					return new Intent().putExtra("uid", "42");
				}
				void check() {
					assertTrue(((NativeJson) fn.calls.get(0)[0]).getValue().contains("'uid':'42'"));
				}
			},
			new Result(camera.getRequestCode()) {
				Intent prepare() throws Exception {
					page.elements.put(code, camera);
					f[0] = file("field.jpg", "jpeg");
					AppConfig.photoFile = f[0];
					return null;
				}
				void check() {
					assertEquals(f[0].getPath(), camera.savedPath);
				}
			},
			new Result(4001) {
				Intent prepare() {
					page.elements.put(code, edit);
					return new Intent().putExtra("styled", "first line\nsecond");
				}
				void check() {
					assertEquals("\nsecond", edit.text);
				}
			},
			new Result(5001) {
				Intent prepare() {
					((PageController) EventDispatcher.getInstance().getModule(0)).resultCallbacks.put(code, fn);
					return new Intent().setData(media);
				}
				void check() {
					assertEquals(media.toString(), fn.calls.get(0)[0]);
				}
			},
		};
		for (Result r : results) {
			fn.calls.clear();
			Intent data = r.prepare();
			activity.onActivityResult(r.code, android.app.Activity.RESULT_OK, data);
			shadowOf(Looper.getMainLooper()).idle();
			r.check();
		}
	}
}
