package org.mozilla.javascript;

/**
 * PLACEHOLDER for the native engine binding, only so the client compiles before the JS bridge is
 * joined: the bridge's stand-in (over nashorn) replaces this file. Every call fails.
 */
public class SpiderMonkey {
	public static SpiderMonkey gInstance = new SpiderMonkey();

	private static UnsupportedOperationException none() {
		return new UnsupportedOperationException("no script engine");
	}

	public int newJScript() { throw none(); }
	public void destroyJScript(int handle) { throw none(); }
	public void destroyInstance() { throw none(); }
	public String parseScript(int handle, String script, String sourceName, int lineno) { throw none(); }
	public String callFunction(int handle, String f) { throw none(); }
	public int callFunction2(int handle, String f, String[] args) { throw none(); }
	public int callJSFunction(int handle, int functionId) { throw none(); }
	public int callJSFunction2(int handle, int functionId, String[] args) { throw none(); }
	public int jsNewObject(int handle, String className, String[] propNames, String[] methodNames, String[] staticMethodNames, int classId) { throw none(); }
	public int jsNewArray(int handle, String[] items) { throw none(); }
	public int jsNewJson(int handle, String json) { throw none(); }
	public void jsInitClass(int handle, String className, String[] propNames, String[] methodNames, String[] staticMethodNames, int classId) { throw none(); }
	public String jsonToString(int handle, int objectHandle) { throw none(); }
	public String jsobjtoString(int handle, int objectHandle) { throw none(); }
	public String[] jsArrayToArray(int handle, int objectHandle) { throw none(); }
	public String[] jsArrayToStringArray(int arrayHandle, int size) { throw none(); }
}
