/*
 * Gives app code one shared entry point for personal cloud storage operations: listing, moving,
 * copying, deleting, uploading, downloading, thumbnails, streaming, offline (cloud) downloads and
 * the recycle bin. Each public operation wraps the caller's public listener in a fresh inner
 * adapter and hands that adapter's internal listener to the single FrontiaPCSImpl, which does the
 * work. When the backend calls back, the adapter converts internal result types into the public
 * FrontiaPersonalStorageListener types and forwards them, but only if a listener was given. The
 * only shared state is the singleton and its pcsImpl, both built on the first newInstance call
 * with a non-null Context. Callers must obtain the object through newInstance; init does no setup.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.frontia.api.FrontiaPersonalStorageListener.CancelCloudDownloadListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.CleanRecycleListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.CloudDownloadListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.CloudDownloadTaskListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.DiffListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileFromToListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileInfoListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileOperationListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileProgressListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileTransferListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileUploadListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.ListRecycleListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.MetaListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.QuotaListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.RestoreRecycleListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.RestoreRecycleListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.StreamingURLListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.ThumbnailListener;
import com.baidu.frontia.framework.IModule;
import com.baidu.frontia.module.personalstorage.FrontiaPCSActionInfo;
import com.baidu.frontia.module.personalstorage.FrontiaPCSImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CancelCloudDownloadListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CleanRecycleListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CloudDownloadListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CloudDownloadTaskListListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.DiffListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileFromToListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileInfoListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileListListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileOperationListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileProgressListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileTransferListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileUploadListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.ListRecycleListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.MetaListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.QuotaListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.RestoreRecycleListListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.RestoreRecycleListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.StreamingURLListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.ThumbnailListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人云存储API，提供丰富的个人云存储业务功能。
 * 
 */
public class FrontiaPersonalStorage implements IModule {
	static final String TAG = "FrontiaStorage";

	/**
	 * ORDER_ASC and ORDER_DESC are meant for the order argument of list, and the BY_ constants for
	 * its orderBy argument; list passes both strings to pcsImpl unchanged, without checking them.
	 */
	public static final String ORDER_ASC = "asc";
	public static final String ORDER_DESC = "desc";
	public static final String BY_NAME = "name";
	public static final String BY_TIME = "time";
	public static final String BY_SIZE = "size";
    
	public static final String TYPE_STREAM_IMAGE = "image";
	public static final String TYPE_STREAM_VIDEO = "video";
	public static final String TYPE_STREAM_AUDIO = "audio";
	public static final String TYPE_STREAM_DOC	 = "doc";

	// 单例
	private static volatile FrontiaPersonalStorage instance = null;
	/**
	 * Assigned once in the private constructor and never reassigned, so every caller of the
	 * singleton shares this one backend object, built from whichever Context reached the first
	 * successful newInstance call.
	 */
	private FrontiaPCSImpl pcsImpl;

	// 获取单例
	public static FrontiaPersonalStorage newInstance(Context context) {
		// A null Context returns null even when an instance already exists, so callers must
		// null-check the result whenever the Context they pass might be null.
		if (context == null) {
			return null;
		}

		// Double-checked locking. The outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from each building an instance.
		// Declaring the field volatile makes the fully constructed object visible to other
		// threads. A later call with a different Context gets the existing instance and its
		// Context is ignored: calling with context A and then context B returns the object built
		// from A.
		if (instance == null) {
			synchronized (FrontiaPersonalStorage.class) {
				if (instance == null) {					
					instance = new FrontiaPersonalStorage(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so newInstance is the only way to get an object, and that keeps pcsImpl single.
	 */
	private FrontiaPersonalStorage(Context context) {
		pcsImpl = new FrontiaPCSImpl(context);
	}

	/**
	 * Bridges FileInfoListenerImpl to the public FileInfoListener. Every adapter below has the
	 * same shape: it holds the public listener and an impl field whose anonymous class reads that
	 * listener when a callback arrives. Each public method creates a new adapter per call, so
	 * concurrent operations never share listener state.
	 */
	class FileInfoAdapter {
		private FileInfoListener listener = null;
	
		/** @hide */
		FileInfoListenerImpl getImpl() {
			// Returns the same impl object for the adapter's lifetime; this is what is handed to
			// pcsImpl.
			return impl;
		}
		FileInfoAdapter(FileInfoListener listener) {
			super();
			this.listener = listener;
		}
		
		/**
		 * This field initializer runs before the constructor body assigns listener. That causes no
		 * problem, because the anonymous class reads FileInfoAdapter.this.listener only when a
		 * callback fires, and by then the assignment has happened.
		 */
		FileInfoListenerImpl impl = new FileInfoListenerImpl() {
			@Override
			public void onSuccess(FrontiaPCSListenerImpl.FileInfoResult result) {
				// A null public listener makes the result disappear silently, so a caller can pass
				// null to start an operation without caring how it ends.
				if (listener != null) {
					// The internal result is wrapped in a new public FileInfoResult through its
					// converting constructor before delivery. The listener never receives the
					// internal type.
					listener.onSuccess(new FrontiaPersonalStorageListener.FileInfoResult(result));
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}			
		};
	}
	
	/**
	 * Same bridging pattern for quota queries; the internal QuotaResult is converted into the
	 * public QuotaResult on success.
	 */
	class QuotaAdapter {
		private QuotaListener listener = null;
	
		/** @hide */
		QuotaListenerImpl getImpl() {
			return impl;
		}		
		QuotaAdapter(QuotaListener listener) {
			super();
			this.listener = listener;
		}
		
		QuotaListenerImpl impl = new QuotaListenerImpl() {
			@Override
			public void onSuccess(FrontiaPCSListenerImpl.QuotaResult result) {
				if (listener != null) {
					listener.onSuccess(new FrontiaPersonalStorageListener.QuotaResult(result));
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}
		};
	}	
	
	/**
	 * Thumbnail bridge. The Bitmap is forwarded as is, with no conversion, and errors are passed
	 * through with their original code and message.
	 */
	class ThumbnailAdapter {
		private ThumbnailListener listener = null;
	
		/** @hide */
		ThumbnailListenerImpl getImpl() {
			return impl;
		}
		ThumbnailAdapter(ThumbnailListener listener) {
			super();
			this.listener = listener;
		}
		
		ThumbnailListenerImpl impl = new ThumbnailListenerImpl() {
			@Override
			public void onSuccess(Bitmap thumbnail) {
				if (listener != null) {
					listener.onSuccess(thumbnail);
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}
		};
	}
	
	/**
	 * Upload bridge. Both callbacks carry localPath, so one listener shared by several uploads can
	 * tell which file finished or failed.
	 */
	class FileUploadAdapter {
		private FileUploadListener listener = null;
	
		/** @hide */
		FileUploadListenerImpl getImpl() {
			return impl;
		}
		FileUploadAdapter(FileUploadListener listener) {
			super();
			this.listener = listener;
		}
		
		FileUploadListenerImpl impl = new FileUploadListenerImpl() {
			@Override
			public void onSuccess(String localPath,
					FrontiaPCSListenerImpl.FileInfoResult result) {
				if (listener != null) {
					listener.onSuccess(localPath, new FrontiaPersonalStorageListener.FileInfoResult(result));
				}
			}
			
			@Override
			public void onFailure(String localPath,int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(localPath, errCode, errMsg);
				}
			}			
		};
	}
	
	/**
	 * Bridge for single-path operations such as deleteFile. Success carries only a path string,
	 * and both callbacks forward their arguments unchanged.
	 */
	class FileOperationAdapter {
		private FileOperationListener listener = null;
	
		/** @hide */
		FileOperationListenerImpl getImpl() {
			return impl;
		}
		FileOperationAdapter(FileOperationListener listener) {
			super();
			this.listener = listener;
		}
		
		FileOperationListenerImpl impl = new FileOperationListenerImpl() {
			@Override
			public void onSuccess(String localPath) {
				if (listener != null) {
					listener.onSuccess(localPath);
				}
			}

			@Override
			public void onFailure(String localPath,int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(localPath, errCode, errMsg);
				}
			}			
		};
	}
	
	/**
	 * Bridge for any operation that yields a list of file entries, such as list and the media
	 * stream queries. Each internal entry is converted into a public FileInfoResult.
	 */
	class FileListAdapter {
		private FileListListener listener = null;
	
		/** @hide */
		FileListListenerImpl getImpl() {
			return impl;
		}
		FileListAdapter(FileListListener listener) {
			super();
			this.listener = listener;
		}
		
		FileListListenerImpl impl = new FileListListenerImpl() {
			@Override
			public void onSuccess(List<FrontiaPCSListenerImpl.FileInfoResult> resultList) {
				if (listener != null) {
					// The public list is built only when there is a listener to receive it.
					// Element i of resultList becomes element i of pList, so the backend's
					// ordering (for example the BY_/ORDER_ sort requested in list) is kept. An
					// empty resultList still leads to onSuccess with an empty list.
					List<FrontiaPersonalStorageListener.FileInfoResult> pList = new ArrayList<FrontiaPersonalStorageListener.FileInfoResult>();
					for (int i = 0; i < resultList.size(); i++) {
						FrontiaPersonalStorageListener.FileInfoResult r = new FrontiaPersonalStorageListener.FileInfoResult(resultList.get(i));
						pList.add(r);
					}
					
					listener.onSuccess(pList);
				}
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}			
		};
	}
	
	/**
	 * Download bridge. Success reports both the source and target paths, while failure reports a
	 * single path together with the error code and message.
	 */
	class FileTransferAdapter {
		private FileTransferListener listener = null;
	
		/** @hide */
		FileTransferListenerImpl getImpl() {
			return impl;
		}
		FileTransferAdapter(FileTransferListener listener) {
			super();
			this.listener = listener;
		}
		
		FileTransferListenerImpl impl = new FileTransferListenerImpl() {

			@Override
			public void onSuccess(String sourcePath, String targetPath) {
				if (listener != null) {
					listener.onSuccess(sourcePath, targetPath);
				}
			}

			@Override
			public void onFailure(String localPath,int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(localPath, errCode, errMsg);
				}
			}			
		};
	}
	
	/**
	 * Carries progress only and has no success or failure callback. The two-listener upload and
	 * download overloads pair it with a FileUploadAdapter or FileTransferAdapter, which report the
	 * outcome.
	 */
	class FileProgressAdapter {
		private FileProgressListener listener = null;

		/** @hide */
		FileProgressListenerImpl getImpl() {
			return impl;
		}
		FileProgressAdapter(FileProgressListener listener) {
			super();
			this.listener = listener;
		}
		
		FileProgressListenerImpl impl = new FileProgressListenerImpl() {
			@Override
			public void onProgress(String localPath, long current, long total) {
				if (listener != null) {
					// current and total are forwarded raw, so the listener does its own
					// arithmetic: current 512 with total 2048 means 25 percent.
					listener.onProgress(localPath, current, total);
				}
			}	
		};
	}
	
	/**
	 * Metadata bridge; the internal MetaResult is converted into the public MetaResult through its
	 * constructor.
	 */
	class MetaAdapter {
		private MetaListener listener = null;
		
		/** @hide */
		MetaListenerImpl getImpl() {
			return impl;
		}
		MetaAdapter(MetaListener listener) {
			super();
			this.listener = listener;
		}
		
		MetaListenerImpl impl = new MetaListenerImpl() {
			@Override
			public void onSuccess(FrontiaPCSListenerImpl.MetaResult result) {
				if (listener != null) {
					listener.onSuccess(new FrontiaPersonalStorageListener.MetaResult(result));
				}				
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}				
			}
		};
	}
	
	/**
	 * Bridge for move and copy, in both their single-path and batch forms. The results come back
	 * as a list of from/to pairs.
	 */
	class FileFromToAdapter {
		private FileFromToListener listener = null;
		
		/** @hide */
		FileFromToListenerImpl getImpl() {
			return impl;
		}
		FileFromToAdapter(FileFromToListener listener) {
			super();
			this.listener = listener;
		}
		
		FileFromToListenerImpl impl = new FileFromToListenerImpl() {
			@Override
			public void onSuccess(List<FrontiaPCSListenerImpl.FileFromToResult>  fromToResults) {
				if (listener != null) {
					List<FrontiaPersonalStorageListener.FileFromToResult> ffList = new ArrayList<FrontiaPersonalStorageListener.FileFromToResult>();
					// Each public pair is built by copying the from and to fields directly rather
					// than through a converting constructor. The input order is kept, so the n-th
					// pair reported matches the n-th internal result.
					for(FrontiaPCSListenerImpl.FileFromToResult ff : fromToResults) {
						FrontiaPersonalStorageListener.FileFromToResult publicResult = new FrontiaPersonalStorageListener.FileFromToResult();
						publicResult.from = ff.from;
						publicResult.to = ff.to;
						ffList.add(publicResult);
					}
					listener.onSuccess(ffList);					
				}				
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}				
			}
		};
	}
	
	/**
	 * Bridge for incremental-change queries; the internal DiffResult is converted into the public
	 * DiffResult.
	 */
	class DiffAdapter {
		private DiffListener listener = null;
		
		/** @hide */
		DiffListenerImpl getImpl() {
			return impl;
		}
		DiffAdapter(DiffListener listener) {
			super();
			this.listener = listener;
		}
		
		DiffListenerImpl impl = new DiffListenerImpl() {
			
			@Override
			public void onSuccess(FrontiaPCSListenerImpl.DiffResult result) {
				if (listener != null) {
					listener.onSuccess(new FrontiaPersonalStorageListener.DiffResult(result));
				}				
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}				
			}
		};
	}
	
	/**
	 * Bridge for cancelling an offline download. Success carries no data, and failure forwards the
	 * code and message.
	 */
	class CancelCloudDownloadAdapter {
		private CancelCloudDownloadListener listener = null;

		/** @hide */
		CancelCloudDownloadListenerImpl getImpl() {
			return impl;
		}
		CancelCloudDownloadAdapter(CancelCloudDownloadListener listener) {
			super();
			this.listener = listener;
		}
		
		CancelCloudDownloadListenerImpl impl = new CancelCloudDownloadListenerImpl() {
			
			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}				
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}				
			}
		};
	}
	
	/**
	 * Bridge for creating an offline download. Success forwards the task id string, which is the
	 * value that cloudDownloadQuery and cancelCloudDownload take.
	 */
	class CloudDownloadAdapter {
		private CloudDownloadListener listener = null;

		/** @hide */
		CloudDownloadListenerImpl getImpl() {
			return impl;
		}
		CloudDownloadAdapter(CloudDownloadListener listener) {
			super();
			this.listener = listener;
		}
		
		CloudDownloadListenerImpl impl = new CloudDownloadListenerImpl() {
			
			@Override
			public void onSuccess(String taskId) {
				if (listener != null) {
					listener.onSuccess(taskId);
				}				
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}				
			}
		};
	}
	
	/**
	 * Shared by both cloudDownloadQuery overloads and both cloudDownloadTaskList overloads. Each
	 * internal task entry is converted into a public CloudDownloadTaskListResult, and the list
	 * order is kept.
	 */
	class CloudDownloadTaskListAdapter {
		private CloudDownloadTaskListListener listener = null;

		/** @hide */
		CloudDownloadTaskListListenerImpl getImpl() {
			return impl;
		}
		CloudDownloadTaskListAdapter(CloudDownloadTaskListListener listener) {
			super();
			this.listener = listener;
		}
		
		CloudDownloadTaskListListenerImpl impl = new CloudDownloadTaskListListenerImpl() {
			
			@Override
			public void onSuccess(List<FrontiaPCSListenerImpl.CloudDownloadTaskListResult> result) {
				if (listener != null) {
					List<FrontiaPersonalStorageListener.CloudDownloadTaskListResult> tList = new ArrayList<FrontiaPersonalStorageListener.CloudDownloadTaskListResult>();
					for (FrontiaPCSListenerImpl.CloudDownloadTaskListResult r : result) {
						FrontiaPersonalStorageListener.CloudDownloadTaskListResult publicResult = new FrontiaPersonalStorageListener.CloudDownloadTaskListResult(r);
						tList.add(publicResult);
					}					
					listener.onSuccess(tList);					
				}				
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}				
			}
		};
	}
	
	/**
	 * Bridge for streamURL; the URL string is forwarded unchanged. This constructor leaves out the
	 * explicit super() call used by other adapters, but the implicit call does the same thing.
	 */
	class StreamingURLAdapter {
		private StreamingURLListener listener = null;
		
		/** @hide */
		StreamingURLListenerImpl getImpl() {
			return impl;
		}
		StreamingURLAdapter(StreamingURLListener listener) {
			this.listener = listener;
		}
		
		/** @hide */
		StreamingURLListenerImpl impl = new StreamingURLListenerImpl() {
			
			@Override
			public void onSuccess(String url) {
				if(listener != null) {
					listener.onSuccess(url);
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}
		};
	}
	
	/**
	 * Does the same element-by-element conversion as FileListAdapter, but implements the separate
	 * ListRecycleListenerImpl type that listRecycle requires.
	 */
	class ListRecycleAdapter {
		private ListRecycleListener listener = null;
	
		/** @hide */
		ListRecycleListenerImpl getImpl() {
			return impl;
		}
		ListRecycleAdapter(ListRecycleListener listener) {
			super();
			this.listener = listener;
		}
		
		ListRecycleListenerImpl impl = new ListRecycleListenerImpl() {
			@Override
			public void onSuccess(List<FrontiaPCSListenerImpl.FileInfoResult> resultList) {
				if (listener != null) {
					List<FrontiaPersonalStorageListener.FileInfoResult> pList = new ArrayList<FrontiaPersonalStorageListener.FileInfoResult>();
					for (int i = 0; i < resultList.size(); i++) {
						FrontiaPersonalStorageListener.FileInfoResult r = new FrontiaPersonalStorageListener.FileInfoResult(resultList.get(i));
						pList.add(r);
					}
					
					listener.onSuccess(pList);
				}
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}			
		};
	}
	
	/**
	 * Bridge for multi-path restore. Failure also forwards failedPcsPaths, so the caller can see
	 * which paths were not restored.
	 */
	class RestoreRecycleListAdapter {
		private RestoreRecycleListListener listener = null;
		
		/** @hide */
		RestoreRecycleListListenerImpl getImpl() {
			return impl;
		}
		RestoreRecycleListAdapter(RestoreRecycleListListener listener) {
			this.listener = listener;
		}
		
		/** @hide */
		RestoreRecycleListListenerImpl impl = new RestoreRecycleListListenerImpl() {
			
			@Override
			public void onSuccess(List<String> pcsPaths) {
				if(listener != null) {
					listener.onSuccess(pcsPaths);
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg,
					List<String> failedPcsPaths) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg, failedPcsPaths);
				}
			}
		};
	}
	
	/**
	 * Bridge for the single-fsId restore. Success still delivers a list of paths, while failure,
	 * unlike the list variant, carries no path list.
	 */
	class RestoreRecycleAdapter {
		private RestoreRecycleListener listener = null;
		
		/** @hide */
		RestoreRecycleListenerImpl getImpl() {
			return impl;
		}
		RestoreRecycleAdapter(RestoreRecycleListener listener) {
			this.listener = listener;
		}
		
		/** @hide */
		RestoreRecycleListenerImpl impl = new RestoreRecycleListenerImpl() {
			
			@Override
			public void onSuccess(List<String> pcsPaths) {
				if(listener != null) {
					listener.onSuccess(pcsPaths);
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}
		};
	}
	
	/**
	 * Bridge for emptying the recycle bin; neither callback carries a payload beyond the error
	 * code and message.
	 */
	class CleanRecycleAdapter {
		private CleanRecycleListener listener = null;
		
		/** @hide */
		CleanRecycleListenerImpl getImpl() {
			return impl;
		}
		CleanRecycleAdapter(CleanRecycleListener listener) {
			this.listener = listener;
		}
		
		/** @hide */
		CleanRecycleListenerImpl impl = new CleanRecycleListenerImpl() {
			
			@Override
			public void onSuccess() {
				if(listener != null) {
					listener.onSuccess();
				}
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(listener != null) {
					listener.onFailure(errCode, errMsg);
				}
			}
		};
	}
	
	/**
	 * 移动或重命名一个文件或文件夹，参数均为绝对路径。
	 * 
	 * @param sourcePath
	 *            文件或文件夹源路径
	 * @param targetPath
	 *            文件或文件夹要移动到的目标路径
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileFromToListener}
	 */
	public void move(String sourcePath, String targetPath,
			FileFromToListener listener) {
		// The result reaches the caller only through the listener by way of the adapter; this
		// method returns nothing itself.
		FileFromToAdapter adapter = new FileFromToAdapter(listener);
		pcsImpl.move(sourcePath, targetPath, adapter.getImpl());
	}

	/**
	 * 移动或重命名多个文件或文件夹
	 * 
	 * @param fromToInfoList
	 *            由{@link FrontiaPCSActionInfo.PCSFileFromToInfo}对象构成的列表
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileFromToListener}
	 */
	public void move(List<FrontiaPCSActionInfo.PCSFileFromToInfo> fromToInfoList,
			FileFromToListener listener) {
		// The batch form shares FileFromToAdapter with the single-path form, so the listener
		// receives one from/to pair per entry in both cases.
		FileFromToAdapter adapter = new FileFromToAdapter(listener);
		pcsImpl.move(fromToInfoList, adapter.getImpl());
	}

	/**
	 * 拷贝文件或文件夹，参数均为绝对路径。
	 * 
	 * @param sourcePath
	 *            文件或文件夹源路径
	 * @param targetPath
	 *            文件或文件夹要拷贝到的目标路径
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileFromToListener}
	 */
	public void copy(String sourcePath, String targetPath,
			FileFromToListener listener) {
		// Copy reuses the same FileFromToAdapter as move, so one FileFromToListener implementation
		// can serve both.
		FileFromToAdapter adapter = new FileFromToAdapter(listener);
		pcsImpl.copy(sourcePath, targetPath, adapter.getImpl());
	}

	/**
	 * 拷贝多个文件或文件夹
	 * 
	 * @param fromToInfoList
	 *            由{@link FrontiaPCSActionInfo.PCSFileFromToInfo}对象构成的列表
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileFromToListener}
	 */
	public void copy(List<FrontiaPCSActionInfo.PCSFileFromToInfo> fromToInfoList,
			FileFromToListener listener) {
		FileFromToAdapter adapter = new FileFromToAdapter(listener);
		pcsImpl.copy(fromToInfoList, adapter.getImpl());
	}

	/**
	 * 删除一个文件或文件夹，路径为绝对路径。
	 * 
	 * @param path
	 *            文件或文件夹路径
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileOperationListener}
	 */
	public void deleteFile(String path, FileOperationListener listener) {
		// The path reported back to the listener comes from the backend's callback, not from this
		// argument.
		FileOperationAdapter adapter = new FileOperationAdapter(listener);
		pcsImpl.deleteFile(path, adapter.getImpl());
	}
	
	/**
	 * 获取文件或文件夹的元信息。
	 * 
	 * @param pcsPath
	 * 			文件或文件夹路径
	 * @param listener
	 * 			异步回调结果监听者 参见{@link MetaListener}
	 */
	public void meta(String pcsPath, MetaListener listener) {
		// Passes pcsPath through; the listener receives the converted MetaResult or the error.
		MetaAdapter adapter = new MetaAdapter(listener);
		pcsImpl.meta(pcsPath, adapter.getImpl());
	}
	
	/**
	 * 创建文件夹，路径为绝对路径。
	 * 
	 * @param path
	 *            文件夹的路径
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileInfoListener}
	 */
	public void makeDir(String path, FileInfoListener listener) {
		// Directory creation reports through FileInfoAdapter, so on success the listener gets the
		// new folder's converted file info.
		FileInfoAdapter adapter = new FileInfoAdapter(listener);
		pcsImpl.makeDir(path, adapter.getImpl());
	}

	/**
	 * 查询配额信息。
	 * 
	 * @param listener
	 *            异步回调结果监听者 参见{@link QuotaListener}
	 */
	public void quota(QuotaListener listener) {
		// Takes no path; the only input is the listener that receives the converted quota.
		QuotaAdapter adapter = new QuotaAdapter(listener);
		pcsImpl.quota(adapter.getImpl());
	}

	/**
	 * 上传本地文件到应用所在的PCS folder
	 * 
	 * @param localPath
	 *            要上传的本地文件的绝对路径
	 * @param pcsRelatedPath
	 *            目标文件在PCS上的相对路径
	 * @param fileProgressListener
	 *            文件传输进度监听者{@link FileProgressListener}
	 * @param fileUploadListener
	 *            异步回调结果监听者 参见{@link FileUploadListener}
	 */
	public void uploadFile(String localPath, String pcsRelatedPath,
			FileProgressListener fileProgressListener,
			FileUploadListener fileUploadListener) {
		// Each listener gets its own adapter. The progress adapter reports intermediate counts,
		// and the upload adapter reports the final result for the same localPath.
		FileProgressAdapter pAdapter = new FileProgressAdapter(
				fileProgressListener);
		FileUploadAdapter uploadAdapter = new FileUploadAdapter(
				fileUploadListener);
		pcsImpl.uploadFile(localPath, pcsRelatedPath, pAdapter.getImpl(),
				uploadAdapter.getImpl());
	}

	/**
	 * 上传本地文件到应用所在的PCS folder
	 * 
	 * @param localPath
	 *            要上传的本地文件的绝对路径
	 * @param pcsRelatedPath
	 *            目标文件在PCS上的相对路径
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileUploadListener}
	 */
	public void uploadFile(String localPath, String pcsRelatedPath,
			FileUploadListener listener) {
		FileUploadAdapter uploadAdapter = new FileUploadAdapter(listener);
		// Without a progress listener, null goes in the progress slot instead of an adapter around
		// a null listener.
		pcsImpl.uploadFile(localPath, pcsRelatedPath, null, uploadAdapter.getImpl());
	}
	
	/**
	 * 下载文件。
	 * 
	 * @param pcsPath
	 *            要下载的文件路径
	 * @param localPath
	 *            要把下载到的文件存放到本地的全路径， 包含文件名
	 * @param fileProgressListener
	 *            文件传输进度监听者{@link FileProgressListener}
	 * @param fileTransferListener
	 *            文件操作结果监听者{@link FileTransferListener}
	 */
	public void downloadFile(String pcsPath, String localPath,
			FileProgressListener fileProgressListener,
			FileTransferListener fileTransferListener) {
		// The same two-adapter arrangement as the progress-aware upload, with FileTransferAdapter
		// reporting the outcome.
		FileProgressAdapter pAdapter = new FileProgressAdapter(
				fileProgressListener);
		FileTransferAdapter tAdapter = new FileTransferAdapter(
				fileTransferListener);
		pcsImpl.downloadFile(pcsPath, localPath, pAdapter.getImpl(),
				tAdapter.getImpl());
	}

	/**
	 * 下载文件
	 * 
	 * @param pcsPath
	 *            要下载的文件路径
	 * @param localPath
	 *            要把下载到的文件存放到本地的全路径， 包含文件名
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileTransferListener}
	 */
	public void downloadFile(String pcsPath, String localPath,
			FileTransferListener listener) {
		FileTransferAdapter adapter = new FileTransferAdapter(listener);
		// Passes null in the progress slot, as the single-listener upload does.
		pcsImpl.downloadFile(pcsPath, localPath, null, adapter.getImpl());
	}
	
	/**
	 * 下载流式文件
	 * 
	 * @param pcsPath
	 *            要下载的文件路径
	 * @param localPath
	 *            要把下载到的文件存放到本地的全路径， 包含文件名
	 * @param fileProgressListener
	 *            文件传输进度监听者{@link FileProgressListener}
	 * @param fileTransferListener
	 *      异步回调结果监听者 参见{@link FileTransferListener}
	 */
	public void downloadFileFromStream(String pcsPath, String localPath,
			FileProgressListener fileProgressListener,
			FileTransferListener fileTransferListener) {
		// Mirrors downloadFile but calls the backend's stream download path; the listener wiring
		// is the same.
		FileProgressAdapter pAdapter = new FileProgressAdapter(fileProgressListener);
		FileTransferAdapter tAdapter = new FileTransferAdapter(fileTransferListener);
		pcsImpl.downloadFileFromStream(pcsPath, localPath, pAdapter.getImpl(), tAdapter.getImpl());
	}
	
	/**
	 * 下载流式文件
	 * 
	 * @param pcsPath
	 *            要下载的文件路径
	 * @param localPath
	 *            要把下载到的文件存放到本地的全路径， 包含文件名
	 * @param listener
	 *      异步回调结果监听者 参见{@link FileTransferListener}
	 */
	public void downloadFileFromStream(String pcsPath, String localPath,
			FileTransferListener listener) {
		FileTransferAdapter adapter = new FileTransferAdapter(listener);
		// As in the other single-listener transfers, the progress slot is null.
		pcsImpl.downloadFileFromStream(pcsPath, localPath, null, adapter.getImpl());
	}
	
	/**
	 * 停止文件传输。
	 * @param localPath
	 * 				本地地址
	 * @param pcsPath
	 * 				pcs上的地址
	 */
	public void stopTransferring(String localPath, String pcsPath) {
		// Passes both paths straight to the backend. No listener is involved, so nothing here
		// reports whether a transfer was actually stopped.
		pcsImpl.stopTransferring(localPath, pcsPath);
	}

	/**
	 * 列出目录的内容，路径为绝对路径。
	 * 
	 * @param pcsPath
	 *            目录的路径
	 * @param orderBy
	 *            排序依据
	 * @param order
	 *            排序顺序，升序和降序两种
	 * @param listener
	 *            异步回调结果监听者 参见{@link FileListListener}
	 */
	public void list(String pcsPath, String orderBy, String order,
			FileListListener listener) {
		// orderBy and order are not checked here. Passing BY_NAME, BY_TIME or BY_SIZE with
		// ORDER_ASC or ORDER_DESC keeps the values within the constants this class defines.
		FileListAdapter adapter = new FileListAdapter(listener);
		pcsImpl.list(pcsPath, orderBy, order, adapter.getImpl());
	}

	/**
	 * 增量更新查询。
	 * 
	 * @param listener
	 *            异步回调结果监听者 参见{@link DiffListener}
	 */
	public void diff(DiffListener listener) {
		// The form without a cursor, for when the caller has no cursor to pass.
		DiffAdapter adapter = new DiffAdapter(listener);
		pcsImpl.diff(adapter.getImpl());
	}

	/**
	 * 增量更新查询。
	 * 
	 * @param cursor
	 *            增量查询游标
	 * @param listener
	 *            异步回调结果监听者 参见{@link DiffListener}
	 */
	public void diff(String cursor, DiffListener listener) {
		// Takes a cursor string for the incremental query and passes it through unchanged.
		DiffAdapter adapter = new DiffAdapter(listener);
		pcsImpl.diff(cursor, adapter.getImpl());
	}

	/**
	 * 获得指定应用名称下的媒体流
	 */
	public void streamWithSpecificMediaType(String appName, int start, int limit,
			FileListListener listener) {
		// start and limit are forwarded unchanged, so any paging rules come from the backend.
		// Results arrive as a file list through FileListAdapter.
		FileListAdapter adapter = new FileListAdapter(listener);
		pcsImpl.streamWithSpecificMediaType(appName, start, limit, adapter.getImpl());
	}
	
	/**
	 * 视频流相关接口
	 */
	public void videoStream(FileListListener listener) {
		// The four media queries below differ only in which backend method they call. Each takes
		// no arguments beyond the listener and delivers a converted file list.
		FileListAdapter adapter = new FileListAdapter(listener);
		pcsImpl.videoStream(adapter.getImpl());
	}
	
	/**
	 * 音频流相关接口
	 */
	public void audioStream(FileListListener listener) {
		// Audio variant of the media list query, using the same FileListAdapter conversion.
		FileListAdapter adapter = new FileListAdapter(listener);
		pcsImpl.audioStream(adapter.getImpl());
	}
	
	/**
	 * 图片流相关接口
	 */
	public void imageStream(FileListListener listener) {
		// Image variant of the media list query, using the same FileListAdapter conversion.
		FileListAdapter adapter = new FileListAdapter(listener);
		pcsImpl.imageStream(adapter.getImpl());
	}
	
	/**
	 * 文档流相关接口
	 */
	public void docStream(FileListListener listener) {
		// Document variant of the media list query, using the same FileListAdapter conversion.
		FileListAdapter adapter = new FileListAdapter(listener);
		pcsImpl.docStream(adapter.getImpl());
	}
	
	/**
	 * 流式文件的url
	 * @param path
	 * 			文件的路径
	 * @param type
	 * 			流化后文件的格式
	 * @param listener
	 * 			异步回调函数
	 */
	public void streamURL(String path, String type, StreamingURLListener listener) {
		// The backend method is named streamingURL. path and type are passed through unchanged,
		// and the listener receives the URL string.
		StreamingURLAdapter adapter = new StreamingURLAdapter(listener);
		pcsImpl.streamingURL(path, type, adapter.getImpl());
	}
	
	/**
	 * 获得缩略图。
	 * 
	 * @param pcsPath
	 *            图片文件路径
	 * @param width
	 *            生成的图片宽度
	 * @param height
	 *            生成的图片高度
	 * @param quality
	 *            图片质量
	 * @param listener
	 *            异步回调结果监听者 参见{@link ThumbnailListener}
	 */
	public void thumbnail(String pcsPath, int width, int height, int quality,
			ThumbnailListener listener) {
		// width, height and quality are forwarded without range checks; the listener receives the
		// resulting Bitmap.
		ThumbnailAdapter adapter = new ThumbnailAdapter(listener);
		pcsImpl.thumbnail(pcsPath, width, height, quality, adapter.getImpl());
	}
	
	/**
	 * 查询离线下载任务信息。
	 * 
	 * @param taskIds
	 *            要查询的任务id数组
	 * @param listener
	 *            异步回调结果监听者 参见{@link CloudDownloadTaskListListener}
	 */
	public void cloudDownloadQuery(String []taskIds,
			CloudDownloadTaskListListener listener) {
		// The array form forwards taskIds unchanged. Results for all the ids arrive together as
		// one converted list.
		CloudDownloadTaskListAdapter adapter = 
			new CloudDownloadTaskListAdapter(listener);
		pcsImpl.cloudDownloadQuery(taskIds, adapter.getImpl());
	}

	/**
	 * 查询离线下载任务信息。
	 * 
	 * @param taskId
	 *            要查询的任务id
	 * @param listener
	 *            异步回调结果监听者 参见{@link CloudDownloadTaskListListener}
	 */
	public void cloudDownloadQuery(String taskId,
			CloudDownloadTaskListListener listener) {
		// The single-id form still reports through the list adapter, so the listener always
		// receives a list.
		CloudDownloadTaskListAdapter adapter = 
			new CloudDownloadTaskListAdapter(listener);
		pcsImpl.cloudDownloadQuery(taskId, adapter.getImpl());
	}
	
	/**
	 * 取消离线下载任务。
	 * 
	 * @param taskId
	 *            待取消的任务id
	 * @param listener
	 *            异步回调结果监听者 参见:
	 *            {@link CancelCloudDownloadListener}
	 */
	public void cancelCloudDownload(String taskId,
			CancelCloudDownloadListener listener) {
		// taskId is the value that CloudDownloadListener.onSuccess delivered when the task was
		// created.
		CancelCloudDownloadAdapter adapter = 
			new CancelCloudDownloadAdapter(listener);
		pcsImpl.cancelCloudDownload(taskId, adapter.getImpl());
	}

	/**
	 * 获取离线下载任务列表。
	 * 
	 * @param listener
	 *            异步回调结果监听者 参见:
	 *          {@link CloudDownloadTaskListListener}
	 */
	public void cloudDownloadTaskList(int start, int limit, int asc,
			boolean createTime, int status, 
			CloudDownloadTaskListListener listener) {
		// The five filter and paging arguments are forwarded in the same order they were received,
		// and none is checked here.
		CloudDownloadTaskListAdapter adapter = 
			new CloudDownloadTaskListAdapter(listener);
		pcsImpl.cloudDownloadTaskList( start,  limit, asc,
				 createTime,  status, adapter.getImpl());
	}

	/**
	 * 获取离线下载任务列表
	 * 
	 * @param listener
	 *            异步回调结果监听者 参见: {@link CloudDownloadTaskListListener}
	 */
	public void cloudDownloadTaskList(CloudDownloadTaskListListener listener) {
		// The form without arguments leaves every filter and paging choice to the backend.
		CloudDownloadTaskListAdapter adapter = 
			new CloudDownloadTaskListAdapter(listener);
		pcsImpl.cloudDownloadTaskList(adapter.getImpl());
	}
	
	/**
	 * 创建离线下载任务。
	 * 
	 * @param sourceUrl
	 *            源地址url
	 * @param savePath
	 *            文件保存路径(含文件名)
	 * @param listener
	 *            异步回调结果监听者 参见:
	 *            {@link CloudDownloadListener}
	 */
	public void addCloudDownload(String sourceUrl, String savePath,
			CloudDownloadListener listener) {
		// The backend method is named cloudDownload. On success the listener receives the new task
		// id.
		CloudDownloadAdapter adapter = new CloudDownloadAdapter(
				listener);
		pcsImpl.cloudDownload(sourceUrl, savePath, adapter.getImpl());
	}
	
	/**
	 * 查询回收站中已删除文件列表。
	 * 
	 * @param start
	 * 			查询起始位置
	 * @param limit
	 * 			限制返回数量
	 * @param listener
	 * 			异步回调接口，参见{@link ListRecycleListener}
	 */
	public void listRecycle(int start, int limit, ListRecycleListener listener) {
		// start and limit page through the recycle bin, and the entries come back as converted
		// file infos.
		ListRecycleAdapter adapter = new ListRecycleAdapter(listener);
		pcsImpl.listRecycle(start, limit, adapter.getImpl());
	}
	
	/**
	 * 查询回收站中已删除文件列表。
	 * 
	 * @param listener
	 * 			异步回调接口，参见{@link ListRecycleListener}
	 */
	public void listRecycle(ListRecycleListener listener) {
		// The form without paging arguments, reporting through the same ListRecycleAdapter.
		ListRecycleAdapter adapter = new ListRecycleAdapter(listener);
		pcsImpl.listRecycle(adapter.getImpl());
	}
	
	/**
	 * 还原单个文件。
	 * @param fsId
	 * 			文件fsId
	 * @param listener
	 * 			异步回调接口，参见{@link RestoreRecycleListener}
	 */
	public void restoreRecycle(String fsId, RestoreRecycleListener listener) {
		// Identifies the item by fsId rather than by path, and uses RestoreRecycleAdapter, whose
		// failure callback carries no path list.
		RestoreRecycleAdapter adapter = new RestoreRecycleAdapter(listener);
		pcsImpl.restoreRecycle(fsId, adapter.getImpl());
	}
	
	/**
	 * 还原多个文件或文件夹。
	 * @param pcsPaths
	 * 			文件在pcs上的路径
	 * @param listener
	 * 			异步回调接口，参见{@link RestoreRecycleListListener}
	 */
	public void restoreRecycle(List<String> pcsPaths, RestoreRecycleListListener listener) {
		// Identifies items by path. On failure the listener also receives the list of paths that
		// were not restored.
		RestoreRecycleListAdapter adapter = new RestoreRecycleListAdapter(listener);
		pcsImpl.restoreRecycle(pcsPaths, adapter.getImpl());
	}
	
	/**
	 * 清空回收站。
	 * 
	 * @param listener
	 * 			异步回调接口，参见{@link CleanRecycleListener}
	 */
	public void cleanRecycle(CleanRecycleListener listener) {
		// No arguments beyond the listener; success carries no data.
		CleanRecycleAdapter adapter = new CleanRecycleAdapter(listener);
		pcsImpl.cleanRecycle(adapter.getImpl());
	}

	/**
	 * Required by IModule. All setup happens in the constructor, so calling init has no effect on
	 * this object.
	 */
	@Override
	public void init(String id) {
	}
}
