/*
 * Keeps one process-wide list of stopped downloads, loaded from the record file on the first
 * getInstance and rewritten in full by save. addRecord and updateProgress change only memory,
 * while removeRecord and notifyChanged write the file, so new records or progress reach disk only
 * after one of those two runs.
 */
package com.welmerex.gaea.client.net;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.store.StoreOwner;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Records of stopped downloads, kept in data/download.rec under the client's folder (one
 * tab-separated line each) so a later download can resume.
 */
public class DownloadRecordManager {
	public static final String TYPE_FILE = "file";
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_APP = "app";
	public static final String TYPE_CLIENT = "client";

	private static DownloadRecordManager instance;
	private ArrayList records = new ArrayList();

	/**
	 * The instance is built and loaded once, inside this lock, so two first calls at the same time
	 * cannot load twice.
	 */
	public static synchronized DownloadRecordManager getInstance(StoreOwner owner) {
		if (instance == null) {
			instance = new DownloadRecordManager();
			instance.load();
		}
		return instance;
	}

	private static String storePath() {
		return AppConfig.getRootPath() + "data/download.rec";
	}

	public synchronized DownloadRecord findRecord(String url, String type) {
		for (int i = 0; i < records.size(); i++) {
			DownloadRecord r = (DownloadRecord) records.get(i);
			// Records match on both url and type; the first match in insertion order is returned.
			if (r.url != null && r.url.equals(url) && r.type.equals(type)) {
				return r;
			}
		}
		return null;
	}

	public synchronized void addRecord(int requestId, String url, String type, String filePath,
			long totalSize) {
		DownloadRecord r = new DownloadRecord();
		r.requestId = requestId;
		r.url = url;
		r.type = type;
		r.filePath = filePath;
		r.totalSize = totalSize;
		// The starting offset is whatever the file already holds, 0 when it does not exist yet.
		r.offset = new File(filePath).length();
		records.add(r);
	}

	public synchronized void updateProgress(String url, long offset, long totalSize) {
		for (int i = 0; i < records.size(); i++) {
			DownloadRecord r = (DownloadRecord) records.get(i);
			// Every record with this url is updated, whatever its type.
			if (r.url != null && r.url.equals(url)) {
				r.offset = offset;
				r.totalSize = totalSize;
			}
		}
	}

	public synchronized void removeRecord(int requestId, Context context) {
		// Walks backwards so removing an entry does not shift the ones still to check; all records
		// with the id are removed.
		for (int i = records.size() - 1; i >= 0; i--) {
			if (((DownloadRecord) records.get(i)).requestId == requestId) {
				records.remove(i);
			}
		}
		save();
	}

	/**
	 * Writes the records to the store after a change.
	 */
	public void notifyChanged(int requestId, Context context) {
		save();
	}

	private synchronized void save() {
		FileWriter w = null;
		try {
			w = new FileWriter(FileUtil.createFile(storePath()));
			for (int i = 0; i < records.size(); i++) {
				DownloadRecord r = (DownloadRecord) records.get(i);
				// One line per record: id, url, type, filePath, offset, totalSize, tab-separated;
				// load expects exactly these six fields.
				w.write(r.requestId + "\t" + r.url + "\t" + r.type + "\t" + r.filePath + "\t"
						+ r.offset + "\t" + r.totalSize + "\n");
			}
		} catch (IOException e) {
			Logger.log("DownloadRecordManager save(): " + e.getMessage());
		} finally {
			try {
				if (w != null) w.close();
			} catch (IOException e) {
			}
		}
	}

	private void load() {
		File f = new File(storePath());
		if (!f.exists()) {
			return;
		}
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(f));
			String line;
			while ((line = r.readLine()) != null) {
				String[] p = line.split("\t");
				// Lines without exactly six fields are skipped; a number that fails to parse
				// throws out of the loop, so records after it are not loaded.
				if (p.length == 6) {
					DownloadRecord d = new DownloadRecord();
					d.requestId = Integer.parseInt(p[0]);
					d.url = p[1];
					d.type = p[2];
					d.filePath = p[3];
					d.offset = Long.parseLong(p[4]);
					d.totalSize = Long.parseLong(p[5]);
					records.add(d);
				}
			}
		} catch (Exception e) {
			Logger.log("DownloadRecordManager load(): " + e.getMessage());
		} finally {
			try {
				if (r != null) r.close();
			} catch (IOException e) {
			}
		}
	}
}
