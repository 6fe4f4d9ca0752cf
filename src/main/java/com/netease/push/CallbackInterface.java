/*
 * Callback hooks with empty defaults: the token is ignored and notification handling returns null.
 */
package com.netease.push;

public class CallbackInterface {
	public void onGetToken(String content) {

	}

	public NotifyHandlerStruct onReceiveNotifyMessage(String title, String mess) {
		return null;
	}
}
