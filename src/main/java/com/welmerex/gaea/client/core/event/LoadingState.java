/*
 * ShowViewRunnable sets RevcData just before sending a direct download's request.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Loading states of the page web view.
 */
public enum LoadingState {
	RevcData
}
