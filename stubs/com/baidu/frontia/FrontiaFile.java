package com.baidu.frontia;

import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's file: a local (native) path, the remote path it is stored under,
 * an optional access list, and what a listing reports about the stored copy.
 */
public class FrontiaFile {
	private String mNativePath;
	private String mRemotePath;
	private FrontiaACL mACL;
	private boolean mIsDir;
	private String mMD5;
	private long mModifyTime;
	private long mSize;

	public String getNativePath() {
		return mNativePath;
	}

	public void setNativePath(String path) {
		mNativePath = path;
	}

	public String getRemotePath() {
		return mRemotePath;
	}

	public void setRemotePath(String path) {
		mRemotePath = path;
	}

	public FrontiaACL getACL() {
		return mACL;
	}

	public void setACL(FrontiaACL acl) {
		mACL = acl;
	}

	public void setACLsByJSON(JSONObject json) {
		mACL = json != null ? new FrontiaACL(json) : null;
	}

	public boolean isDir() {
		return mIsDir;
	}

	public void setIsDir(boolean isDir) {
		mIsDir = isDir;
	}

	public String getMD5() {
		return mMD5;
	}

	public void setMD5(String md5) {
		mMD5 = md5;
	}

	public long getModifyTime() {
		return mModifyTime;
	}

	public void setModifyTime(long time) {
		mModifyTime = time;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}
}
