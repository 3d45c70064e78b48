/*
 * Only this package's code, such as FrontiaBCSImpl's listing, can fill FileInfoResult's
 * package-private fields; others read the getters.
 */
package com.baidu.frontia.module.storage.bcs;

import com.baidu.frontia.module.LocalFolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's file-storage callbacks, and the description of one stored file
 * that a listing gives.
 */
public class FrontiaBCSListenerImpl {
	public static class FileInfoResult {
		String mPath;
		long mSize;
		long mModifyTime;
		boolean mIsDir;
		String mMD5;
		JSONObject mAcls;

		public String getPath() {
			return mPath;
		}

		public long getSize() {
			return mSize;
		}

		public long getModifyTime() {
			return mModifyTime;
		}

		public boolean isDir() {
			return mIsDir;
		}

		public String getMD5() {
			return mMD5;
		}

		public JSONObject getAclsJson() {
			return mAcls;
		}
	}

	public interface FileListListenerImpl {
		public void onSuccess(List<FileInfoResult> results);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileOperationListenerImpl {
		public void onSuccess(String path);

		public void onFailure(String path, int errCode, String errMsg);
	}

	public interface FileTransferListenerImpl extends LocalFolder.Failure {
		public void onSuccess(String source, String target);
	}

	public interface FileProgressListenerImpl extends LocalFolder.Progress {
	}
}
