package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LooperThread extends Thread {
	
	private Handler handler;
	private boolean ready;
	
	public LooperThread(ConnectManager2 owner) {
		this.owner = owner;
	}
	final ConnectManager2 owner;
	
	/**
	 * Messages posted before the handler is ready, or after the loop has ended, are dropped
	 * without notice.
	 */
	public void postMessage(Message message) {
		if(ready&&handler!=null ) handler.sendMessage(message);
	}

  

  public void run() {
	  try{
		 Looper.prepare();
              
		   
		 handler = new MessageHandler(this);
		        
		 // begin ready
		 ready = true;
		            
		 Looper.loop();
		            
		   // end ready
		 ready = false;
		 }
		 catch (Throwable e)
		 {
		        e.printStackTrace();
		 }
    
    }
}
