package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LooperThread extends Thread {
	
	private Handler handler;
	private volatile boolean ready;
	
	public LooperThread(DirectConnectManager owner) {
		this.owner = owner;
	}
	final DirectConnectManager owner;
	
	/**
	 * Queues the message, waiting for the loop to start if it has not yet. Messages posted after
	 * the loop has ended are dropped.
	 */
	public void postMessage(Message message) {
		synchronized (this) {
			while (!ready && isAlive()) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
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
