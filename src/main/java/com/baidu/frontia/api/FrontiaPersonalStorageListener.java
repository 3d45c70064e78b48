/*
 * The public side of the personal storage callbacks. Every listener here has an onSuccess and an
 * onFailure with an error code and message. The result classes are built from the matching
 * FrontiaPCSListenerImpl results by copying them field by field, so callers never hold the
 * module's types. Two results carry state from one call to the next: a diff's cursor is fed into
 * the next diff, and a task id from CloudDownloadListener is what the task list reports on.
 */
package com.baidu.frontia.api;

import android.graphics.Bitmap;

import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for FrontiaPersonalStorage operations, and the results they carry. Each result is a
 * copy of what the personal storage service answered. Paths are absolute on the disk; times are
 * in seconds.
 */
public interface FrontiaPersonalStorageListener {
	/**
	 * One disk entry, used for listings, uploads, recycle bin entries and diff entries alike.
	 */
	public static class FileInfoResult {
		/** Set for recycle bin entries: the id that restoreRecycle takes. */
		public String fsId;
		public String path;
		public boolean isDir;
		public long size;
		public long mTime;

		/**
		 * Copies the five fields from the module's result.
		 */
		public FileInfoResult(FrontiaPCSListenerImpl.FileInfoResult result) {
			fsId = result.fsId;
			path = result.path;
			isDir = result.isDir;
			size = result.size;
			mTime = result.mTime;
		}
	}

	public static class MetaResult {
		public String path;
		public boolean isDir;
		public boolean hasSubFolder;
		public long size;
		public long mTime;

		public MetaResult(FrontiaPCSListenerImpl.MetaResult result) {
			path = result.path;
			isDir = result.isDir;
			hasSubFolder = result.hasSubFolder;
			size = result.size;
			mTime = result.mTime;
		}
	}

	public static class QuotaResult {
		public long total;
		public long used;

		public QuotaResult(FrontiaPCSListenerImpl.QuotaResult result) {
			total = result.total;
			used = result.used;
		}
	}

	/**
	 * Has no copying constructor; its fields are filled in after construction.
	 */
	public static class FileFromToResult {
		public String from;
		public String to;
	}

	/**
	 * Changes since the cursor given: entries that now exist (list) and paths now gone
	 * (deleted). Without a cursor, reset is true and list holds the whole disk. Pass cursor to the
	 * next diff.
	 */
	public static class DiffResult {
		public String cursor;
		public boolean reset;
		/**
		 * Created here, so the constructor only appends to it and list is never null.
		 */
		public List<FileInfoResult> list = new ArrayList<FileInfoResult>();
		public List<String> deleted;

		/**
		 * Each entry is wrapped in the public FileInfoResult. A null list or deleted in the source
		 * makes this constructor throw.
		 */
		public DiffResult(FrontiaPCSListenerImpl.DiffResult result) {
			cursor = result.cursor;
			reset = result.reset;
			for (FrontiaPCSListenerImpl.FileInfoResult r : result.list) {
				list.add(new FileInfoResult(r));
			}
			// A fresh copy, so later changes to the module's list do not reach the caller.
			deleted = new ArrayList<String>(result.deleted);
		}
	}

	/**
	 * One cloud download task. status: 0 done, 1 running, 2 failed, 3 cancelled; size is the
	 * bytes fetched so far.
	 */
	public static class CloudDownloadTaskListResult {
		public String taskId;
		public String sourceUrl;
		public String savePath;
		public int status;
		public long size;
		public long createTime;

		/**
		 * Copies every field, keeping the status code from 0 to 3 unchanged.
		 */
		public CloudDownloadTaskListResult(FrontiaPCSListenerImpl.CloudDownloadTaskListResult result) {
			taskId = result.taskId;
			sourceUrl = result.sourceUrl;
			savePath = result.savePath;
			status = result.status;
			size = result.size;
			createTime = result.createTime;
		}
	}

	public interface FileInfoListener {
		public void onSuccess(FileInfoResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileListListener {
		public void onSuccess(List<FileInfoResult> list);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileUploadListener {
		public void onSuccess(String localPath, FileInfoResult result);

		public void onFailure(String localPath, int errCode, String errMsg);
	}

	public interface FileOperationListener {
		public void onSuccess(String path);

		public void onFailure(String path, int errCode, String errMsg);
	}

	/**
	 * On failure only one path is given, not both ends of the transfer.
	 */
	public interface FileTransferListener {
		public void onSuccess(String sourcePath, String targetPath);

		public void onFailure(String path, int errCode, String errMsg);
	}

	/**
	 * Has no failure method; it only reports progress as current against total.
	 */
	public interface FileProgressListener {
		public void onProgress(String path, long current, long total);
	}

	public interface QuotaListener {
		public void onSuccess(QuotaResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface ThumbnailListener {
		public void onSuccess(Bitmap thumbnail);

		public void onFailure(int errCode, String errMsg);
	}

	public interface MetaListener {
		public void onSuccess(MetaResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileFromToListener {
		public void onSuccess(List<FileFromToResult> list);

		public void onFailure(int errCode, String errMsg);
	}

	public interface DiffListener {
		public void onSuccess(DiffResult result);

		public void onFailure(int errCode, String errMsg);
	}

	/**
	 * The task id given here is the one a task query takes.
	 */
	public interface CloudDownloadListener {
		public void onSuccess(String taskId);

		public void onFailure(int errCode, String errMsg);
	}

	public interface CancelCloudDownloadListener {
		public void onSuccess();

		public void onFailure(int errCode, String errMsg);
	}

	public interface CloudDownloadTaskListListener {
		public void onSuccess(List<CloudDownloadTaskListResult> list);

		public void onFailure(int errCode, String errMsg);
	}

	public interface StreamingURLListener {
		public void onSuccess(String url);

		public void onFailure(int errCode, String errMsg);
	}

	public interface ListRecycleListener {
		public void onSuccess(List<FileInfoResult> list);

		public void onFailure(int errCode, String errMsg);
	}

	/**
	 * Reports the paths that were restored. RestoreRecycleListListener differs in that its failure
	 * also names the paths left out.
	 */
	public interface RestoreRecycleListener {
		public void onSuccess(List<String> pcsPaths);

		public void onFailure(int errCode, String errMsg);
	}

	/** A failure also names the paths that were not restored. */
	public interface RestoreRecycleListListener {
		public void onSuccess(List<String> pcsPaths);

		public void onFailure(int errCode, String errMsg, List<String> failedPcsPaths);
	}

	public interface CleanRecycleListener {
		public void onSuccess();

		public void onFailure(int errCode, String errMsg);
	}
}
