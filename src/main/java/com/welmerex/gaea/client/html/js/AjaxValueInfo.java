/*
 * Passes one direct request between the script object, which fills the request fields, and the
 * connection code, which fills mStatus and mResponseText for the script to read.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a script's direct ajax, download or form submit asks for, and what came back.
 */
public class AjaxValueInfo {
	public HtmlPage mPage;
	public String mUrl;
	public String mMethod = "GET";
	public String mData;
	public HashMap mRequestHeader = new HashMap();
	public boolean isShowProcess;
	public String mDirectSuccessFunction;
	public String mDirectFailFunction;
	public String mDirectDownloadPath = "";
	/**
	 * Holds DirectFormSubmitInfo entries only; getSize casts each one, so nothing else may go in.
	 */
	public ArrayList directSubmitDatas_ = new ArrayList();
	public int mStatus;
	public byte[] mResponseText;

	/**
	 * The bytes of the files to submit.
	 */
	public int getSize() {
		int size = 0;
		for (int i = 0; i < directSubmitDatas_.size(); i++) {
			DirectFormSubmitInfo info = (DirectFormSubmitInfo) directSubmitDatas_.get(i);
			if (info.type_ == 1) {
				// Text fields add nothing, and a missing file counts as 0 because File.length
				// reports 0 for it.
				size += new File(info.value_).length();
			}
		}
		return size;
	}
}
