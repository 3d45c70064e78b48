/*
 * Lets a test register a Function and later read calls, which holds one argument array per
 * invocation in order. Each call returns null.
 */
package com.welmerex.gaea.client;

import org.mozilla.javascript.Function;

import java.util.ArrayList;

/**
 * A script function that keeps the arguments of each call.
 */
public class RecordingFunction extends Function {
	public final ArrayList<Object[]> calls = new ArrayList<Object[]>();

	@Override
	public Object call(Object[] param) {
		calls.add(param);
		return null;
	}
}
