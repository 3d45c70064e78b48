package com.welmerex.gaea.client.html.dom;

import java.util.ArrayList;

/**
 * Parses page text into DomElement trees: tags and attribute names are lower-cased, entities
 * decoded, comments, declarations and whitespace-only text dropped. An end tag closes the
 * nearest open element of its name; void elements (input, br, img, meta, link, hr) and
 * "&lt;x/&gt;" have no children.
 */
public class HtmlParser {
	private static final String VOID_TAGS = " input br img meta link hr ";

	public HtmlParser() {
	}

	/**
	 * Adds the parsed elements to doc and returns the first top element (normally
	 * &lt;html&gt;), or doc when the text has none.
	 */
	public DomElement parse(String text, DomDocument doc) {
		ArrayList open = new ArrayList();
		open.add(doc);
		int i = 0;
		int n = text.length();
		while (i < n) {
			DomElement parent = (DomElement) open.get(open.size() - 1);
			int lt = text.indexOf('<', i);
			if (lt < 0) {
				lt = n;
			}
			if (lt > i) {
				addText(parent, text.substring(i, lt));
			}
			if (lt >= n) {
				break;
			}
			if (text.startsWith("<!--", lt)) {
				int end = text.indexOf("-->", lt + 4);
				i = end < 0 ? n : end + 3;
				continue;
			}
			int gt = findTagEnd(text, lt + 1);
			if (gt < 0) {
				addText(parent, text.substring(lt));
				break;
			}
			String tag = text.substring(lt + 1, gt);
			i = gt + 1;
			if (tag.startsWith("!") || tag.startsWith("?")) {
				continue;
			}
			if (tag.startsWith("/")) {
				String name = tag.substring(1).trim().toLowerCase();
				for (int k = open.size() - 1; k > 0; k--) {
					if (name.equals(((DomElement) open.get(k)).getTagName())) {
						while (open.size() > k) {
							open.remove(open.size() - 1);
						}
						break;
					}
				}
				continue;
			}
			boolean selfClosed = tag.endsWith("/");
			if (selfClosed) {
				tag = tag.substring(0, tag.length() - 1);
			}
			DomElement element = parseTag(tag);
			if (element == null) {
				continue;
			}
			parent.addChild(element);
			if (!selfClosed && VOID_TAGS.indexOf(" " + element.getTagName() + " ") < 0) {
				open.add(element);
			}
		}
		for (int k = 0; k < doc.getChildCount(); k++) {
			if (doc.getChild(k).getTagName() != null) {
				return doc.getChild(k);
			}
		}
		return doc;
	}

	private static int findTagEnd(String text, int from) {
		char quote = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return -1;
	}

	private static void addText(DomElement parent, String text) {
		if (text.trim().length() == 0) {
			return;
		}
		DomElement node = new DomElement(null);
		node.getAttributes().put(201, decode(text));
		parent.addChild(node);
	}

	private static DomElement parseTag(String tag) {
		int i = 0;
		int n = tag.length();
		while (i < n && !Character.isWhitespace(tag.charAt(i))) {
			i++;
		}
		String name = tag.substring(0, i).toLowerCase();
		if (name.length() == 0) {
			return null;
		}
		DomElement element = new DomElement(name);
		while (i < n) {
			while (i < n && Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			int start = i;
			while (i < n && tag.charAt(i) != '=' && !Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			String attr = tag.substring(start, i).toLowerCase();
			while (i < n && Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			String value = "";
			if (i < n && tag.charAt(i) == '=') {
				i++;
				while (i < n && Character.isWhitespace(tag.charAt(i))) {
					i++;
				}
				if (i < n && (tag.charAt(i) == '"' || tag.charAt(i) == '\'')) {
					char q = tag.charAt(i);
					int end = tag.indexOf(q, i + 1);
					if (end < 0) {
						end = n;
					}
					value = tag.substring(i + 1, end);
					i = end + 1;
				} else {
					start = i;
					while (i < n && !Character.isWhitespace(tag.charAt(i))) {
						i++;
					}
					value = tag.substring(start, i);
				}
			}
			int id = DomElement.Attributes.idOf(attr);
			if (id >= 0) {
				element.getAttributes().put(id, decode(value));
			}
		}
		return element;
	}

	private static String decode(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String e = s.substring(i + 1, semi);
				String r = null;
				if (e.equals("amp")) {
					r = "&";
				} else if (e.equals("lt")) {
					r = "<";
				} else if (e.equals("gt")) {
					r = ">";
				} else if (e.equals("quot")) {
					r = "\"";
				} else if (e.equals("apos")) {
					r = "'";
				} else if (e.equals("nbsp")) {
					r = "\u00a0";
				} else if (e.startsWith("#")) {
					try {
						int cp = e.startsWith("#x") || e.startsWith("#X")
								? Integer.parseInt(e.substring(2), 16)
								: Integer.parseInt(e.substring(1));
						r = new String(Character.toChars(cp));
					} catch (RuntimeException ex) {
						r = null;
					}
				}
				if (r != null) {
					sb.append(r);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
