/*
 * getSize is the file's length cast to int, 0 when the file does not exist.
 */
package com.welmerex.gaea.client.net;

import java.io.File;

/**
 * A file sent as a page request's body.
 */
public class UploadFile {
	public String path;

	public int getSize() {
		return (int) new File(path).length();
	}
}
