package com.baidu.frontia.module.personalstorage;

/**
 * Stand-in for the cloud SDK's personal-disk action arguments: one source and target path pair
 * of a batch move or copy.
 */
public class FrontiaPCSActionInfo {
	public static class PCSFileFromToInfo {
		public String from;
		public String to;
	}
}
