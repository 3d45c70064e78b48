/*
 * Keeps each scheduled action in a shared pending list and posts it to AppUtils.handler with its
 * delay. A kill for a window removes that window's entries from both the handler and the list. An
 * entry must still be in the list when it fires in order to run, so an action whose window was
 * killed never runs. All list access is synchronized on the single instance.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.event.KillEvent;
import com.welmerex.gaea.client.util.AppUtils;

import java.util.ArrayList;

/**
 * Runs the pages' timed actions on the main thread and stops them when told to.
 */
public class ActionManager {
	private static ActionManager instance;
	/** Pending actions; an entry leaves the list when it runs or is killed. */
	private ArrayList pending = new ArrayList();

	public static synchronized ActionManager getInstance() {
		if (instance == null)
			instance = new ActionManager();
		return instance;
	}

	/**
	 * Runs the action after delay milliseconds unless the window's actions are killed first.
	 */
	public synchronized void schedule(int windowId, Runnable action, long delay) {
		TimedAction timed = new TimedAction(windowId, action);
		pending.add(timed);
		AppUtils.handler.postDelayed(timed, delay);
	}

	/**
	 * Drops every pending action of the event's window.
	 */
	public synchronized void handleKill(KillEvent event) {
		// Walks from the end so that removing index i does not shift the entries not yet visited.
		for (int i = pending.size() - 1; i >= 0; i--) {
			TimedAction timed = (TimedAction) pending.get(i);
			if (timed.windowId == event.windowId) {
				AppUtils.handler.removeCallbacks(timed);
				pending.remove(i);
			}
		}
	}

	private synchronized boolean take(TimedAction timed) {
		return pending.remove(timed);
	}

	private class TimedAction implements Runnable {
		final int windowId;
		final Runnable action;

		TimedAction(int windowId, Runnable action) {
			this.windowId = windowId;
			this.action = action;
		}

		public void run() {
			// take is false once handleKill has dropped this entry; the action itself runs after
			// the manager's lock is released.
			if (take(this))
				action.run();
		}
	}
}
