/*
 * Exposes social sharing to a script host as a component with string properties and named methods.
 * set and get map six property names onto fields. getView lazily builds one
 * FrontiaComponentRelayout, which reads the key and app ids from this object at that moment. call
 * forwards sharedata and showsocial to that layout, and the layout reports share outcomes back
 * through reportSuccess and reportFailure.
 */
package com.zenvinex.FrontiaComponent;

import android.util.Log;
import android.view.View;

import com.zenvinex.FrontiaComponent.stub.Component;

public class FrontiaComponent extends Component {

	/**
	 * The layout reads these four values only when getView first builds it, so set calls for them
	 * must come before that.
	 */
	private String baiduapikey = "YOUR_BAIDU_API_KEY";
	private String weixinappid = "YOUR_WEIXIN_APP_ID";
	private String qqfriendappid = "YOUR_QQ_APP_ID";
	private String qqfriendappname = "我的应用";
	private String onfailure;
	private String onsuccess;

	private FrontiaComponentRelayout layout = null;

	@Override
	public View getView() {
		if(layout == null) {
			layout = new FrontiaComponentRelayout(helper_getAndroidContext());
			layout.initFrontiaComponentRelayout(this);
		}
		return layout;
	}

	@Override
	public void set(String name, String value) {
		if (name.equals("baiduapikey")) {
			this.baiduapikey = value;
		}
		if (name.equals("weixinappid")) {
			this.weixinappid = value;
		}
		if (name.equals("qqfriendappid")) {
			this.qqfriendappid = value;
		}
		if (name.equals("qqfriendappname")) {
			this.qqfriendappname = value;
		}
		if (name.equals("onfailure")) {
			this.onfailure = value;
		}
		if (name.equals("onsuccess")) {
			this.onsuccess = value;
		}
	}

	@Override
	public String get(String name) {
		if (name.equals("baiduapikey")) {
			return baiduapikey;
		}
		if (name.equals("weixinappid")) {
			return weixinappid;
		}
		if (name.equals("qqfriendappid")) {
			return qqfriendappid;
		}
		if (name.equals("qqfriendappname")) {
			return qqfriendappname;
		}
		if (name.equals("onfailure")) {
			return onfailure;
		}
		if (name.equals("onsuccess")) {
			return onsuccess;
		}
		return "";
	}

	@Override
	public String call(String methodName, String args1,
			String args2, String args3, String args4, String args5, String args6, String args7) {
		// layout exists only after getView has run, so call expects that order; every branch
		// returns null.
		if (methodName.equals("sharedata")) {
			layout.sharedata(args1);
		}
		if (methodName.equals("showsocial")) {
			layout.showsocial(args1);
		}
		return null;
	}

	@Override
	public void release() {
	}

	public void reportSuccess(String result){
		if(onsuccess != null && onsuccess.length() > 0) {
			// For onsuccess "done" and result "share success", this builds "done('share success');
			// " and hands it to the host's script helper.
			String jsScript = String.format("%s('%s'); ", onsuccess, result);
			Log.e("调用方法", jsScript);
			super.helper_callJsScript(jsScript);
		}
	}

	public void reportFailure(String result){
		if(onfailure != null && onfailure.length() > 0) {
			String jsScript = String.format("%s('%s'); ", onfailure, result);
			Log.e("调用方法", jsScript);
			super.helper_callJsScript(jsScript);
		}
	}

}
