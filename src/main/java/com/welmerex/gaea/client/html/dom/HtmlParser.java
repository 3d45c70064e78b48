/*
 * Scans the markup once with a cursor (s, pos) that the helper methods share, keeping a stack of
 * open nodes whose bottom is a synthetic "#document" node. Each loop turn handles whatever starts
 * at pos (a comment, a declaration, an end tag, a start tag or a run of text) and moves pos
 * forward. After the scan, the first element directly under the synthetic node becomes root. parse
 * resets the cursor and root, so one parser can serve successive pages, but not two threads at
 * once.
 */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/**
 * Reads page markup into HtmlNodes. It forgives what pages often do: unquoted or valueless
 * attributes, unclosed elements (closed with their parent), stray end tags (skipped), and
 * elements that never have content (br, img, hr, input, meta, link). Comments, doctype and
 * whitespace-only text are dropped.
 */
public class HtmlParser {
	private static final String VOID_TAGS = " br img hr input meta link ";

	private final HtmlPage page;
	private HtmlNode root;
	private String s;
	private int pos;

	public HtmlParser(HtmlPage page) {
		this.page = page;
	}

	public HtmlParser() {
		this(null);
	}

	/**
	 * The first top-level element of the last parse, null when it had none.
	 */
	public HtmlNode getRoot() {
		return root;
	}

	public void parse(String markup) {
		root = null;
		s = markup == null ? "" : markup;
		pos = 0;
		// The synthetic top gives top-level text and several top-level elements a parent; only the
		// first element survives as root.
		HtmlNode top = new HtmlNode("#document", page);
		ArrayList stack = new ArrayList();
		stack.add(top);
		while (pos < s.length()) {
			HtmlNode current = (HtmlNode) stack.get(stack.size() - 1);
			if (s.startsWith("<!--", pos)) {
				pos = skipPast("-->", pos + 4);
			} else if (s.startsWith("<!", pos) || s.startsWith("<?", pos)) {
				pos = skipPast(">", pos + 2);
			} else if (s.startsWith("</", pos)) {
				int end = skipPast(">", pos + 2);
				String name = s.substring(pos + 2, end - 1).trim().toLowerCase();
				pos = end;
				// The search stops above index 0, so the synthetic top is never popped. With html,
				// body and p open, "</body>" pops p and body, while "</span>" with no open span
				// pops nothing.
				for (int i = stack.size() - 1; i > 0; i--) {
					if (((HtmlNode) stack.get(i)).name.equals(name)) {
						while (stack.size() > i) {
							stack.remove(stack.size() - 1);
						}
						break;
					}
				}
			} else if (s.charAt(pos) == '<' && pos + 1 < s.length()
					&& Character.isLetter(s.charAt(pos + 1))) {
				HtmlNode node = readStartTag();
				current.addChild(node);
				// readStartTag stops on "/>" or ">", so self-closing must be checked before
				// skipPast moves past ">".
				boolean closed = s.startsWith("/>", pos);
				pos = skipPast(">", pos);
				// The spaces around each name stop partial matches: " b " is not found inside " br
				// ".
				if (!closed && VOID_TAGS.indexOf(" " + node.name + " ") < 0) {
					if (node.name.equals("script") || node.name.equals("style")) {
						// Script and style bodies are kept raw and undecoded up to their end tag,
						// or to the end of the markup when there is none. The node is still pushed
						// so that its end tag pops it.
						int end = s.toLowerCase().indexOf("</" + node.name, pos);
						if (end < 0) {
							end = s.length();
						}
						addText(node, s.substring(pos, end), false);
						pos = end;
					}
					stack.add(node);
				}
			} else {
				// The search starts past pos so that a "<" which opened nothing is taken as text;
				// starting at pos would find the same "<" and never advance.
				int end = s.indexOf('<', pos + 1);
				if (end < 0) {
					end = s.length();
				}
				addText(current, s.substring(pos, end), true);
				pos = end;
			}
		}
		for (int i = 0; i < top.getChildCount(); i++) {
			HtmlNode n = top.getChild(i);
			if (!n.name.equals("#text")) {
				// The synthetic top is discarded, so the root's parent is cleared.
				n.parent = null;
				root = n;
				break;
			}
		}
	}

	/**
	 * Parses markup into doc's tree and returns its first top-level element, doc when it has
	 * none.
	 */
	public DomElement parse(String markup, DomDocument doc) {
		parse(markup);
		if (root == null) {
			return doc;
		}
		doc.node.addChild(root);
		return new DomElement(root);
	}

	private int skipPast(String end, int from) {
		int i = s.indexOf(end, from);
		return i < 0 ? s.length() : i + end.length();
	}

	private void addText(HtmlNode parent, String text, boolean decode) {
		if (text.trim().length() == 0) {
			return;
		}
		HtmlNode node = new HtmlNode("#text", page);
		node.attributes.put(201, decode ? decode(text) : text);
		parent.addChild(node);
	}

	private String readName() {
		int start = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (Character.isWhitespace(c) || c == '>' || c == '=' || c == '/') {
				break;
			}
			pos++;
		}
		return s.substring(start, pos).toLowerCase();
	}

	private void skipSpace() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
	}

	/**
	 * Reads "<name attr=value ..." and stops at "/>" or ">".
	 */
	private HtmlNode readStartTag() {
		pos++;
		HtmlNode node = new HtmlNode(readName(), page);
		while (true) {
			skipSpace();
			if (pos >= s.length() || s.charAt(pos) == '>' || s.startsWith("/>", pos)) {
				break;
			}
			// A lone "/" between attributes is skipped. Every other character that stops readName
			// is consumed by a branch below, so this loop always advances.
			if (s.charAt(pos) == '/') {
				pos++;
				continue;
			}
			String name = readName();
			String value = "";
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == '=') {
				pos++;
				skipSpace();
				char q = pos < s.length() ? s.charAt(pos) : ' ';
				if (q == '"' || q == '\'') {
					// A quoted value may hold spaces and ">". An unclosed quote takes the rest of
					// the markup, and Math.min keeps pos in range.
					int end = s.indexOf(q, pos + 1);
					if (end < 0) {
						end = s.length();
					}
					value = s.substring(pos + 1, end);
					pos = Math.min(end + 1, s.length());
				} else {
					int start = pos;
					while (pos < s.length() && !Character.isWhitespace(s.charAt(pos))
							&& s.charAt(pos) != '>') {
						pos++;
					}
					value = s.substring(start, pos);
				}
			}
			int id = AttributeSet.idOf(name);
			// Unknown names are dropped, and a repeated attribute keeps its last value.
			if (id >= 0) {
				node.attributes.put(id, decode(value));
			}
		}
		return node;
	}

	/**
	 * Replaces character references: &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;
	 * &amp;nbsp; and numeric ones.
	 */
	static String decode(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			// Only a ";" within ten characters of the "&" makes a reference. Decoding is one pass:
			// "&amp;lt;" becomes "&lt;", and "&foo;" stays as written.
			if (semi > i && semi - i <= 10) {
				String ref = text.substring(i + 1, semi);
				String out = null;
				if (ref.equals("amp")) out = "&";
				else if (ref.equals("lt")) out = "<";
				else if (ref.equals("gt")) out = ">";
				else if (ref.equals("quot")) out = "\"";
				else if (ref.equals("apos")) out = "'";
				else if (ref.equals("nbsp")) out = "\u00a0";
				else if (ref.startsWith("#")) {
					try {
						int cp = ref.startsWith("#x") || ref.startsWith("#X")
								? Integer.parseInt(ref.substring(2), 16)
								: Integer.parseInt(ref.substring(1));
						// "&#65;" and "&#x41;" both give "A". A bad number or an out-of-range code
						// point throws, is caught, and leaves the reference as written.
						out = new String(Character.toChars(cp));
					} catch (RuntimeException ex) {
						out = null;
					}
				}
				if (out != null) {
					sb.append(out);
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
