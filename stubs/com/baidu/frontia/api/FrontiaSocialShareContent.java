/*
 * Plain holder of the title, text, link URL and image to share.
 */
package com.baidu.frontia.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the cloud SDK's share content: holds what is to be shared.
 */
public class FrontiaSocialShareContent {

	private String mTitle;
	private String mContent;
	private String mLinkUrl;
	private Bitmap mImageData;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public void setImageData(Bitmap imageData) {
		mImageData = imageData;
	}

	public Bitmap getImageData() {
		return mImageData;
	}
}
