package com.baidu.frontia.api;

/**
 * Stand-in for the cloud SDK's sign-in class: only the media it names.
 */
public class FrontiaAuthorization {

	public enum MediaType {
		WEIXIN, QQWEIBO, KAIXIN, QZONE, SINAWEIBO, BATCHSHARE, QQFRIEND
	}
}
