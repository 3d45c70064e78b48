package com.baidu.frontia.module;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Part of the stand-in for the cloud SDK's servers: the local folder one server keeps, root/name,
 * where root is the system property "frontia.root" or else the app's files dir; its JSON files;
 * and its transfers, copied in chunks with progress, that stop(key) ends while they run.
 */
public class LocalFolder {
	public static final int ERR_BAD_PATH = 400;
	public static final int ERR_NOT_FOUND = 404;
	public static final int ERR_STOPPED = 499;
	public static final int ERR_IO = 500;
	public static final int CHUNK = 64 * 1024;

	private Context mContext;
	private String mName;
	private Set<String> mRunning = Collections.synchronizedSet(new HashSet<String>());
	private Set<String> mStopped = Collections.synchronizedSet(new HashSet<String>());

	public interface Progress {
		public void onProgress(String path, long current, long total);
	}

	public interface Failure {
		public void onFailure(String path, int errCode, String errMsg);
	}

	public LocalFolder(Context context, String name) {
		mContext = context;
		mName = name;
	}

	public File top() {
		String root = System.getProperty("frontia.root");
		return new File(root != null ? new File(root) : mContext.getFilesDir(), mName);
	}

	/** The file's text, or ifMissing when there is no such file. */
	public static String read(File f, String ifMissing) throws IOException {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : ifMissing;
	}

	public static void write(File f, Object json) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.toString().getBytes("UTF-8"));
	}

	/** Stops the running transfer of this key; otherwise does nothing. */
	public void stop(String key) {
		if (mRunning.contains(key)) {
			mStopped.add(key);
		}
	}

	/**
	 * Copies src to the file target as the transfer key, reporting progress for path; true when
	 * done, else false once listener has been told the failure for path.
	 */
	public boolean transfer(File src, String target, String path, String key, Progress progress,
			Failure listener) {
		if (src == null || !src.isFile()) {
			listener.onFailure(path, ERR_NOT_FOUND, "no such file");
			return false;
		}
		if (target == null) {
			listener.onFailure(path, ERR_BAD_PATH, "bad path");
			return false;
		}
		try {
			if (!copy(src, new File(target), path, key, progress)) {
				listener.onFailure(path, ERR_STOPPED, "transfer stopped");
				return false;
			}
		} catch (IOException e) {
			listener.onFailure(path, ERR_IO, e.toString());
			return false;
		}
		return true;
	}

	/** False, with nothing kept, when stop(key) came while it ran. */
	private boolean copy(File src, File dst, String path, String key, Progress progress)
			throws IOException {
		File part = new File(dst.getPath() + ".part");
		dst.getAbsoluteFile().getParentFile().mkdirs();
		mRunning.add(key);
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[CHUNK];
			long done = 0;
			int n;
			while (!mStopped.contains(key) && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				if (progress != null) {
					progress.onProgress(path, done, src.length());
				}
			}
			out.close();
			if (mStopped.contains(key)) {
				part.delete();
				return false;
			}
			if (!part.renameTo(dst)) {
				throw new IOException("cannot write " + dst);
			}
			return true;
		} finally {
			in.close();
			out.close();
			mRunning.remove(key);
			mStopped.remove(key);
		}
	}
}
