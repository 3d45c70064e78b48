/*
 * Scriptable that also holds the window value Context copies onto exposed objects.
 */
package org.mozilla.javascript;

import com.welmerex.gaea.client.html.js.JSWindowValue;

public class ScriptableObject extends Scriptable
{
	public JSWindowValue glob_;
}
