/*
 * Runnable that relayouts a view unless it is destroyed, then invalidates it while layoutDone is
 * false.
 */
package com.welmerex.gaea.client.html.view;

final class LayoutTask implements Runnable {
	final ElementView view;

	LayoutTask(ElementView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (!view.isDestroyed()) {
			view.relayout();
		}
		if (!view.layoutDone) {
			view.invalidate();
		}
	}
}
