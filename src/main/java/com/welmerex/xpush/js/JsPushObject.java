package com.welmerex.xpush.js;

import java.util.List;

/**
 * The push object a page script holds: the channel list and whether it is still loading.
 */
public class JsPushObject {
	public List channels;
	public boolean loading = true;
}
