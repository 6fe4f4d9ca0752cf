package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

/**
 * 易信提供的对外接口。
 * 
 */
public interface YixinApi {
	/**
	 * 检查易信是否已经安装在设备上。
	 * 
	 * @return 已安装返回true，否则返回false。
	 */
	boolean isYXAppInstalled();

	boolean isYXAppSupported();

	void unregisterApp();

	/**
	 * 解析由易信发来的数据，并交给回调处理。
	 * 
	 * @return 成功返回true，失败返回false。
	 */
	boolean handleIntent(Intent intent, ApiEventHandler handler);

	/**
	 * 执行发送到易信的请求。
	 * 
	 * @param req
	 *            请求内容。
	 * @return 成功返回true，失败返回false。
	 */
	boolean sendReq(BaseRequest req);

	Context getContext();

	String getAppId();

	/**
	 * 注册app到易信api中。
	 */
	boolean registerApp();
}
