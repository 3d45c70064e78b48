/*
 * Singleton connector of kind 2, created lazily by getInstance. Its constructor fills in the
 * inherited request list and worker thread when they are still missing.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.BaseRequest;

import java.util.ArrayList;

public class ListConnector extends ConnectManager {
	private static ListConnector instance;
	
	public ListConnector() {		
		super(2);
		
		// The list and the ConnectThread are only created when the inherited fields are still
		// null, so fields that are already set are kept.
		if(requestList==null) {
			requestList = new ArrayList<>();
		}
		
		if(worker==null) {
			worker = new ConnectThread(this);
			worker.start();
		}
		
	}

	public static ListConnector getInstance() {
		if(instance == null) instance = new ListConnector();
		
		return instance;
	}

	
	public int dispatch(String appId, String pageUrl) {
			
		return 0;
	}
	

	@Override
	public boolean addPostRequest(BaseRequest request) {
		// Returns true whatever the base class reports for the queued request.
		super.addPostRequest(request);	
		
		return true;
	}


	public int getQueueSize() {
		return requestList.size();
	}
}
