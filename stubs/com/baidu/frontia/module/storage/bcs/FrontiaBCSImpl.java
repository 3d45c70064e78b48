package com.baidu.frontia.module.storage.bcs;

import android.content.Context;

import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileInfoResult;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileListListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileOperationListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileProgressListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileTransferListenerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's file storage server: the app's bucket is a local folder,
 * root/bcs/appKey, where root is the system property "frontia.root" or else the app's files dir.
 * Files sit under "files/" at their remote paths, their access lists in "acl.json". Transfers
 * copy in chunks with progress; stopTransferring(source, target) while one runs (from its
 * progress listener or another thread) ends it with ERR_STOPPED and keeps nothing of it. Every
 * answer reaches its listener before the call returns.
 */
public class FrontiaBCSImpl {
	public static final int ERR_BAD_PATH = 400;
	public static final int ERR_NOT_FOUND = 404;
	public static final int ERR_STOPPED = 499;
	public static final int ERR_IO = 500;
	private static final int CHUNK = 64 * 1024;

	private Context mContext;
	private String mAppKey;
	private Set<String> mRunning = Collections.synchronizedSet(new HashSet<String>());
	private Set<String> mStopped = Collections.synchronizedSet(new HashSet<String>());

	public FrontiaBCSImpl(Context context, String appKey) {
		mContext = context;
		mAppKey = appKey;
	}

	public void uploadFile(String nativePath, String remotePath, JSONObject acl,
			FileProgressListenerImpl progress, FileTransferListenerImpl listener) {
		File dst = remote(remotePath);
		if (dst == null || nativePath == null) {
			listener.onFailure(nativePath, ERR_BAD_PATH, "bad path");
			return;
		}
		File src = new File(nativePath);
		if (!src.isFile()) {
			listener.onFailure(nativePath, ERR_NOT_FOUND, "no such file");
			return;
		}
		try {
			if (!copy(src, dst, nativePath, remotePath, progress)) {
				listener.onFailure(nativePath, ERR_STOPPED, "transfer stopped");
				return;
			}
			setAcl(path(dst), acl);
		} catch (Exception e) {
			listener.onFailure(nativePath, ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(nativePath, remotePath);
	}

	public void downloadFile(String remotePath, String nativePath,
			FileProgressListenerImpl progress, FileTransferListenerImpl listener) {
		File src = remote(remotePath);
		if (src == null || !src.isFile()) {
			listener.onFailure(remotePath, ERR_NOT_FOUND, "no such file");
			return;
		}
		if (nativePath == null) {
			listener.onFailure(remotePath, ERR_BAD_PATH, "bad path");
			return;
		}
		try {
			if (!copy(src, new File(nativePath), remotePath, nativePath, progress)) {
				listener.onFailure(remotePath, ERR_STOPPED, "transfer stopped");
				return;
			}
		} catch (IOException e) {
			listener.onFailure(remotePath, ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(remotePath, nativePath);
	}

	/** Stops the running transfer started with this source and target; otherwise does nothing. */
	public void stopTransferring(String source, String target) {
		String key = source + "\n" + target;
		if (mRunning.contains(key)) {
			mStopped.add(key);
		}
	}

	/** Every stored file, sorted by path. */
	public void listFiles(FileListListenerImpl listener) {
		List<FileInfoResult> results = new ArrayList<FileInfoResult>();
		try {
			collect(new File(bucket(), "files"), loadAcls(), results);
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(results);
	}

	public void deleteFile(String remotePath, FileOperationListenerImpl listener) {
		File f = remote(remotePath);
		if (f == null || !f.isFile()) {
			listener.onFailure(remotePath, ERR_NOT_FOUND, "no such file");
			return;
		}
		try {
			if (!f.delete()) {
				throw new IOException("cannot delete " + remotePath);
			}
			setAcl(path(f), null);
		} catch (Exception e) {
			listener.onFailure(remotePath, ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(remotePath);
	}

	private File bucket() {
		String root = System.getProperty("frontia.root");
		return new File(new File(root != null ? new File(root) : mContext.getFilesDir(), "bcs"),
				String.valueOf(mAppKey));
	}

	private File remote(String path) {
		if (path == null || path.replace("/", "").length() == 0) {
			return null;
		}
		return new File(new File(bucket(), "files"), path);
	}

	private String path(File f) {
		return f.getPath().substring(new File(bucket(), "files").getPath().length())
				.replace(File.separatorChar, '/');
	}

	private void collect(File dir, JSONObject acls, List<FileInfoResult> results)
			throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, acls, results);
				continue;
			}
			FileInfoResult r = new FileInfoResult();
			r.mPath = path(f);
			r.mSize = f.length();
			r.mModifyTime = f.lastModified();
			r.mIsDir = false;
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
				md5.append(String.format("%02x", b));
			}
			r.mMD5 = md5.toString();
			r.mAcls = acls.optJSONObject(r.mPath);
			results.add(r);
		}
	}

	/**
	 * Copies src to dst in chunks, reporting each to progress; false, with nothing kept, when
	 * stopTransferring(source, target) came while it ran.
	 */
	private boolean copy(File src, File dst, String source, String target,
			FileProgressListenerImpl progress) throws IOException {
		String key = source + "\n" + target;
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
					progress.onProgress(source, done, src.length());
				}
			}
			out.close();
			if (mStopped.contains(key)) {
				part.delete();
				return false;
			}
			if (!part.renameTo(dst)) {
				throw new IOException("cannot write " + target);
			}
			return true;
		} finally {
			in.close();
			out.close();
			mRunning.remove(key);
			mStopped.remove(key);
		}
	}

	private synchronized void setAcl(String path, JSONObject acl) throws IOException, JSONException {
		JSONObject acls = loadAcls();
		acls.put(path, acl);
		File f = new File(bucket(), "acl.json");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), acls.toString().getBytes("UTF-8"));
	}

	private JSONObject loadAcls() throws IOException, JSONException {
		File f = new File(bucket(), "acl.json");
		return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"))
				: new JSONObject();
	}
}
