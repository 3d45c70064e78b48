/*
 * Holds one channel as parsed from the channel list: its id, name, subscription flag and params.
 */
package com.welmerex.xpush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A push channel from the server's channel list. params holds one LinkedHashMap per
 * &lt;param&gt; element, its attributes by name.
 */
public class Channel {
	public String id;
	public String name;
	public boolean subscribed;
	public List params = new ArrayList();
}
