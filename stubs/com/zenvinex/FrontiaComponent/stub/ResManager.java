package com.zenvinex.FrontiaComponent.stub;

import android.content.Context;

/**
 * Stand-in for the host program's resource manager: resolves names such as "R.layout.frontia_main"
 * through Resources.getIdentifier in the context the host works in (handed over with
 * Component.setAndroidContext).
 */
public class ResManager {

	private static ResManager sInstance;

	private Context mContext;

	public static synchronized ResManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResManager();
		}
		return sInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * "R.type.name" to its resource id; 0 when there is no such resource.
	 */
	public int getResourcesIdentifier(String name) {
		String[] parts = name.split("\\.");
		return mContext.getResources().getIdentifier(parts[2], parts[1], mContext.getPackageName());
	}
}
