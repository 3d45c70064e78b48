package org.mozilla.javascript;

import java.lang.reflect.Method;

/**
 * PLACEHOLDER so the client compiles before the JS bridge is joined: the bridge's ClassManager
 * replaces this file. It imports no class.
 */
public class ClassManager {
	public static ClassManager gInstance = new ClassManager();

	public ClassInfo importClass(Class cls, String className) {
		return null;
	}

	public ClassInfo getClassInfoByClass(Class cls) {
		return null;
	}

	public ClassInfo getClassById(int id) {
		return null;
	}

	public static class ClassInfo {
		public String className;
		public String[] propNames;
		public String[] methodNames;
		public String[] staticMethodNames;
		public int classId;
		public Method[] functionMethods;
		public Method[] getMethods;
		public Method[] setMethods;

		public Object newInstance(Object[] args) {
			return null;
		}

		public Method getMethodInfo(int id) {
			return null;
		}
	}
}
