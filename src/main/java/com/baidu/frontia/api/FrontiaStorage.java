/*
 * Fronts two back ends: file storage (upload, download, list, delete) through bcsImpl, and record
 * storage (insert, find, update, delete) through bssImpl. One shared instance comes from
 * newInstance, and init(appKey) must run before any operation because it creates both back ends;
 * until then their fields are null. Each public call checks for null arguments and reports code -1
 * with "bad args.". It turns ACL and query objects into JSON and wraps the caller's listener in an
 * adapter whose impl goes to the back end. Back-end callbacks return through the adapter, which
 * drops them when the caller's listener is null and turns list and find results into FrontiaFile
 * and FrontiaData objects.
 */
package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.frontia.FrontiaACL;
import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.FrontiaFile;
import com.baidu.frontia.FrontiaQuery;
import com.baidu.frontia.api.FrontiaStorageListener.DataInfoListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataInsertListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataOperationListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileListListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileOperationListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileProgressListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileTransferListener;
import com.baidu.frontia.framework.IModule;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileInfoResult;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileListListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileOperationListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileProgressListenerImpl;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSListenerImpl.FileTransferListenerImpl;
import com.baidu.frontia.module.storage.bss.FrontiaBSSImpl;
import com.baidu.frontia.module.storage.bss.FrontiaBSSListenerImpl.DataInfoListenerImpl;
import com.baidu.frontia.module.storage.bss.FrontiaBSSListenerImpl.DataInsertListenerImpl;
import com.baidu.frontia.module.storage.bss.FrontiaBSSListenerImpl.DataOperationListenerImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontiaStorage implements IModule {
	static final String TAG = "FrontiaStorage";
	private String appKey = null;
	/**
	 * Static, and written only by the constructor, which runs once for the shared instance.
	 */
	private static Context context = null;
	private FrontiaBCSImpl bcsImpl;
	private FrontiaBSSImpl bssImpl;

	/**
	 * Double-checked creation: the context from the first non-null call is kept, and later calls
	 * return the same instance whatever context they pass.
	 */
	public static FrontiaStorage newInstance(Context context) {
		if (context == null) {
			return null;
		}

		if (instance == null) {
			synchronized (FrontiaStorage.class) {
				if (instance == null) {
					instance = new FrontiaStorage(context);
				}
			}
		}

		return instance;
	}

	private FrontiaStorage(Context context) {
		FrontiaStorage.context = context;
	}

	private static FrontiaStorage instance = null;

	/**
	 * Each call replaces both back ends with new ones built for the given key.
	 */
	@Override
	public void init(String appKey) {
		this.appKey = appKey;

		bcsImpl = new FrontiaBCSImpl(context, appKey);
		bssImpl = new FrontiaBSSImpl(context, appKey);
	}

	/**
	 * A null file reports failure through transferListener with a null path, and progressListener
	 * gets nothing. With no ACL, null is sent. The native path is the source and the remote path
	 * the target.
	 */
	public void uploadFile(FrontiaFile file,
			FileProgressListener progressListener,
			FileTransferListener transferListener) {
		JSONObject acl = null;
		if (file == null) {
			if (transferListener != null) {
				transferListener.onFailure(null, -1, "bad args.");
			}
			return;
		}

		FrontiaACL fileAcl = file.getACL();
		if (fileAcl != null) {
			acl = fileAcl.toJSON();
		}

		FileProgressAdapter progressAdapter = new FileProgressAdapter(
				progressListener);
		FileTransferAdapter transferAdapter = new FileTransferAdapter(
				transferListener);
		bcsImpl.uploadFile(file.getNativePath(), file.getRemotePath(), acl,
				progressAdapter.getImpl(), transferAdapter.getImpl());
	}

	/**
	 * Passes native then remote, the same order as uploadFile.
	 */
	public void stopUploading(FrontiaFile file) {
		if (file == null)
			return;
		bcsImpl.stopTransferring(file.getNativePath(), file.getRemotePath());
	}

	/**
	 * No null check is needed here; the adapter ignores callbacks when the listener is null.
	 */
	public void listFiles(FileListListener listener) {
		FileListAdapter adapter = new FileListAdapter(listener);
		bcsImpl.listFiles(adapter.getImpl());
	}

	/**
	 * Passes remote then native, the same order as downloadFile.
	 */
	public void stopTransferring(FrontiaFile file) {
		if (file == null)
			return;
		bcsImpl.stopTransferring(file.getRemotePath(), file.getNativePath());
	}

	public void downloadFile(FrontiaFile file,
			FileProgressListener progressListener,
			FileTransferListener transferListener) {
		if (file == null) {
			if (transferListener != null) {
				transferListener.onFailure(null, -1, "bad args.");
			}
			return;
		}

		FileProgressAdapter progressAdapter = new FileProgressAdapter(
				progressListener);
		FileTransferAdapter transferAdapter = new FileTransferAdapter(
				transferListener);

		bcsImpl.downloadFile(file.getRemotePath(), file.getNativePath(),
				progressAdapter.getImpl(), transferAdapter.getImpl());
	}

	/**
	 * The query is sent only as its JSON filter; sort, limit and skip are used by findData alone.
	 */
	public void deleteData(FrontiaQuery query,
			DataOperationListener listener) {
		if (query == null) {
			if (listener != null) {
				listener.onFailure(-1, "bad args.");
			}
			return;
		}

		DataOperationAdapter adapter = new DataOperationAdapter(listener);
		bssImpl.deleteData(query.toJSONObject(), adapter.getImpl());
	}

	public void deleteFile(FrontiaFile file, FileOperationListener listener) {
		if (file == null) {
			if (listener != null) {
				listener.onFailure(null, -1, "bad args.");
			}
			return;
		}

		FileOperationAdapter adapter = new FileOperationAdapter(listener);
		bcsImpl.deleteFile(file.getRemotePath(), adapter.getImpl());
	}

	/**
	 * Sort, limit and skip go as separate arguments next to the JSON filter taken from the same
	 * query.
	 */
	public void findData(FrontiaQuery query, DataInfoListener listener) {
		if (query == null) {
			if (listener != null) {
				listener.onFailure(-1, "bad args.");
			}
			return;
		}

		DataInfoAdapter adapter = new DataInfoAdapter(listener);
		bssImpl.findData(query.toJSONObject(), query.getSort(),
				query.getLimit(), query.getSkip(), adapter.getImpl());
	}

	/**
	 * Only data is checked; a null listener is allowed and results are then discarded by the
	 * adapter.
	 */
	public void insertData(FrontiaData data, DataInsertListener listener) {
		if (data == null) {
			if (listener != null) {
				listener.onFailure(-1, "bad args.");
			}
			return;
		}

		JSONObject pairs = data.getData();
		FrontiaACL acl = data.getACL();
		JSONObject aclsJson = null;
		if (acl != null) {
			aclsJson = acl.toJSON();
		}

		DataInsertAdapter adapter = new DataInsertAdapter(listener);
		bssImpl.insertData(pairs, aclsJson, adapter.getImpl());
	}

	/**
	 * Data is checked before query, so when both are null the listener gets one failure, not two.
	 */
	public void updateData(FrontiaQuery query, FrontiaData data,
			DataOperationListener listener) {
		if (data == null) {
			if (listener != null) {
				listener.onFailure(-1, "bad args.");
			}
			return;
		}

		if (query == null) {
			if (listener != null) {
				listener.onFailure(-1, "bad args.");
			}
			return;
		}

		JSONObject newPairs = data.getData();
		DataOperationAdapter adapter = new DataOperationAdapter(listener);
		bssImpl.updateData(query.toJSONObject(), newPairs, adapter.getImpl());
	}

	/**
	 * impl is a field initializer that runs before the constructor body. It still sees the
	 * caller's listener because it reads the field at callback time, not at construction.
	 */
	class FileListAdapter {
		private FileListListener listener = null;

		FileListAdapter(FileListListener listener) {
			this.listener = listener;
		}

		FileListListenerImpl impl = new FileListListenerImpl() {

			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}

			// Results are converted only when a listener exists. Each FileInfoResult becomes a
			// FrontiaFile with its ACL, directory flag, MD5, modify time, remote path and size;
			// the native path stays unset.
			@Override
			public void onSuccess(List<FileInfoResult> results) {
				if (listener != null) {
					List<FrontiaFile> files = new ArrayList<FrontiaFile>();

					for (int i = 0; i < results.size(); i++) {
						FrontiaFile file = new FrontiaFile();
						file.setACLsByJSON(results.get(i).getAclsJson());
						file.setIsDir(results.get(i).isDir());
						file.setMD5(results.get(i).getMD5());
						file.setModifyTime(results.get(i).getModifyTime());
						file.setRemotePath(results.get(i).getPath());
						file.setSize(results.get(i).getSize());
						files.add(file);
					}
					listener.onSuccess(files);
				}
			}

		};

		FileListListenerImpl getImpl() {
			return impl;
		}
	}

	class FileOperationAdapter {
		private FileOperationListener listener = null;

		FileOperationAdapter(FileOperationListener listener) {
			this.listener = listener;
		}

		FileOperationListenerImpl impl = new FileOperationListenerImpl() {

			@Override
			public void onFailure(String path, int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(path, errCode, errMsg);
				}
			}

			@Override
			public void onSuccess(String path) {
				if (listener != null) {
					listener.onSuccess(path);
				}
			}
		};

		FileOperationListenerImpl getImpl() {
			return impl;
		}
	}

	class DataOperationAdapter {
		private DataOperationListener listener;

		DataOperationAdapter(DataOperationListener listener) {
			this.listener = listener;
		}

		DataOperationListenerImpl impl = new DataOperationListenerImpl() {
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}

			public void onSuccess(long count) {
				if (listener != null) {
					listener.onSuccess(count);
				}
			}
		};

		DataOperationListenerImpl getImpl() {
			return impl;
		}
	}

	class DataInfoAdapter {
		DataInfoListener listener = null;

		DataInfoAdapter(DataInfoListener listener) {
			this.listener = listener;
		}

		DataInfoListenerImpl impl = new DataInfoListenerImpl() {
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}

			// data[i] is paired with acl[i] by index. A record whose JSON fails to parse is
			// skipped after printing the stack trace, and the loop continues, so three records
			// with the second malformed give a list of two. Null data still calls onSuccess with
			// an empty list.
			public void onSuccess(String[] data, String[] acl) {
				if (listener != null) {
					List<FrontiaData> records = new ArrayList<FrontiaData>();
					JSONObject pairJSON = null;
					JSONObject aclJSON = null;
					FrontiaData record = null;
					if (data != null) {
						for (int i = 0, size = data.length; i < size; i++) {
							try {
								pairJSON = new JSONObject(data[i]);
								record = new FrontiaData();
								record.putAll(pairJSON);
								// A record with a null ACL string keeps whatever ACL a new
								// FrontiaData starts with.
								if (acl[i] != null) {
									aclJSON = new JSONObject(acl[i]);
									record.setACLsByJSON(aclJSON);
								}
								records.add(record);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					listener.onSuccess(records);
				}
			}

		};

		DataInfoListenerImpl getImpl() {
			return impl;
		}
	}

	class DataInsertAdapter {
		private DataInsertListener listener = null;

		DataInsertAdapter(DataInsertListener listener) {
			this.listener = listener;
		}

		DataInsertListenerImpl impl = new DataInsertListenerImpl() {
			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

		};

		DataInsertListenerImpl getImpl() {
			return impl;
		}
	}

	/**
	 * Forwards both transfer outcomes unchanged; uploadFile and downloadFile build a new instance
	 * for each call.
	 */
	class FileTransferAdapter {
		private FileTransferListener listener = null;

		FileTransferAdapter(FileTransferListener listener) {
			this.listener = listener;
		}

		FileTransferListenerImpl impl = new FileTransferListenerImpl() {

			@Override
			public void onFailure(String path, int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(path, errCode, errMsg);
				}
			}

			@Override
			public void onSuccess(String source, String target) {
				if (listener != null) {
					listener.onSuccess(source, target);
				}
			}
		};

		FileTransferListenerImpl getImpl() {
			return impl;
		}
	}

	class FileProgressAdapter {
		private FileProgressListener listener = null;

		FileProgressAdapter(FileProgressListener listener) {
			this.listener = listener;
		}

		/**
		 * Forwards every progress report unchanged, including path, bytes done and total.
		 */
		FileProgressListenerImpl impl = new FileProgressListenerImpl() {

			@Override
			public void onProgress(String filePath, long current, long total) {
				if (listener != null) {
					listener.onProgress(filePath, current, total);
				}
			}
		};

		FileProgressListenerImpl getImpl() {
			return impl;
		}
	}
}
