/*
 * Both maps start empty. A file part named photo adds photo.filename and photo.data to files,
 * never to fields.
 */
package com.welmerex.gaea.client.core.event;

import android.util.ArrayMap;

/**
 * A submitted form: its text fields, and its file parts as "name.filename" and "name.data" (the
 * file's path) pairs.
 */
public class FormData {
	public ArrayMap<String, String> fields = new ArrayMap<String, String>();
	public ArrayMap<String, String> files = new ArrayMap<String, String>();
}
