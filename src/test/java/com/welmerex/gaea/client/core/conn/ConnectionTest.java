/*
 * Drives the connection module, registered as module 3, against a local HttpServer. The server's
 * one handler records each request in seen, delays bodies containing "slow", and answers "hello
 * <path>" with an X-Page header. It returns 404 for /missing paths and adds an attachment
 * disposition for .bin files. Recorder controllers on modules 0, 2 and 5 append every event they
 * receive to the static events list. await idles the main looper until enough events of a class
 * have arrived. setUp must start the server before serverUrl is set, because the port is known
 * only then.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaActivity;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.AlertEvent;
import com.welmerex.gaea.client.core.event.AskResultEvent;
import com.welmerex.gaea.client.core.event.CancelEvent;
import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.JsonRequest;
import com.welmerex.gaea.client.core.event.NetworkEvent;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Requests through the connection module (3) against an HTTP server on 127.0.0.1 (port from
 * the setting gaea.test.port, 0 for any).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/** What the server saw: "METHOD query content-type\nbody". */
	static final List<String> seen = new CopyOnWriteArrayList<String>();
	/**
	 * Static because the static Recorder has no reference to the test instance. Copy-on-write
	 * lists let the test thread iterate while server or looper threads append.
	 */
	static final List<Event> events = new CopyOnWriteArrayList<Event>();
	HttpServer server;
	String base;
	Context context;

	/** Module 5, the requests' sender; module 2 receives ask answers. */
	static class Recorder extends PageController {
		/**
		 * Only records, so events never reach a real page.
		 */
		public void handleEvent(Event event, Context context) {
			events.add(event);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(System.getProperty("gaea.test.port", "0"))), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			String query = exchange.getRequestURI().getRawQuery();
			// The raw query is null when absent and prints as "?null", the form the direct-request
			// assertions expect.
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "?" + query
					+ " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
			// Holding a "slow" request for 400 ms keeps a second request queued long enough to be
			// cancelled.
			if (body.contains("slow")) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
				}
			}
			String path = exchange.getRequestURI().getPath();
			byte[] out = ("hello " + path).getBytes("UTF-8");
			exchange.getResponseHeaders().add("X-Page", "p1");
			if (path.endsWith(".bin")) {
				exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"a.bin\"");
			}
			// The body length is known up front; any path starting with /missing gets 404, all
			// others 200.
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Every module request posts to /gaea, so their bodies read "hello /gaea".
		AppConfig.getInstance().serverUrl = base + "/gaea";
		context = AppContext.getContext();
		seen.clear();
		events.clear();
		EventDispatcher d = EventDispatcher.getInstance();
		// The ConnectionManager is created once and kept across tests, while the Recorders are
		// replaced each time.
		if (d.getModule(3) == null) {
			d.register(3, new ConnectionManager());
		}
		d.register(0, new Recorder());
		d.register(2, new Recorder());
		d.register(5, new Recorder());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the main thread until an event of the class arrives. */
	static <T> T await(Class<T> cls, int count) throws Exception {
		// Tries up to 500 rounds with 20 ms sleeps and rescans the whole list each round. It
		// returns the count-th match, so count 2 gives the second HttpResponseEvent seen so far,
		// and it fails with an AssertionError on timeout.
		for (int i = 0; i < 500; i++) {
			// Events posted to the main looper are delivered only when it is idled.
			ShadowLooper.idleMainLooper();
			List<T> found = new ArrayList<T>();
			for (Event e : events) {
				if (cls.isInstance(e)) {
					found.add(cls.cast(e));
				}
			}
			if (found.size() >= count) {
				return found.get(count - 1);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/**
	 * The second constructor argument shows up as reqtype=9 in the query; destination 5 routes the
	 * response to the Recorder on module 5.
	 */
	OutgoingRequest page(int mode, String url) {
		OutgoingRequest req = new OutgoingRequest("demo", 9);
		req.mode = mode;
		req.destination = 5;
		req.params.put("url", url);
		return req;
	}

	@Test
	public void pageRequestInEachConnectorReachesItsSender() throws Exception {
		// Events and seen accumulate over the loop, so for mode 2 this pass checks the second
		// response and seen entry 1.
		for (int mode = 1; mode <= 3; mode++) {
			EventDispatcher.getInstance().sendEvent(3, page(mode, "http://pages/" + mode), context);
			HttpResponseEvent ev = await(HttpResponseEvent.class, mode);
			assertEquals(200, ev.status);
			// Looked up in lower case although the server sent "X-Page".
			assertEquals("p1", ev.headers.get("x-page"));
			assertEquals("hello /gaea", new String(ev.data, "UTF-8"));
			assertTrue(seen.get(mode - 1).startsWith("POST /gaea?reqtype=9"));
			// Parameters go in the body as key:value pairs, each ended by a NUL, with method 1 and
			// charset GB2312 added after the url.
			assertTrue(seen.get(mode - 1).contains("url:http://pages/" + mode + "\0method:1\0charset:GB2312\0"));
		}
	}

	@Test
	public void cancelledQueuedRequestIsNotSent() throws Exception {
		EventDispatcher.getInstance().sendEvent(3, page(1, "slow"), context);
		// While the slow request holds the server, this one waits in requestList; its id is taken
		// from the last entry there and cancelled.
		EventDispatcher.getInstance().sendEvent(3, page(1, "second"), context);
		RequestConnector c = RequestConnector.getInstance();
		int id = ((com.welmerex.gaea.client.net.RequestInfo) c.requestList.get(c.requestList.size() - 1)).requestId;
		EventDispatcher.getInstance().sendEvent(3, new CancelEvent(id), context);
		await(HttpResponseEvent.class, 1);
		// Waits until after the slow response, when an uncancelled second request would have
		// reached the server.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(1, seen.size());
		assertEquals(1, events.size());
	}

	@Test
	public void jsonRequestIsSent() throws Exception {
		JsonRequest req = new JsonRequest();
		req.json = new JSONObject("{\"cmd\":\"list\",\"n\":2}");
		req.mode = 2;
		req.destination = 5;
		req.requestType = 30;
		req.appId = "demo";
		req.queueAppId = "demo";
		EventDispatcher.getInstance().sendEvent(3, req, context);
		assertEquals(200, await(HttpResponseEvent.class, 1).status);
		// The JSON travels verbatim with a UTF-8 JSON content type, and the query carries
		// requestType 30.
		assertEquals("POST /gaea?reqtype=30 application/json; charset=utf-8\n{\"cmd\":\"list\",\"n\":2}", seen.get(0));
	}

	@Test
	public void unreachableServerGivesStatusZeroToSender() throws Exception {
		// With nothing listening, the sender still gets a response event, with status 0 and a
		// non-empty error text.
		server.stop(0);
		EventDispatcher.getInstance().sendEvent(3, page(3, "x"), context);
		HttpResponseEvent ev = await(HttpResponseEvent.class, 1);
		assertEquals(0, ev.status);
		assertTrue(new String(ev.data).length() > 0);
	}

	@Test
	public void aPageScriptSendsDirectRequests() throws Exception {
		// A real file under the root path, uploaded by the multipart form below.
		File photo = new File(AppConfig.getRootPath(), "photo.txt");
		FileOutputStream fos = new FileOutputStream(photo);
		fos.write("PHOTO-BYTES".getBytes());
		fos.close();
		GaeaActivity activity = Robolectric.buildActivity(GaeaActivity.class).setup().get();
		// The script fires a GET, a POST that gets 404, an ftp URL, a download and two form posts;
		// the callbacks store their results in got.
		HtmlPage page = ((PageController) EventDispatcher.getInstance().getModule(0)).getWindow().show(
				"<html><script>var got = {};\n"
				+ "function get(v) { got.get = v.status + ' ' + v.responseText; }\n"
				+ "function post(v) { got.post = v.status + ' ' + v.responseText; }\n"
				+ "function bad(v) { got.bad = v.responseText; }\n"
				+ "function saved(v) { got.saved = v.downloadPath; }\n"
				+ "function sent(v) { got.sent = v.status; }\n"
				+ "var a = new JSDirectAjaxValue(); a.url = '" + base + "/data?q=1'; a.successFunction = 'get'; a.send();\n"
				+ "var p = new JSDirectAjaxValue(); p.url = '" + base + "/missing'; p.method = 'post'; p.data = 'a=1';"
				+ " p.failFunction = 'post'; p.send();\n"
				+ "var b = new JSDirectAjaxValue(); b.url = 'ftp://nowhere/x'; b.failFunction = 'bad'; b.send();\n"
				+ "var d = new JSDirectDownloadValue(); d.url = '" + base + "/files/a.bin'; d.showProcess = true;"
				+ " d.successFunction = 'saved'; d.send();\n"
				+ "var f = new JSDirectFormSubmitValue(); f.url = '" + base + "/upload'; f.method = 'post';"
				+ " f.addField('title', 'holiday'); f.addField('photo', '" + photo + "', true);"
				+ " f.successFunction = 'sent'; f.send();\n"
				+ "var g = new JSDirectFormSubmitValue(); g.url = '" + base + "/form'; g.method = 'post';"
				+ " g.addField('q', 'a&b=c d'); g.successFunction = 'sent'; g.send();</script></html>",
				"file:///direct.html", activity);
		// Waits until the server has seen six requests and got holds five keys; both forms write
		// got.sent, so the later overwrites the earlier.
		for (int i = 0; i < 500 && (seen.size() < 6
				|| !Integer.valueOf(5).equals(eval(page, "Object.keys(got).length"))); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals("200 hello /data", eval(page, "got.get"));
		assertEquals("404 hello /missing", eval(page, "got.post"));
		// The ftp URL is rejected before any connection and reported through the fail callback.
		assertEquals("invalid url: ftp://nowhere/x", eval(page, "got.bad"));
		File landed = new File((String) eval(page, "got.saved"));
		// The download lands in root path + "download" under the name given by the
		// Content-Disposition header.
		assertEquals(new File(AppConfig.getRootPath() + "download", "a.bin").getAbsolutePath(), landed.getAbsolutePath());
		assertEquals("hello /files/a.bin", new String(java.nio.file.Files.readAllBytes(landed.toPath())));
		assertEquals(200, eval(page, "got.sent"));
		assertTrue(seen.toString(), seen.contains("GET /data?q=1 null\n"));
		assertTrue(seen.toString(), seen.contains("POST /missing?null application/x-www-form-urlencoded; charset=utf-8\na=1"));
		// The value is percent-encoded: & becomes %26, = becomes %3D and a space becomes %20.
		assertTrue(seen.toString(), seen.contains("POST /form?null application/x-www-form-urlencoded; charset=utf-8\nq=a%26b%3Dc%20d"));
		String form = seen.stream().filter(r -> r.startsWith("POST /upload")).findFirst().get();
		assertTrue(form, form.startsWith("POST /upload?null multipart/form-data;boundary="));
		assertTrue(form, form.contains("Content-Disposition: form-data; name=\"title\"\r\n\r\nholiday"));
		// The file part uses the file's path as filename and is sent as text/plain, followed by
		// its bytes.
		assertTrue(form, form.contains("name=\"photo\";filename=\"" + photo + "\"\r\nContent-Type:text/plain\r\n\r\nPHOTO-BYTES\r\n"));
	}

	static Object eval(HtmlPage page, String script) {
		// Evaluates in the page's own script context, so variables set by the page script are
		// visible.
		return page.script.jsContext.evaluateString(null, script, "test", 0);
	}

	@Test
	public void withoutNetworkTheUserIsTold() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a network present, the NetworkEvent is passed on to the recorder.
		EventDispatcher.getInstance().sendEvent(3, new NetworkEvent(), context);
		assertNotNull(await(NetworkEvent.class, 1));
		// Once there is no active network, the module shows a message dialog instead of passing
		// the event on, so events stays at one.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The dialog is built on the current context, so it must be set first.
		AppContext.currentContext = context;
		EventDispatcher.getInstance().sendEvent(3, new NetworkEvent(), context);
		ShadowLooper.idleMainLooper();
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络不可用，请检查网络设置", dialog.messageView.getText().toString());
		assertEquals(1, events.size());
	}

	@Test
	public void infoAlertAndAskDialogShowAndOkSendsAnswer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.currentContext = activity;
		EventDispatcher.getInstance().sendEvent(3,
				new AlertEvent(AlertType.ALERT_INFO, "", "saved", "", "", null), activity);
		ShadowLooper.idleMainLooper();
		MessageDialog info = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("saved", info.messageView.getText().toString());
		// The info alert's dialog gets the fixed info title, whatever the event's empty title
		// argument holds.
		assertEquals("提示", shadowOf(info).getTitle().toString());

		EventDispatcher.getInstance().sendEvent(3,
				new AlertEvent(AlertType.ALERT_ASK, "", "Continue?", "yes", "", null), activity);
		ShadowLooper.idleMainLooper();
		MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("Continue?", ask.messageView.getText().toString());
		assertEquals("询问", shadowOf(ask).getTitle().toString());
		// OK dismisses the ask dialog and sends back the event's fourth argument, "yes", as the
		// answer.
		ask.okButton.performClick();
		assertTrue(!ask.isShowing());
		assertEquals("yes", await(AskResultEvent.class, 1).value);
	}
}
