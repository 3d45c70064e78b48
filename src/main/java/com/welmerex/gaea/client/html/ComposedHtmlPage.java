/*
 * Adds three sub-page slots, each null until set; the base page's fields still apply.
 */
package com.welmerex.gaea.client.html;

/**
 * A page made of up to three sub-pages shown together.
 */
public class ComposedHtmlPage extends HtmlPage {
	public HtmlPage firstSubPage;
	public HtmlPage secondSubPage;
	public HtmlPage thirdSubPage;
}
