package com.baidu.mobstat;

/**
 * Stand-in for the statistics SDK's send strategies: when recorded logs would be sent.
 */
public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
