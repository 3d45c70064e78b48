/*
 * Keeps one HTTP body until it is fetched; it starts out null.
 */
package com.welmerex.gaea.client.common.entity;

import org.apache.http.HttpEntity;

/**
 * Holds the body built for a queued request.
 */
public class EntityHolder {
	private HttpEntity entity;

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public HttpEntity getEntity() {
		return entity;
	}
}
