/*
 * Script function held by native handle; calls go through its context's callJSFunction.
 */
package org.mozilla.javascript;

public class Function extends Scriptable{
	
	public Function() {
		}
	
	public Object call(){
		return jsContext.callJSFunction(this.jsObjectHandle);
	}

	public Object call(Object[] param){
		return jsContext.callJSFunction(this.jsObjectHandle, param);
	}
}
