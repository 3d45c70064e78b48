package com.baidu.frontia.api;

/**
 * Stand-in for the cloud SDK's share listener: the outcome of one share panel.
 */
public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
