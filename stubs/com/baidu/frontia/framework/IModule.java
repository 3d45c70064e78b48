package com.baidu.frontia.framework;

/**
 * Stand-in for the cloud SDK's module interface: a service module that is started with the
 * app's key.
 */
public interface IModule {
	public void init(String appKey);
}
