/*
 * Declares only result holders, filled through public fields by whoever answers a request, and
 * callback interfaces, most pairing onSuccess with onFailure. The upload, transfer and progress
 * listeners take their failure and progress callbacks from LocalFolder instead. DiffResult starts
 * with empty, non-null list and deleted.
 */
package com.baidu.frontia.module.personalstorage;

import android.graphics.Bitmap;

import com.baidu.frontia.module.LocalFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's personal-disk callbacks and the results they carry. Paths are
 * absolute on the disk ("/" is its top); times are in seconds.
 */
public class FrontiaPCSListenerImpl {
	public static class FileInfoResult {
		/** Set for recycle bin entries: the id that restores one. */
		public String fsId;
		public String path;
		public boolean isDir;
		public long size;
		public long mTime;
	}

	public static class MetaResult {
		public String path;
		public boolean isDir;
		public boolean hasSubFolder;
		public long size;
		public long mTime;
	}

	public static class QuotaResult {
		public long total;
		public long used;
	}

	public static class FileFromToResult {
		public String from;
		public String to;
	}

	/**
	 * Changes since the cursor given: entries that now exist (list) and paths now gone
	 * (deleted). Without a cursor, reset is true and list holds the whole disk. cursor is the one
	 * to give next time.
	 */
	public static class DiffResult {
		public String cursor;
		public boolean reset;
		public List<FileInfoResult> list = new ArrayList<FileInfoResult>();
		public List<String> deleted = new ArrayList<String>();
	}

	public static class CloudDownloadTaskListResult {
		public static final int STATUS_DONE = 0;
		public static final int STATUS_RUNNING = 1;
		public static final int STATUS_FAILED = 2;
		public static final int STATUS_CANCELLED = 3;

		public String taskId;
		public String sourceUrl;
		public String savePath;
		public int status;
		/** Bytes fetched so far. */
		public long size;
		public long createTime;
	}

	public interface FileInfoListenerImpl {
		public void onSuccess(FileInfoResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileListListenerImpl {
		public void onSuccess(List<FileInfoResult> resultList);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileUploadListenerImpl extends LocalFolder.Failure {
		public void onSuccess(String localPath, FileInfoResult result);
	}

	public interface FileOperationListenerImpl {
		public void onSuccess(String path);

		public void onFailure(String path, int errCode, String errMsg);
	}

	public interface FileTransferListenerImpl extends LocalFolder.Failure {
		public void onSuccess(String sourcePath, String targetPath);
	}

	public interface FileProgressListenerImpl extends LocalFolder.Progress {
	}

	public interface QuotaListenerImpl {
		public void onSuccess(QuotaResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface ThumbnailListenerImpl {
		public void onSuccess(Bitmap thumbnail);

		public void onFailure(int errCode, String errMsg);
	}

	public interface MetaListenerImpl {
		public void onSuccess(MetaResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface FileFromToListenerImpl {
		public void onSuccess(List<FileFromToResult> fromToResults);

		public void onFailure(int errCode, String errMsg);
	}

	public interface DiffListenerImpl {
		public void onSuccess(DiffResult result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface CloudDownloadListenerImpl {
		public void onSuccess(String taskId);

		public void onFailure(int errCode, String errMsg);
	}

	public interface CancelCloudDownloadListenerImpl {
		public void onSuccess();

		public void onFailure(int errCode, String errMsg);
	}

	public interface CloudDownloadTaskListListenerImpl {
		public void onSuccess(List<CloudDownloadTaskListResult> result);

		public void onFailure(int errCode, String errMsg);
	}

	public interface StreamingURLListenerImpl {
		public void onSuccess(String url);

		public void onFailure(int errCode, String errMsg);
	}

	public interface ListRecycleListenerImpl {
		public void onSuccess(List<FileInfoResult> resultList);

		public void onFailure(int errCode, String errMsg);
	}

	public interface RestoreRecycleListenerImpl {
		public void onSuccess(List<String> pcsPaths);

		public void onFailure(int errCode, String errMsg);
	}

	public interface RestoreRecycleListListenerImpl {
		public void onSuccess(List<String> pcsPaths);

		public void onFailure(int errCode, String errMsg, List<String> failedPcsPaths);
	}

	public interface CleanRecycleListenerImpl {
		public void onSuccess();

		public void onFailure(int errCode, String errMsg);
	}
}
