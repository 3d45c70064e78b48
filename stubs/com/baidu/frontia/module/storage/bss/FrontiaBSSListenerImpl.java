package com.baidu.frontia.module.storage.bss;

/**
 * Stand-in for the cloud SDK's data-storage callbacks. Found records come as JSON texts, with
 * their access lists in a parallel array (null where a record has none).
 */
public class FrontiaBSSListenerImpl {
	public interface DataInsertListenerImpl {
		public void onSuccess();

		public void onFailure(int errCode, String errMsg);
	}

	public interface DataInfoListenerImpl {
		public void onSuccess(String[] data, String[] acl);

		public void onFailure(int errCode, String errMsg);
	}

	public interface DataOperationListenerImpl {
		public void onSuccess(long count);

		public void onFailure(int errCode, String errMsg);
	}
}
