package com.baidu.kirin;

/**
 * Stand-in for the update-check SDK's answer to an update check.
 */
public interface CheckUpdateListener {
	public void onCheckUpdate(boolean hasUpdate);
}
