/*
 * Declares the callbacks that FrontiaStorage adapters forward to, grouped by operation. Failures
 * carry an int code and a message, and file failures also carry a path. FrontiaStorage reports bad
 * arguments as code -1 with "bad args.", using a null path for file callbacks.
 * FileProgressListener has no failure method.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.FrontiaFile;

import java.util.List;

public interface FrontiaStorageListener {
	public interface FileListListener {
		public void onSuccess(List<FrontiaFile> fileList);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileOperationListener {
		public void onSuccess(String source);

		public void onFailure(String source, int errCode, String errMsg);
	}

	public interface FileTransferListener {
		public void onSuccess(String source, String target);

		public void onFailure(String source, int errCode, String errMsg);
	}

	public interface FileProgressListener {
		public void onProgress(String source, long current, long total);
	}

	public interface DataInsertListener {
		public void onSuccess();

		public void onFailure(int errCode, String errMsg);
	}

	public interface DataInfoListener {
		public void onSuccess(List<FrontiaData> data);

		public void onFailure(int errCode, String errMsg);
	}

	public interface DataOperationListener {
		/**
		 * Receives the count that the back end reports for an update or delete.
		 */
		public void onSuccess(long count);

		public void onFailure(int errCode, String errMsg);
	}
}
