package com.welmerex.gaea.client.html.dom;

/**
 * A node of a page's markup.
 */
public class HtmlNode {
}
