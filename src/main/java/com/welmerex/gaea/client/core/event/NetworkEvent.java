package com.welmerex.gaea.client.core.event;

/**
 * An event for the page module that needs the network.
 */
public class NetworkEvent extends BaseRequest {
}
