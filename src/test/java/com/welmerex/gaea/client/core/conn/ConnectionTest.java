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
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.MessageDialog;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.view.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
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
	static final List<Event> events = new CopyOnWriteArrayList<Event>();
	HttpServer server;
	/** The page whose script the direct requests call back: it records the functions called. */
	HtmlPage scriptPage;
	String base;
	Context context;
	PageController page;

	/** Module 5, the requests' sender; module 2 receives ask answers. */
	static class Recorder extends PageController {
		public void handleEvent(Event event, Context context) {
			events.add(event);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(System.getProperty("gaea.test.port", "0"))), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			String query = exchange.getRequestURI().getRawQuery();
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "?" + query
					+ " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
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
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppConfig.getInstance().serverUrl = base + "/gaea";
		context = AppContext.getContext();
		seen.clear();
		events.clear();
		scriptPage = null;
		EventDispatcher d = EventDispatcher.getInstance();
		if (d.getModule(3) == null) {
			d.register(3, new ConnectionManager());
		}
		page = new Recorder();
		page.webView = new WebView();
		d.register(0, page);
		d.register(2, new Recorder());
		d.register(5, new Recorder());
		// ConnectManager2's worker drops what is posted before its loop runs: wait for the loop.
		Thread worker = ConnectManager2.getInstance(3).workerThread;
		for (int i = 0; i < 500 && worker.getState() != Thread.State.WAITING
				&& worker.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(10);
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the main thread until an event of the class arrives. */
	static <T> T await(Class<T> cls, int count) throws Exception {
		for (int i = 0; i < 500; i++) {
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

	/** The names of the page's script functions called so far, in order. */
	List<String> calls() {
		String called = (String) scriptPage.script.jsContext.evaluateString(null, "calls.join()", "test", 0);
		return called.length() == 0 ? new ArrayList<String>() : Arrays.asList(called.split(","));
	}

	void awaitCalls(int count) throws Exception {
		for (int i = 0; i < 500 && calls().size() < count; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(count, calls().size());
	}

	OutgoingRequest page(int mode, String url) {
		OutgoingRequest req = new OutgoingRequest("demo", 9);
		req.mode = mode;
		req.destination = 5;
		req.params.put("url", url);
		return req;
	}

	@Test
	public void pageRequestInEachConnectorReachesItsSender() throws Exception {
		for (int mode = 1; mode <= 3; mode++) {
			EventDispatcher.getInstance().sendEvent(3, page(mode, "http://pages/" + mode), context);
			HttpResponseEvent ev = await(HttpResponseEvent.class, mode);
			assertEquals(200, ev.status);
			assertEquals("p1", ev.headers.get("x-page"));
			assertEquals("hello /gaea", new String(ev.data, "UTF-8"));
			assertTrue(seen.get(mode - 1).startsWith("POST /gaea?reqtype=9"));
			assertTrue(seen.get(mode - 1).contains("url:http://pages/" + mode + "\0method:1\0charset:GB2312\0"));
		}
	}

	@Test
	public void cancelledQueuedRequestIsNotSent() throws Exception {
		EventDispatcher.getInstance().sendEvent(3, page(1, "slow"), context);
		EventDispatcher.getInstance().sendEvent(3, page(1, "second"), context);
		RequestConnector c = RequestConnector.getInstance();
		int id = ((com.welmerex.gaea.client.net.RequestInfo) c.requestList.get(c.requestList.size() - 1)).requestId;
		EventDispatcher.getInstance().sendEvent(3, new CancelEvent(id), context);
		await(HttpResponseEvent.class, 1);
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
		assertEquals("POST /gaea?reqtype=30 application/json; charset=utf-8\n{\"cmd\":\"list\",\"n\":2}", seen.get(0));
	}

	@Test
	public void unreachableServerGivesStatusZeroToSender() throws Exception {
		server.stop(0);
		EventDispatcher.getInstance().sendEvent(3, page(3, "x"), context);
		HttpResponseEvent ev = await(HttpResponseEvent.class, 1);
		assertEquals(0, ev.status);
		assertTrue(new String(ev.data).length() > 0);
	}

	AjaxValueInfo info(String url) {
		if (scriptPage == null) {
			scriptPage = new PageWindow().show("<html><script>var calls = [];\n"
					+ "function ok(v) { calls.push('ok'); }\nfunction fail(v) { calls.push('fail'); }</script></html>",
					"file:///demo.html", context);
			scriptPage.appId = "demo";
		}
		HtmlPage p = scriptPage;
		AjaxValueInfo info = new AjaxValueInfo();
		info.mPage = p;
		info.mUrl = url;
		info.mDirectSuccessFunction = "ok";
		info.mDirectFailFunction = "fail";
		return info;
	}

	@Test
	public void directAjaxCallsSuccessOrFail() throws Exception {
		ConnectManager2 direct = ConnectManager2.getInstance(3);
		JSDirectAjaxValue ok = new JSDirectAjaxValue();
		ok.ajaxInfo = info(base + "/data?q=1");
		ok.ajaxInfo.mRequestHeader.put("X-Token", "t1");
		direct.sendAjax(ok);
		awaitCalls(1);
		assertEquals("ok", calls().get(0));
		assertEquals(200, ok.getStatus());
		assertEquals("hello /data", ok.getResponseText());
		assertTrue(seen.get(0).startsWith("GET /data?q=1"));

		JSDirectAjaxValue missing = new JSDirectAjaxValue();
		missing.ajaxInfo = info(base + "/missing");
		missing.ajaxInfo.mMethod = "post";
		missing.ajaxInfo.mData = "a=1";
		direct.sendAjax(missing);
		awaitCalls(2);
		assertEquals("fail", calls().get(1));
		assertEquals(404, missing.getStatus());
		assertTrue(seen.get(1).startsWith("POST /missing?null application/x-www-form-urlencoded; charset=utf-8\na=1"));

		JSDirectAjaxValue bad = new JSDirectAjaxValue();
		bad.ajaxInfo = info("ftp://nowhere/x");
		direct.sendAjax(bad);
		assertEquals("fail", calls().get(2));
		assertEquals("invalid url: ftp://nowhere/x", bad.getResponseText());
	}

	@Test
	public void formWithFileIsUploadedAsMultipart() throws Exception {
		File file = new File(AppConfig.getRootPath(), "photo.txt");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write("PHOTO-BYTES".getBytes());
		fos.close();
		JSDirectFormSubmitValue form = new JSDirectFormSubmitValue();
		form.ajaxInfo = info(base + "/upload");
		form.ajaxInfo.mMethod = "post";
		form.ajaxInfo.isShowProcess = true;
		DirectFormSubmitInfo text = new DirectFormSubmitInfo();
		text.name_ = "title";
		text.value_ = "holiday";
		text.boundary_ = "XyZ";
		DirectFormSubmitInfo photo = new DirectFormSubmitInfo();
		photo.type_ = 1;
		photo.name_ = "photo";
		photo.value_ = file.getAbsolutePath();
		photo.boundary_ = "XyZ";
		form.ajaxInfo.directSubmitDatas_.add(text);
		form.ajaxInfo.directSubmitDatas_.add(photo);
		ConnectManager2.getInstance(3).sendFormSubmit(form);
		awaitCalls(1);
		assertEquals("ok", calls().get(0));
		String got = seen.get(0);
		assertTrue(got, got.startsWith("POST /upload?null multipart/form-data;boundary=XyZ\n"));
		assertTrue(got, got.contains("--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nholiday"));
		assertTrue(got, got.contains("name=\"photo\";filename=\"" + file.getAbsolutePath() + "\"\r\nContent-Type:text/plain\r\n\r\nPHOTO-BYTES\r\n--XyZ--\r\n"));
	}

	@Test
	public void directDownloadLandsInFile() throws Exception {
		JSDirectDownloadValue dl = new JSDirectDownloadValue();
		dl.ajaxInfo = info(base + "/files/a.bin");
		dl.ajaxInfo.isShowProcess = true;
		ConnectManager2.getInstance(3).sendDownload(dl);
		awaitCalls(1);
		assertEquals("ok", calls().get(0));
		File landed = new File(dl.getDownloadPath());
		assertEquals(new File(AppConfig.getRootPath() + "download", "a.bin").getAbsolutePath(), landed.getAbsolutePath());
		assertEquals("hello /files/a.bin", new String(java.nio.file.Files.readAllBytes(landed.toPath())));
		assertEquals(com.welmerex.gaea.client.core.event.LoadingState.RevcData, page.webView.state);
	}

	@Test
	public void withoutNetworkTheUserIsTold() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		EventDispatcher.getInstance().sendEvent(3, new NetworkEvent(), context);
		assertNotNull(await(NetworkEvent.class, 1));
		shadowOf(cm).setActiveNetworkInfo(null);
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
		assertEquals("提示", shadowOf(info).getTitle().toString());

		EventDispatcher.getInstance().sendEvent(3,
				new AlertEvent(AlertType.ALERT_ASK, "", "Continue?", "yes", "", null), activity);
		ShadowLooper.idleMainLooper();
		MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("Continue?", ask.messageView.getText().toString());
		assertEquals("询问", shadowOf(ask).getTitle().toString());
		ask.okButton.performClick();
		assertTrue(!ask.isShowing());
		assertEquals("yes", await(AskResultEvent.class, 1).value);
	}
}
