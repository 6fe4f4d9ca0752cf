/*
 * Each call returns a new YixinApiImpl for the given context and app id.
 */
package im.yixin.sdk.api;

import android.content.Context;

/**
 * 易信API的创建工厂
 */
public class YXAPIFactory {

	public static YixinApi createYXAPI(Context context, String appId) {
		return new YixinApiImpl(context, appId);
	}
}
