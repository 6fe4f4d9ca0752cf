/*
 * Connects the app to the Yixin client through Intents. Register and unregister commands go out as
 * a broadcast limited to the client's package and an SDK permission, while sendReq starts the
 * client's entry activity with the request's Bundle. handleIntent turns Intents coming back into
 * request or response objects for an ApiEventHandler. Each outgoing call first checks that the
 * client is installed and returns false if it is not.
 */
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.yixin.constants.YixinSdkConstants;

/**
 * 易信API的实现：与易信客户端之间用Intent通信。
 */
class YixinApiImpl implements YixinApi {

	private Context context;
	private String appId;

	YixinApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean isYXAppInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, so the catch
			// below is the normal not-installed path.
			return context.getPackageManager().getPackageInfo(YixinSdkConstants.PACKAGE_NAME, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean isYXAppSupported() {
		return isYXAppInstalled();
	}

	@Override
	public boolean registerApp() {
		return sendToYixin("registerapp");
	}

	@Override
	public void unregisterApp() {
		sendToYixin("unregisterapp");
	}

	/**
	 * 注册或注销：向易信广播 yixin://命令?appid=
	 */
	private boolean sendToYixin(String command) {
		if (!isYXAppInstalled()) {
			return false;
		}
		Intent intent = new Intent(YixinSdkConstants.ACTION_MESSAGE);
		intent.setPackage(YixinSdkConstants.PACKAGE_NAME);
		intent.putExtra(YixinSdkConstants.EXTRA_APP_PACKAGE, context.getPackageName());
		intent.putExtra(YixinSdkConstants.EXTRA_SDK_VERSION, YixinSdkConstants.SDK_VERSION_CODE);
		// The content is SCHEME_PREFIX, then the command, then the app id as a query; for
		// registerapp with appId abc it ends in registerapp?appid=abc.
		intent.putExtra(YixinSdkConstants.EXTRA_CONTENT, YixinSdkConstants.SCHEME_PREFIX + command + "?appid=" + appId);
		// Only receivers that hold PERMISSION_SDK_MESSAGE get the broadcast, and true means only
		// that it was sent.
		context.sendBroadcast(intent, YixinSdkConstants.PERMISSION_SDK_MESSAGE);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, ApiEventHandler handler) {
		Bundle bundle = intent == null ? null : intent.getExtras();
		// 只处理分享消息（命令类型1）
		if (bundle == null || handler == null || bundle.getInt(YixinSdkConstants.EXTRA_COMMAND_TYPE) != 1) {
			return false;
		}
		// A bundle that carries an error code becomes a response; any other share-type bundle
		// becomes a request.
		if (bundle.containsKey(YixinSdkConstants.EXTRA_BASERESP_ERRCODE)) {
			handler.onRsp(new ShareMessages.SendMessageResp(bundle));
		} else {
			handler.onReq(new ShareMessages.SendMessageReq(bundle));
		}
		return true;
	}

	@Override
	public boolean sendReq(BaseRequest req) {
		ApiResult result = new ApiResult(req, req.getClass());
		// A request that fails verify, or a missing client, returns false before any Intent is
		// built.
		if (!req.verify(result) || !isYXAppInstalled()) {
			return false;
		}
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		Intent intent = new Intent();
		intent.setClassName(YixinSdkConstants.PACKAGE_NAME, YixinSdkConstants.ENTRY_ACTIVITY);
		intent.putExtras(bundle);
		intent.putExtra(YixinSdkConstants.EXTRA_APP_PACKAGE, context.getPackageName());
		intent.putExtra(YixinSdkConstants.EXTRA_SDK_VERSION, YixinSdkConstants.SDK_VERSION_CODE);
		intent.putExtra(YixinSdkConstants.EXTRA_OPEN_ID, appId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getAppId() {
		return appId;
	}
}
