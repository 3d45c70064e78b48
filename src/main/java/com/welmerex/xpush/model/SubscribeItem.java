/*
 * Pairs a channel id with the params to subscribe it with.
 */
package com.welmerex.xpush.model;

import java.util.List;

/**
 * One channel to subscribe, with the channel's params.
 */
public class SubscribeItem {
	public String channelId;
	public List params;
}
