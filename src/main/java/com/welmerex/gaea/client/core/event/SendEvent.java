package com.welmerex.gaea.client.core.event;

/**
 * An event that the connection module hands on to the page module.
 */
public class SendEvent extends BaseRequest {
}
