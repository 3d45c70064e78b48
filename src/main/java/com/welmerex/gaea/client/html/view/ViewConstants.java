/*
 * Holds integer codes for left (1) and right (2) alignment in non-final static fields.
 */
package com.welmerex.gaea.client.html.view;

public class ViewConstants {
	public static int ALIGN_LEFT = 1;
	public static int ALIGN_RIGHT = 2;
}
