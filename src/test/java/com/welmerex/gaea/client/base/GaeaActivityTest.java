package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaeaActivityTest {

	static HtmlPage page() {
		return ((PageController) EventDispatcher.getInstance().getModule(0)).getWindow().getPage();
	}

	static void draw(GaeaActivity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
	}

	@Test
	public void startsAndShowsStartPage() {
		GaeaActivity activity = Robolectric.buildActivity(GaeaActivity.class).setup().get();
		draw(activity);
		HtmlPage page = page();
		assertEquals(GaeaActivity.START_PAGE, page.url);
		assertTrue(page.source.contains("<title>Gaea</title>"));
		View bottom = activity.processor.getBottomCanvas();
		assertTrue(bottom.getWidth() > 0);
		assertEquals(bottom.getWidth(), page.width);
		assertEquals(bottom.getHeight(), page.height);
	}
}
