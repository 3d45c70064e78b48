/*
 * Parses XML bytes into a DOM and looks up the text of an element.
 */
package com.welmerex.xpush.util.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads an XML document (no DOCTYPE allowed) and returns its root element.
 */
public class XmlReader {
	public static Element read(byte[] data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parser that lacks this feature makes setFeature throw ParserConfigurationException,
		// and read then fails for every document.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(data)).getDocumentElement();
	}

	/**
	 * Text of the first element named tag under root, or null when there is none.
	 */
	public static String text(Element root, String tag) {
		// Searches descendants at any depth and takes the first in document order; getTextContent
		// joins all the text beneath that element.
		org.w3c.dom.NodeList list = root.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		return list.item(0).getTextContent().trim();
	}
}
