package com.netease.pushclient;

/**
 * Stands in for the push SDK's subscription listener: called with the result of a subscribe.
 */
public interface OnSubscriberListener {
	void SubscriberDone(int code, String errMsg, String body);
}
