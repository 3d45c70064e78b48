package com.welmerex.gaea.client.core.event;

/**
 * A download described by form fields and extra parameters (type 24). extraParams carries appid.
 */
public class DownloadRequest extends BaseRequest {
}
