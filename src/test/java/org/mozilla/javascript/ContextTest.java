/*
 * Runs the page script engine's Context against a Win global built on a PageWindow. It covers
 * evaluation results, classes defined from Java, calls from Java into script, and alert dialogs
 * for script errors. It also checks that script objects are released when contexts exit or the
 * runtime shuts down. setUp enters a context and creates the global, and tearDown exits it unless
 * the test already has.
 */
package org.mozilla.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.MessageDialog;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContextTest {

	/**
	 * A global whose jsGet_title method becomes the script's title property, as used in title +
	 * '!'. onDestroy records that it was released.
	 */
	public static class Win extends JSWindowValue {
		boolean destroyed;

		public Win(PageWindow window) {
			super(window);
		}

		public String jsGet_title() {
			return "Gaea";
		}

		public void onDestroy() {
			destroyed = true;
		}
	}

	/**
	 * A script class: jsGet_ and jsSet_ methods become properties, jsFunction_ methods become
	 * methods, and jsStaticFunction_twice becomes Point.twice.
	 */
	public static class Point extends ScriptableObject {
		int x;
		boolean destroyed;

		public Point(JSWindowValue window, Object[] args) {
			glob_ = window;
			// Script numbers are read through Context.toInteger, and with no argument x starts at
			// 0.
			x = args.length > 0 ? Context.toInteger(args[0]) : 0;
		}

		public int jsGet_x() {
			return x;
		}

		public void jsSet_x(int x) {
			this.x = x;
		}

		/**
		 * name has a getter only, so a script assignment to it leaves "p".
		 */
		public String jsGet_name() {
			return "p";
		}

		public Object jsFunction_add(Object[] args) {
			return x + Context.toInteger(args[0]);
		}

		public Object jsFunction_pair() {
			return new NativeArray(new Object[] { x, "b" });
		}

		/**
		 * Throws so the test can see a Java failure turn into undefined in the script.
		 */
		public Object jsFunction_fail() {
			throw new IllegalStateException();
		}

		public static Object jsStaticFunction_twice(Object[] args) {
			return 2 * Context.toInteger(args[0]);
		}

		public void onDestroy() {
			destroyed = true;
		}
	}

	private Activity activity;
	private HtmlPage page;
	private Context cx;
	private Win window;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Error alerts are shown through this app context.
		HtmlPage.appContext = activity;
		page = new HtmlPage();
		PageWindow pageWindow = new PageWindow();
		// Error alerts quote their source lines from this page.
		pageWindow.currentPage = page;
		cx = Context.enter();
		// The PageWindow is passed as the constructor argument for Win.
		window = (Win) cx.initStandardObjects(new Object[] { pageWindow }, Win.class, "Window");
	}

	@After
	public void tearDown() {
		// Exits only if the context is still registered, since
		// exitAndRuntimeShutdownReleaseScripts exits it itself.
		if (Context.gContexts.contains(cx))
			Context.exit(cx);
	}

	private Object eval(String script) {
		return cx.evaluateString(window, script, "page.html", 0);
	}

	@Test
	public void evaluatesWithWindowGlobal() {
		// Whole results come back as Integer and fractions as Double. null comes back as the
		// string null, and a statement with no value as an empty string.
		assertEquals(3, eval("1 + 2"));
		assertEquals(1.5, eval("3 / 2"));
		assertEquals("Gaea!", eval("title + '!'"));
		assertEquals(Boolean.TRUE, eval("1 < 2"));
		assertEquals("null", eval("null"));
		assertEquals("", eval("var v = 1;"));
	}

	@Test
	public void definedClassIsUsedFromScript() {
		Scriptable.defineClass(window, Point.class, "Point");
		// new Point(4) sets x to 4, the assignment makes it 5, and add(10) returns 15.
		assertEquals(15, eval("var p = new Point(4); p.x = p.x + 1; p.add(10)"));
		Point p = (Point) eval("p");
		assertEquals(5, p.x);
		assertEquals(42, eval("Point.twice(21)"));
		// pair() returns [5, "b"], which joins to 5b.
		assertEquals("5b", eval("p.pair().join('')"));
	}

	@Test
	public void javaCallsScriptFunctions() {
		eval("function hello() { return 'hi ' + title; }"
				+ "function sum(a, o, n) { for (var i = 0; i < a.length; i++) n += a[i]; return n + o.k; }"
				+ "var f = function(x) { return x * 2; };");
		assertEquals("hi Gaea", cx.callFunction("hello"));
		// sum adds 1, 2 and 3 to the starting 6, then o.k, which is 4, for 16.
		assertEquals(16, cx.callFunction("sum", new Object[] {
				new NativeArray(new Object[] { 1, 2, 3 }), new NativeJson("{\"k\":4}"), 6 }));
		Function f = (Function) eval("f");
		assertEquals(14, f.call(new Object[] { 7 }));
		assertEquals("{\"k\":[4]}", Context.jsonToString(eval("({ k: [4] })")));
	}

	@Test
	public void syntaxErrorShowsAlertWithPageLine() {
		page.source = "<html>\n<script>\nvar a = ;\n</script>\n</html>";
		assertEquals("", cx.evaluateString(window, "var a = ;", "page.html", 2));
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("Javascript" + activity.getString(R.string.error), shadowOf(dialog).getTitle());
		String message = dialog.messageView.getText().toString();
		assertTrue(message, message.endsWith("\r\nvar a = ;"));
	}

	@Test
	public void exitAndRuntimeShutdownReleaseScripts() {
		Scriptable.defineClass(window, Point.class, "Point");
		Point p = (Point) eval("new Point(1)");
		Context cx2 = Context.enter();
		Win window2 = (Win) cx2.initStandardObjects(new Object[] { new PageWindow() }, Win.class, "Window");
		Context.exit(cx);
		// Exiting cx alone leaves p alive. Once cx2 exits too, p and the first window are
		// destroyed and cx can no longer evaluate.
		assertFalse(p.destroyed);
		Context.exit(cx2);
		assertTrue(p.destroyed && window.destroyed);
		try {
			eval("1");
			fail();
		} catch (IllegalStateException e) {
		}
		assertFalse(window2.destroyed);
		// window2 belongs to the last context and is released only by the runtime shutdown.
		Context.destroyJSRuntime();
		assertTrue(window2.destroyed);
	}

	@Test
	public void errorsInCallsFromJavaAreAlertedWithTheirLine() {
		page.source = "<script>\n\nfunction bad() {\n  return missing + 1;\n}";
		cx.evaluateString(window, "function bad() {\n  return missing + 1;\n}", "page.html", 2);
		assertEquals("", cx.callFunction("bad"));
		String message = ((MessageDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString();
		assertTrue(message, message.contains("missing") && message.endsWith("\r\n  return missing + 1;"));
		// Calling an undefined function returns 0 rather than an empty string, and it alerts a
		// TypeError.
		assertEquals(0, cx.callFunction("nope", new Object[0]));
		message = ((MessageDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString();
		assertTrue(message, message.startsWith("TypeError: nope is not a function"));
	}

	@Test
	public void memberFaultsStayInScript() {
		Scriptable.defineClass(window, Point.class, "Point");
		// String is not a ScriptableObject, and defining it leaves Str undefined in the script.
		Scriptable.defineClass(window, String.class, "Str");
		// no setter: the Java value stays; a Java failure gives undefined; other members stay in the script
		assertEquals("p,5,undefined,undefined", eval(
				"var p = new Point(2); p.name = 'q'; p.extra = 5; [p.name, p.extra, typeof p.fail(), typeof Str].join()"));
	}
}
