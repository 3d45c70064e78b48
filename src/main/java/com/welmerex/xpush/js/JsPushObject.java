/*
 * Gives page scripts a push object that loads the app's channel list and subscribes to channels
 * from it. The (window, Object[]) constructor has the shape ClassManager uses for objects a script
 * creates. The list is fetched on a new thread by BackgroundConnectManager, which receives this
 * object and the script callback. subscribe checks the requested ids against whatever channels
 * holds at the moment it is called.
 */
package com.welmerex.xpush.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.net.BackgroundConnectManager;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.xpush.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * The push object a page script holds (new JsPushObject()): the channel list and whether it is
 * still loading. getChannelList(callback) fetches the list off the main thread, and the callback
 * gets the channels' ids; subscribe(ids, callback) subscribes to those channels of the list, and
 * the callback gets whether it worked; an id that is not in the list makes it false, sending
 * nothing.
 */
public class JsPushObject extends ScriptableObject {
	public List channels;
	public boolean loading = true;
	private BackgroundConnectManager manager = new BackgroundConnectManager();

	public JsPushObject(JSWindowValue window, Object[] args) {
		glob_ = window;
	}

	public void jsFunction_getChannelList(Object[] args) {
		final Function callback = (Function) args[0];
		// The app id is read on the calling thread, before the fetch thread starts.
		final String appId = glob_.getPageWindow().appId;
		new Thread() {
			public void run() {
				manager.fetchChannelList(JsPushObject.this, HtmlPage.appContext, callback, false, appId);
			}
		}.start();
	}

	public void jsFunction_subscribe(Object[] args) {
		List ids = ((NativeArray) args[0]).arrayList_;
		List chosen = new ArrayList();
		List known = new ArrayList();
		// While channels is still null, known stays empty, so any non-empty id list fails the
		// check below. An empty id list passes and reaches startSubscribe with nothing chosen.
		for (int i = 0; channels != null && i < channels.size(); i++) {
			known.add(((Channel) channels.get(i)).id);
			// chosen follows the list's order, not the order of ids. Example: channels a and b
			// with ids [b, c] give known [a, b] and chosen [b], and c then fails the check.
			if (ids.contains(((Channel) channels.get(i)).id))
				chosen.add(channels.get(i));
		}
		final Function callback = (Function) args[1];
		if (!known.containsAll(ids)) {
			// The false result is delivered through AppUtils.handler, and a null callback gets
			// nothing.
			AppUtils.handler.post(new Runnable() {
				public void run() {
					if (callback != null)
						callback.call(new Object[] { Boolean.FALSE });
				}
			});
			return;
		}
		manager.startSubscribe(chosen, HtmlPage.appContext, callback, false,
				glob_.getPageWindow().appId, this, null);
	}
}
