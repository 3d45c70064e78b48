package com.welmerex.gaea.client.core.event;

/**
 * How a page is painted.
 */
public class RenderOptions {
}
