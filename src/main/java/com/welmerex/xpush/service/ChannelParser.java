/*
 * Turns channel-list XML into Channel objects in document order. Each channel element's attributes
 * fill its fields, and each param element becomes a map from attribute name to value. Malformed
 * XML or a DOCTYPE makes XmlReader throw, and the exception reaches the caller.
 */
package com.welmerex.xpush.service;

import com.welmerex.xpush.model.Channel;
import com.welmerex.xpush.util.xml.XmlReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the channel list:
 * &lt;channels&gt;&lt;channel id="" name="" subscribed="true|false"&gt;&lt;param key="" name=""/&gt;
 * &lt;/channel&gt;&lt;/channels&gt;. Each param becomes a LinkedHashMap of its attributes.
 */
public class ChannelParser {
	public static List parse(byte[] data) throws Exception {
		Element root = XmlReader.read(data);
		List channels = new ArrayList();
		// getElementsByTagName searches all descendants, so channel elements count at any depth,
		// and a channel's params include any param nested deeper inside it.
		NodeList list = root.getElementsByTagName("channel");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Channel channel = new Channel();
			// A missing attribute reads as an empty string, not null.
			channel.id = e.getAttribute("id");
			channel.name = e.getAttribute("name");
			// Only "true" in any letter case gives true; a missing attribute or any other value
			// gives false.
			channel.subscribed = "true".equalsIgnoreCase(e.getAttribute("subscribed"));
			NodeList params = e.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				NamedNodeMap attrs = params.item(j).getAttributes();
				LinkedHashMap param = new LinkedHashMap();
				for (int k = 0; k < attrs.getLength(); k++) {
					Node a = attrs.item(k);
					param.put(a.getNodeName(), a.getNodeValue());
				}
				channel.params.add(param);
			}
			channels.add(channel);
		}
		return channels;
	}
}
