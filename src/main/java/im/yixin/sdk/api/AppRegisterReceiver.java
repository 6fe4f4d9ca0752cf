/*
 * Subclasses supply the app id. Each received broadcast creates a new API object with that id and
 * registers the app, without reading the intent.
 */
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 易信启动后发出注册广播时，把本应用注册到易信。
 */
public abstract class AppRegisterReceiver extends BroadcastReceiver {

	/**
	 * 子类提供易信的appId
	 */
	protected abstract String getAppId();

	@Override
	public void onReceive(Context context, Intent intent) {
		YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
	}
}
