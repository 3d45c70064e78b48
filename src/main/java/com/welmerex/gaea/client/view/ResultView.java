/*
 * Callback that receives a background job's success or failure.
 */
package com.welmerex.gaea.client.view;

/**
 * Shows the outcome of a background job, on the main thread.
 */
public interface ResultView {
	void showResult(boolean success);
}
