/*
 * Extracts faultcode and faultstring from a server reply into a FaultInfo, and never throws.
 */
package com.welmerex.xpush.service;

import com.welmerex.xpush.model.FaultInfo;
import com.welmerex.xpush.util.xml.XmlReader;

import org.w3c.dom.Element;

/**
 * Reads the &lt;faultcode&gt; and &lt;faultstring&gt; of a server reply. A reply without them,
 * or one that is not XML, gives code -1 and a null message; a code that is not a number
 * gives -1.
 */
public class FaultParser {
	public static FaultInfo parse(String xml) {
		FaultInfo info = new FaultInfo();
		if (xml == null) {
			return info;
		}
		try {
			// Trimmed first because any text before the XML declaration, even a leading newline,
			// makes the parse fail.
			Element root = XmlReader.read(xml.trim().getBytes("UTF-8"));
			// Matches at any depth and takes the first match, trimmed.
			String code = XmlReader.text(root, "faultcode");
			if (code != null) {
				try {
					info.code = Integer.parseInt(code);
				} catch (NumberFormatException e) {
					info.code = -1;
				}
			}
			info.message = XmlReader.text(root, "faultstring");
		} catch (Exception e) {
			// not XML: no fault
		}
		return info;
	}
}
