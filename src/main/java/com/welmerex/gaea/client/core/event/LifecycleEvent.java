/*
 * Only onCreate is defined, so screens can be told only of creation.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A stage of the host activity's life, told to the screens.
 */
public enum LifecycleEvent {
	onCreate
}
