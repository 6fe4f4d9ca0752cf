package im.yixin.sdk.api;

/**
 * 易信事件回调接口。
 * 
 */
public interface ApiEventHandler {

	/**
	 * 收到请求数据时的回调。
	 * 
	 * @param req
	 *            请求数据
	 */
	void onReq(BaseRequest req);

	/**
	 * 收到应答数据时的回调。
	 * 
	 * @param resp
	 *            应答数据
	 */
	void onRsp(BaseResponse resp);

}
