package com.zenvinex.FrontiaComponent.stub;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host program's component base class. The host hands the component its Android
 * context, runs the scripts the component sends to the page (recorded here in order) and resolves
 * page paths to files.
 */
public abstract class Component {

	private Context mContext;
	private List<String> mScripts = new ArrayList<String>();

	/**
	 * The host's part: the context the component and the host's ResManager work in.
	 */
	public void setAndroidContext(Context context) {
		mContext = context;
		ResManager.getInstance().setContext(context);
	}

	public Context helper_getAndroidContext() {
		return mContext;
	}

	public void helper_callJsScript(String script) {
		mScripts.add(script);
	}

	/**
	 * The scripts the component asked the host to run, oldest first.
	 */
	public List<String> getCalledScripts() {
		return mScripts;
	}

	/**
	 * An absolute path is kept; a page path is taken under the context's files folder.
	 */
	public String helper_getAbsolutePath(String path) {
		if (new File(path).isAbsolute()) {
			return path;
		}
		return new File(mContext.getFilesDir(), path).getAbsolutePath();
	}

	public abstract View getView();

	public abstract void set(String name, String value);

	public abstract String get(String name);

	public abstract String call(String methodName, String args1, String args2, String args3,
			String args4, String args5, String args6, String args7);

	public abstract void release();
}
