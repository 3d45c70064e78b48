package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud SDK's social share: records the client ids and names it is given and
 * each share panel it is asked to show. No panel is drawn; the panel's outcome is given with
 * panelSucceeded, panelFailed or panelCancelled, which reach the last panel's listener.
 */
public class FrontiaSocialShare {

	public enum FrontiaTheme {
		LIGHT
	}

	private Context mContext;
	private Map<String, String> mClientIds = new HashMap<String, String>();
	private Map<String, String> mClientNames = new HashMap<String, String>();
	private int mShowCount;
	private View mParent;
	private FrontiaSocialShareContent mContent;
	private FrontiaTheme mTheme;
	private FrontiaSocialShareListener mListener;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setClientId(String mediaType, String clientId) {
		mClientIds.put(mediaType, clientId);
	}

	public String getClientId(String mediaType) {
		return mClientIds.get(mediaType);
	}

	public void setClientName(String mediaType, String clientName) {
		mClientNames.put(mediaType, clientName);
	}

	public String getClientName(String mediaType) {
		return mClientNames.get(mediaType);
	}

	public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
			FrontiaSocialShareListener listener) {
		mShowCount++;
		mParent = parent;
		mContent = content;
		mTheme = theme;
		mListener = listener;
	}

	/**
	 * How many share panels were asked for.
	 */
	public int getShowCount() {
		return mShowCount;
	}

	public View getShownParent() {
		return mParent;
	}

	public FrontiaSocialShareContent getShownContent() {
		return mContent;
	}

	public void panelSucceeded() {
		mListener.onSuccess();
	}

	public void panelFailed(int errCode, String errMsg) {
		mListener.onFailure(errCode, errMsg);
	}

	public void panelCancelled() {
		mListener.onCancel();
	}
}
