/*
 * Singleton connector of kind 3, created lazily by getInstance. Its constructor creates the
 * inherited request list and starts a ConnectThread worker when either is missing.
 */
package com.welmerex.gaea.client.core.conn;

import java.util.ArrayList;

public class PendingConnector extends ConnectManager {

	private static PendingConnector instance = null;
	private static boolean initialized = false;
		
	public PendingConnector() {
		super(3);
		
		//create list
		if(requestList==null) {
			requestList = new ArrayList<>();
		}
		
		if(worker==null) {
			worker = new ConnectThread(this);
			worker.start();
		}
		
	}

	public static PendingConnector getInstance() {
		if(instance == null) {
			instance = new PendingConnector();
		}
		
		return instance;
	}

	/**
	 * Reports how many entries are in the inherited request list.
	 */
	public int getQueueSize() {
		return requestList.size();
	}
	
	public Object[] items = {};
}
