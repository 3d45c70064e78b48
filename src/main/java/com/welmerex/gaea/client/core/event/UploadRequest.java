package com.welmerex.gaea.client.core.event;

/**
 * Uploads form fields and file parts (type 7).
 */
public class UploadRequest extends BaseRequest {
}
