package com.welmerex.gaea.client.core.event;

/**
 * A queued task request carrying its JSON in jsonCache.
 */
public class TaskRequest extends BaseRequest {
}
