/*
 * Builds a DOM from the text with DOCTYPE declarations refused and wraps the root element in
 * XmlElement.
 */
package com.welmerex.gaea.client.app.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses an XML text (no DOCTYPE allowed) into XmlElement.
 */
public class XmlParser {
	/**
	 * Returns the root element, or null when the text is not well-formed XML.
	 */
	public static XmlElement parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any document containing a DOCTYPE fails to parse and yields null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The text is trimmed first, because whitespace before an XML declaration is an error.
			return new XmlElement(factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")))
					.getDocumentElement());
		} catch (Exception e) {
			// Every failure ends here as null, including null input.
			return null;
		}
	}
}
