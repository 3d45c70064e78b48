/*
 * Launches GaeaActivity through Robolectric with native graphics, draws its decor view into a
 * bitmap and saves that as a PNG. It then prints what page module 0 shows. setup must come first,
 * because it runs the activity's lifecycle and lays out the decor view whose size the bitmap
 * takes.
 */
package com.welmerex.gaea.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaActivity;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the client's launcher as the system would and saves what it shows as
 * target/client-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientStart {

	@Test
	public void start() throws Exception {
		GaeaActivity activity = Robolectric.buildActivity(GaeaActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// A zero width or height here would make createBitmap throw, so the decor must already be
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must exist or the stream fails
		// to open.
		File png = new File("target/client-start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Module 0 of the dispatcher is cast to PageController, and the cast fails if it is
		// anything else.
		HtmlPage page = ((PageController) EventDispatcher.getInstance().getModule(0)).getWindow().getPage();
		System.out.println("window 0 shows " + page.url + " (" + page.source.length() + " characters), laid out at "
				+ page.width + "x" + page.height);
		System.out.println("screenshot " + png.getPath() + ": " + bitmap.getWidth() + "x" + bitmap.getHeight()
				+ ", " + png.length() + " bytes");
	}
}
