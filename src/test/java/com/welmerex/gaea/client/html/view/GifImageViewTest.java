/*
 * Tests GIF playback through GifImageView with a two-frame test resource. It plays a local file,
 * pauses, resumes and follows the image's link. A remote image must be fetched once through the
 * connection module and cached before it plays. Missing, empty, cut and non-GIF bodies must
 * produce an error frame or a partial decode. The player runs on its own thread, so checks poll
 * view.bitmap instead of stepping it.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.conn.ConnectionManager;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.view.gif.GifDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GifImageViewTest extends PageFixture {
	/**
	 * Opaque ARGB values, matching what Bitmap.getPixel returns.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * 8x8, two frames: a four-colour pattern for 30 ms, then an interlaced 4x4 patch at (4,4)
	 * with one transparent pixel for 50 ms.
	 */
	private byte[] gif() throws Exception {
		InputStream in = getClass().getResourceAsStream("/gif/anim.gif");
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	private GifImageView view(HtmlPage page) {
		return (GifImageView) page.getElementById("g");
	}

	/**
	 * Whether the player shows frame within a second.
	 */
	private boolean shows(GifImageView view, Bitmap frame) throws Exception {
		// Polls every 10 ms, up to 100 times. It compares by identity because the decoder keeps
		// one Bitmap per frame and the player shows those same objects.
		for (int i = 0; i < 100 && view.bitmap != frame; i++) {
			Thread.sleep(10);
		}
		return view.bitmap == frame;
	}

	@Test
	public void localGifPlaysPausesResumesAndFollowsItsLink() throws Exception {
		Files.write(new File(dir.getRoot(), "anim.gif").toPath(), gif());
		HtmlPage page = load("<body><img id=\"g\" src=\"anim.gif\" href=\"next.html\""
				+ " style=\"width:80\"/></body>", dir.getRoot().getPath());
		GifImageView view = view(page);
		// Setting width 80 scales the 8x8 image to 80x80, keeping its aspect ratio.
		assertEquals(80, view.bounds.width);
		assertEquals(80, view.bounds.height);

		// a page resumed before its first paint
		view.resume();
		paint(page);
		GifDecoder d = view.gifDecoder;
		assertEquals(2, d.frameCount());
		assertEquals(30, d.getDelay(0));
		assertEquals(50, d.getDelay(1));
		assertEquals(RED, d.frame(0).getPixel(0, 0));
		assertEquals(GREEN, d.frame(0).getPixel(1, 0));
		assertEquals(GREEN, d.frame(0).getPixel(0, 1));
		// The interlaced patch rows 4 to 7 must come out in display order, not stored order.
		int[] patch = { d.frame(1).getPixel(4, 4), d.frame(1).getPixel(5, 4),
				d.frame(1).getPixel(4, 5), d.frame(1).getPixel(4, 6), d.frame(1).getPixel(4, 7) };
		assertTrue(Arrays.toString(patch), Arrays.equals(new int[] { RED, BLUE, RED, GREEN, BLUE },
				patch));
		// Frame 1 is drawn over frame 0, so pixels outside the patch keep frame 0's colours.
		assertEquals(d.frame(0).getPixel(3, 3), d.frame(1).getPixel(3, 3));

		// Reaching frame 1 and then frame 0 again shows the player loops.
		assertTrue(shows(view, d.frame(1)));
		assertTrue(shows(view, d.frame(0)));
		paint(page);
		assertTrue(history().getDescription().contains("Bitmap"));

		// After a 50 ms settle the shown frame must not change for 150 ms, three times the longest
		// frame delay.
		view.pause();
		Thread.sleep(50);
		Bitmap shown = view.bitmap;
		Thread.sleep(150);
		assertSame(shown, view.bitmap);
		view.resume();
		assertTrue(shows(view, shown == d.frame(0) ? d.frame(1) : d.frame(0)));

		// The tap at (40,40) falls inside the 80x80 image and fires an HtmlAction with its href
		// and the view as source.
		tap(page, 40, 40);
		HtmlAction action = last(HtmlAction.class);
		assertEquals("next.html", action.url);
		assertSame(view, action.source);
	}

	@Test
	public void remoteGifComesThroughTheRequestLayerOnceThenPlays() throws Exception {
		final List<String> asked = new CopyOnWriteArrayList<String>();
		final byte[] body = gif();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Records the query and the url and appid headers, which show how the image was asked
			// for.
			asked.add(exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst("url") + " " + exchange.getRequestHeaders().getFirst("appid"));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/gaea";
		// Fresh module 0 and 3 controllers so the image request goes through the connection module
		// to this server.
		EventDispatcher.getInstance().register(0, new PageController());
		EventDispatcher.getInstance().register(3, new ConnectionManager());
		// Ends with a slash; the cached file path must start with it.
		BaseRequest.imageCachePath = dir.getRoot().getPath() + "/cache/";
		// Port 8080 is never contacted; the request goes to serverUrl with reqtype=6 and the image
		// URL in a header.
		HtmlPage page = load("<img id=\"g\" src=\"http://127.0.0.1:8080/a/anim.gif\"/>",
				dir.getRoot().getPath());
		page.appId = "demo";
		GifImageView view = view(page);
		paint(page);
		// Two paints before the body arrives must still cause only one request.
		paint(page);
		// measuredWidth becomes the GIF's natural 8 once the body is decoded; the main looper is
		// idled so the response is delivered.
		for (int i = 0; i < 500 && view.measuredWidth != 8; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		assertEquals(1, asked.size());
		assertEquals("reqtype=6 http://127.0.0.1:8080/a/anim.gif demo", asked.get(0));
		assertTrue(new File(view.getPath()).getPath().startsWith(BaseRequest.imageCachePath));
		paint(page);
		assertEquals(2, view.gifDecoder.frameCount());
		assertTrue(shows(view, view.gifDecoder.frame(1)));
		view.stop();
	}

	@Test
	public void missingEmptyCutAndBrokenImages() throws Exception {
		HtmlPage page = load("<p><img id=\"g\" src=\"none.gif\"/><img id=\"r\" src=\"http://h/x.gif\"/></p>",
				dir.getRoot().getPath());
		// A missing local file draws an error frame crossed by two lines.
		paint(page);
		// the missing file's error frame is crossed
		assertEquals(2, history().getLinePaintHistoryCount());

		BaseRequest.imageCachePath = dir.getRoot().getPath() + "/cache/";
		GifImageView remote = (GifImageView) page.getElementById("r");
		// An empty body also draws a crossed frame, bringing the running line count to four.
		remote.setImageBody(new byte[0], 0, 0, "");
		paint(page);
		assertEquals(4, history().getLinePaintHistoryCount());

		// a body cut after the first frame keeps that frame; one that is no GIF has none
		remote.setImageBody(Arrays.copyOf(gif(), 0x50), 0, 0x50, "");
		paint(page);
		assertEquals(1, remote.gifDecoder.frameCount());
		assertTrue(shows(remote, remote.gifDecoder.frame(0)));
		// Stops the player before its body is replaced.
		remote.stop();
		// Starts like a GIF header but is not one, so the decoder ends unloaded with a
		// format-error status.
		remote.setImageBody("GIF8 not really".getBytes(), 0, 15, "");
		paint(page);
		assertFalse(remote.gifDecoder.isLoaded());
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR, remote.gifDecoder.getStatus());
	}
}
