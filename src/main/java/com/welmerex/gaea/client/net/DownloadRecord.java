/*
 * A plain holder; offset counts bytes already in filePath, and totalSize is the full length
 * expected.
 */
package com.welmerex.gaea.client.net;

/**
 * A download that stopped part way: where its bytes are and how far it got.
 */
public class DownloadRecord {
	public int requestId;
	public String url;
	public String type;
	public String filePath;
	public long offset;
	public long totalSize;
}
