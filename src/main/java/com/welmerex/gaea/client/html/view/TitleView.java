/*
 * Reads the title text, wrap flag and summary from its element when built and stores them on the
 * page; after that it takes no space, draws nothing and reports every touch as handled.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.ViewFactory;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.ui.Rectangle;

/**
 * Has no visual output: it measures 0 and paints nothing. It only copies its text into the page.
 */
public class TitleView extends ElementView {
	public String text;
	private boolean wrap;

	/**
	 * The page fields are written during construction, so getPage() must already return the page
	 * here; wrap starts true and is then overwritten by attribute 311, whose default is also true.
	 */
	public TitleView(HtmlNode node) {
		super(node);
		this.wrap = true;
		initAttributes();
	}

	private void initAttributes() {
		AttributeSet attrs = getAttributes();
		// The first child's attribute 201 becomes the page title (a single space when absent).
		// Attribute 204 becomes the summary and 311 the title wrap flag.
		HtmlNode child = elementNode.getChild(0);
		
		wrap = attrs.getBoolean(311, true);
		// A child without attributes, or no child at all, gives the same single space as a missing
		// attribute.
		if (child != null && child.attributes != null){
			text = child.attributes.getString(201, " ");
		}else{
			text = " ";
		}
		String summary = attrs.getString(204, "");
		HtmlPage page = getPage();
		page.title = text; 
		page.titleWrap = this.wrap;
		page.summary = summary;
	}

	@Override
	public int getMeasure(int which, Context context) {
		return 0;
	}

	@Override
	public void paint(GraphicsContext g, Rectangle area,
			Context context, ViewFactory fac) {
	}

	/**
	 * Touch events are always reported as handled.
	 */
	@Override
	public boolean onTouchUp(TouchUpEvent e) {
		return true;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		return true;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
