package com.welmerex.gaea.client.common.store;

/**
 * Owner of a record store (a page or module that keeps records). A null owner means the client's
 * own store.
 */
public interface StoreOwner {
}
