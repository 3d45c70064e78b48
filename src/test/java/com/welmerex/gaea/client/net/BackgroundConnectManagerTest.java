/*
 * Checks BackgroundConnectManager against a local PushServer. It covers push-parameter and
 * latest-client queries, channel lists and subscriptions started from a page script, and sent
 * actions whose replies land in the message store. setUp points the stored bcsUrl at the server,
 * stores the IMSI and resets the static Services state, since that state is shared between tests.
 * Each test sets the server's replies, calls the manager, then reads back preferences, Services
 * fields, stored message rows and the requests the server received. tearDown stops the server and
 * closes the store.
 */
package com.welmerex.gaea.client.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaActivity;
import com.welmerex.gaea.client.common.PreferenceUtil;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.event.SubmitRequest;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.xpush.js.JsPushObject;
import com.welmerex.xpush.model.Channel;
import com.welmerex.xpush.model.PushItem;
import com.welmerex.xpush.service.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackgroundConnectManagerTest {
	private static final String IMSI = "460001234567890";
	private Application ctx;
	private SharedPreferences prefs;
	private PushServer server;
	private BackgroundConnectManager mgr = new BackgroundConnectManager();

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
		// Every test starts from interface version 2.1 and the news channel. Its city parameter,
		// A&B, is checked later to reach the server intact.
		server = new PushServer();
		server.setInterfaceVersion("2.1");
		server.addChannel("news", "News", new String[][] { { "city", "A&B" } });
		// The manager finds the server through this stored bcsUrl and sends the stored IMSI with
		// its requests.
		PreferenceUtil.put(ctx, "bcsUrl", server.getUrl());
		PreferenceUtil.put(ctx, "imsi", IMSI);
		Services.start(ctx);
		// These Services fields are static, so values left by an earlier test are cleared here.
		Services.pendingPushes.clear();
		Services.subscribed = false;
		Services.tcpPushEnabled = false;
		Services.pnsTcpUrl = null;
	}

	@After
	public void tearDown() {
		server.stop();
		// Closes the message store that Services.start opened.
		Services.messageStore.close();
	}

	@Test
	public void pushParamsAreStored() {
		server.setPushParams("http://pns.test/push", "https://pns.test/push");
		server.setAcceptFeature("sms;tcppush");
		// The query returns only once the reply is applied, so the asserts can read it straight
		// away.
		mgr.queryPushParams(ctx);
		assertEquals("http://pns.test/push", Services.pushPNSUrl);
		assertEquals("2.1", prefs.getString("pushServerVersion", null));
		assertEquals("http://pns.test/push", prefs.getString("pushPNSUrl", null));
		assertEquals("https://pns.test/push", prefs.getString("pushPSslNSUrl", null));
		// With a getBoolean default of true, reading false shows the flag was written as false,
		// not left unset.
		assertFalse(prefs.getBoolean("pushSubscribed", true));
		// The tcppush entry in the accepted features turns TCP push on.
		assertTrue(Services.tcpPushEnabled);
		// Request 0 is the parameter query, and it carries the stored IMSI as a header.
		assertEquals(IMSI, server.getReceived().get(0).headers.get("imsi"));
	}

	@Test
	public void aPageScriptGetsTheChannelListAndSubscribes() throws Exception {
		server.addChannel("weather", "Weather", new String[0][]);
		// Setting up the activity registers the page controller as module 0. It also makes the
		// launcher send its own QUERYLATESTCLIENT and GETPUSHPARAMS requests.
		Robolectric.buildActivity(GaeaActivity.class).setup();
		// a second subscription may take any listed channel; an unlisted one sends nothing
		HtmlPage page = ((PageController) EventDispatcher.getInstance().getModule(0)).getWindow().show(
				"<html><script>var got = {}; var push = new JsPushObject();\n"
				+ "push.getChannelList(function(ids) { got.list = ids.join();\n"
				+ "  push.subscribe(['weather'], function(ok) {\n"
				+ "    push.subscribe(ids, function(ok) { got.ok = ok;\n"
				+ "      push.subscribe(['sailing'], function(ok) { got.unknown = ok; }); }); }); });"
				+ "</script></html>", "file:///push.html", ctx);
		// The script chains its calls, each inside the previous callback: list, subscribe to
		// weather, subscribe to every listed id, then to the unlisted sailing. The loop polls up
		// to 500 times every 10 ms, idling the main looper, until got.unknown holds a value and
		// five requests have arrived. Those five are the list, two subscriptions and the
		// launcher's two queries. An unset property reads back as an empty string here.
		for (int i = 0; i < 500 && ("".equals(eval(page, "got.unknown")) || server.getReceived().size() < 5); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("news,weather", eval(page, "got.list"));
		assertEquals(Boolean.TRUE, eval(page, "got.ok"));
		assertEquals(Boolean.FALSE, eval(page, "got.unknown"));
		// The server keeps both subscriptions under the IMSI, with the channel's city parameter as
		// given.
		assertEquals(new HashSet<String>(Arrays.asList("news", "weather")), server.getSubscriptions(IMSI));
		assertEquals("A&B", server.getSubscribeParams(IMSI).get("city"));
		// the launcher asked for the latest client and the push parameters
		Set<String> cmds = new HashSet<String>();
		for (PushServer.Received r : server.getReceived())
			cmds.add(r.cmd);
		assertEquals(new HashSet<String>(Arrays.asList("GETCHANNELLIST", "SUBSCRIBE", "QUERYLATESTCLIENT",
				"GETPUSHPARAMS")), cmds);
	}

	private static Object eval(HtmlPage page, String script) {
		// Evaluates in the page's own script context, so it sees the script's globals such as got.
		return page.script.jsContext.evaluateString(null, script, "test", 0);
	}

	@Test
	public void latestClientStoresPushConfig() {
		// Besides the client address and the default TCP URL, the reply lists one APN with its
		// three URLs.
		server.setClientConfig(server.getUrl() + "v2/", "tcp://pns.test:9000");
		server.addApn("cmnet", "http://pns.test/c", "https://pns.test/c", "tcp://pns.test:9001");
		mgr.queryLatestClient(ctx);
		assertEquals(server.getUrl() + "v2/", prefs.getString("pushBCSUrl", null));
		assertEquals("false", prefs.getString("isApnPush", null));
		assertEquals("tcp://pns.test:9000", prefs.getString("pushPnsTCPUrl", null));
		// Each APN's values are stored under keys ending in its name, here cmnet.
		assertEquals("cmnet", prefs.getString("apnNamecmnet", null));
		assertEquals("https://pns.test/c", prefs.getString("apnPnsSslUrlcmnet", null));
		assertEquals("tcp://pns.test:9001", prefs.getString("apnTcpPushUrlcmnet", null));
		// The default TCP URL is also set on Services.
		assertEquals("tcp://pns.test:9000", Services.pnsTcpUrl);
	}

	@Test
	public void pushParamsPreferTheUrlsStoredForTheCurrentApn() {
		// An active mobile network whose extra info is CMNET makes cmnet the current APN. The APN
		// was added in lower case, so the match ignores case.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(ni).setExtraInfo("CMNET");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ni);
		server.addApn("cmnet", "http://pns.test/c", "https://pns.test/c", "tcp://pns.test:9001");
		server.setPushParams("http://pns.test/push", "https://pns.test/push");
		mgr.queryLatestClient(ctx);
		// The TCP URL comes from the APN entry, port 9001, not from the default.
		assertEquals("tcp://pns.test:9001", Services.pnsTcpUrl);
		mgr.queryPushParams(ctx);
		// The APN's stored URLs win over those the parameter reply sends.
		assertEquals("http://pns.test/c", Services.pushPNSUrl);
		assertEquals("https://pns.test/c", Services.pushSslPNSUrl);
	}

	@Test
	public void openUrlReplyIsStoredAndItsFilesFetched() {
		// The reply lists one file, which the manager fetches in a second request after storing
		// the reply.
		server.putPage("http://pages.test/news", "text/xml",
				"<page><fileset><item href=\"http://pages.test/a.txt\" text=\"a.txt\"/></fileset></page>");
		PushItem push = new PushItem();
		push.pushId = "7";
		// The pending push with id 7 matches the push id 7L passed to sendAction and is removed
		// once the reply is stored.
		Services.pendingPushes.add(push);
		OutgoingRequest req = new OutgoingRequest("demo", 6);
		req.urlProperties.put("url", "http://pages.test/news");
		mgr.sendAction(req, ctx, "News", null, "demo", 7L, "news", null);

		String[] row = message(0);
		assertTrue(row[0].contains("<fileset>"));
		assertEquals("News", row[1]);
		assertEquals("7", row[2]);
		assertTrue(Services.pendingPushes.isEmpty());
		// The broadcast's maxid is the id of the row just stored.
		Intent sent = shadowOf(ctx).getBroadcastIntents().get(0);
		assertEquals(ctx.getPackageName() + "com.fh.xpush.tonotification", sent.getAction());
		assertEquals(Integer.parseInt(row[3]), sent.getIntExtra("maxid", -1));
		PushServer.Received file = server.getReceived().get(1);
		assertEquals("http://pages.test/a.txt", file.records.get("url"));
		assertEquals("a.txt", file.records.get("filename"));
		// The file request carries the cookie stored with the message row.
		assertEquals(row[4], file.headers.get("cookie"));
	}

	@Test
	public void submitSendsFieldsAndFileThenRunsTheAlertsNextAction() throws Exception {
		server.putPage("http://pages.test/form", "text/html", "<html><body><alert>"
				+ "<nextaction href=\"http://pages.test/thanks\" charset=\"utf-8\"/>"
				+ "</alert></body></html>");
		server.putPage("http://pages.test/thanks", "text/xml", "<page>thanks</page>");
		FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "note.txt"));
		out.write("note body".getBytes("UTF-8"));
		out.close();
		SubmitRequest s = new SubmitRequest();
		s.appId = "demo";
		s.bodyParams.put("url", "http://pages.test/form");
		s.bodyParams.put("name", "Li");
		// A .filename and .data pair names a file in the files folder, and its contents are sent
		// under the .data key.
		s.formParams.put("note.filename", "note.txt");
		s.formParams.put("note.data", "note.txt");
		// a picture that is not there is sent without its bytes
		s.formParams.put("lost.filename", "lost.png");
		s.formParams.put("lost.data", "lost.png");
		// -1L is passed as the push id, and no pending push is set up.
		mgr.sendAction(s, ctx, "Form", null, "demo", -1L, null, null);

		PushServer.Received submit = server.getReceived().get(0);
		assertEquals("FORMSUBMIT", submit.cmd);
		assertEquals("Li", submit.records.get("name"));
		assertEquals("note body", submit.records.get("note.data"));
		// The alert's nextaction makes the manager request its href with the given charset, and
		// that second reply is what gets stored.
		PushServer.Received next = server.getReceived().get(1);
		assertEquals("http://pages.test/thanks", next.records.get("url"));
		assertEquals("utf-8", next.records.get("charset"));
		assertEquals("<page>thanks</page>", message(0)[0]);
	}

	@Test
	public void faultRepliesStoreNothing() throws Exception {
		Channel unknown = new Channel();
		unknown.id = "sports";
		// sports is not among the server's channels, so the view is shown false and nothing is
		// subscribed.
		assertEquals(Boolean.FALSE, subscribe(Arrays.asList(unknown), new JsPushObject(null, null)));
		assertTrue(server.getSubscriptions(IMSI).isEmpty());

		PushItem push = new PushItem();
		push.pushId = "8";
		Services.pendingPushes.add(push);
		OutgoingRequest req = new OutgoingRequest("demo", 6);
		req.urlProperties.put("url", "http://pages.test/missing");
		mgr.sendAction(req, ctx, "News", null, "demo", 8L, "news", null);
		// The missing page is a fault reply: no row is written and the pending push stays queued.
		assertNull(message(0));
		assertEquals(1, Services.pendingPushes.size());
	}

	@Test
	public void oldOrUnreachableServerChangesNothing() {
		// With no interface version, the latest-client reply is ignored entirely.
		server.setInterfaceVersion(null);
		server.setClientConfig("http://elsewhere.test/", "tcp://pns.test:9000");
		mgr.queryLatestClient(ctx);
		assertNull(prefs.getString("pushBCSUrl", null));
		assertNull(Services.pnsTcpUrl);

		// With the server stopped, the channel list comes back null and the object is left
		// loading.
		server.stop();
		JsPushObject objp = new JsPushObject(null, null);
		assertNull(mgr.fetchChannelList(objp, ctx, null, false, "demo"));
		assertTrue(objp.loading);
	}

	/** Runs a subscription and returns what the view was shown. */
	private Boolean subscribe(List channels, JsPushObject objp) throws InterruptedException {
		final Boolean[] shown = new Boolean[1];
		// The callback may arrive through the main looper, so each poll idles it. After 1000 polls
		// of 10 ms without a result, null is returned.
		mgr.startSubscribe(channels, ctx, null, false, "demo", objp,
				success -> shown[0] = Boolean.valueOf(success));
		for (int i = 0; i < 1000 && shown[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown[0];
	}

	/** Content, title, push id, id and cookie of stored message n, or null. */
	private String[] message(int n) {
		// Rows are read in _id order, so n counts from the oldest stored message.
		Cursor c = Services.messageStore.getReadableDatabase().rawQuery(
				"SELECT content, title, pushid, _id, cookie FROM message ORDER BY _id", null);
		try {
			return c.moveToPosition(n) ? new String[] { c.getString(0), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4) } : null;
		} finally {
			c.close();
		}
	}
}
