/*
 * Shared settings of the push client: the preference file name, the token service suffix, the
 * service name taken from NotificationService, and the reconnect broadcast action.
 */
package com.netease.push;

/**
 * 推送客户端的公共常量
 * 
 */
public class Constants {
	/**
	 * 用户配置的文件名，由ServiceManager.setPreferenceName设置
	 */
	public static String SHARED_PREFERENCE_NAME = "NtPush";

	/**
	 * token服务名，不同的服务各自保存token
	 */
	public static String TOKEN_SERVICE = "";

	/**
	 * 推送服务的名字
	 */
	public static String SERVICE_NAME = NotificationService.SERVICE_NAME;

	/**
	 * 断线后请求重连的广播
	 */
	public static final String RECONNECT_ACTION = "com.netease.push.RECONNECT";

	/**
	 * token在配置文件中的键名
	 * 
	 * @return String
	 */
	public static String NEW_TOKEN() {
		// Built on each call, so the key follows the current TOKEN_SERVICE.
		return "NEW_TOKEN" + TOKEN_SERVICE;
	}
}
