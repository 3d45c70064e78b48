package com.baidu.frontia.module.storage.bcs;

import android.content.Context;

import com.baidu.frontia.module.LocalFolder;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileInfoResult;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileListListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileOperationListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileProgressListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileTransferListenerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
	public static final int ERR_BAD_PATH = LocalFolder.ERR_BAD_PATH;
	public static final int ERR_NOT_FOUND = LocalFolder.ERR_NOT_FOUND;
	public static final int ERR_STOPPED = LocalFolder.ERR_STOPPED;
	public static final int ERR_IO = LocalFolder.ERR_IO;

	private LocalFolder mFolder;
	private String mAppKey;

	public FrontiaBCSImpl(Context context, String appKey) {
		mFolder = new LocalFolder(context, "bcs");
		mAppKey = appKey;
	}

	public void uploadFile(String nativePath, String remotePath, JSONObject acl,
			FileProgressListenerImpl progress, FileTransferListenerImpl listener) {
		File dst = remote(remotePath);
		if (dst == null || nativePath == null) {
			listener.onFailure(nativePath, ERR_BAD_PATH, "bad path");
			return;
		}
		if (!mFolder.transfer(new File(nativePath), dst.getPath(), nativePath,
				nativePath + "\n" + remotePath, progress, listener)) {
			return;
		}
		try {
			setAcl(path(dst), acl);
		} catch (Exception e) {
			listener.onFailure(nativePath, ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(nativePath, remotePath);
	}

	public void downloadFile(String remotePath, String nativePath,
			FileProgressListenerImpl progress, FileTransferListenerImpl listener) {
		if (mFolder.transfer(remote(remotePath), nativePath, remotePath,
				remotePath + "\n" + nativePath, progress, listener)) {
			listener.onSuccess(remotePath, nativePath);
		}
	}

	/** Stops the running transfer started with this source and target; otherwise does nothing. */
	public void stopTransferring(String source, String target) {
		mFolder.stop(source + "\n" + target);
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
		return new File(mFolder.top(), String.valueOf(mAppKey));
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

	private synchronized void setAcl(String path, JSONObject acl) throws IOException, JSONException {
		LocalFolder.write(new File(bucket(), "acl.json"), loadAcls().put(path, acl));
	}

	private JSONObject loadAcls() throws IOException, JSONException {
		return new JSONObject(LocalFolder.read(new File(bucket(), "acl.json"), "{}"));
	}
}
