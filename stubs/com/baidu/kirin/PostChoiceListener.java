package com.baidu.kirin;

/**
 * Stand-in for the update-check SDK's answer once the user's choice about an update is posted.
 */
public interface PostChoiceListener {
	public void onPostChoice(int choice);
}
