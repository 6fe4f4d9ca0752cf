/*
 * Defines the request and response for sharing a message. SendMessageReq carries a YXMessage and a
 * scene, either SCENE_SESSION (0) or SCENE_TIMELINE (1). It writes both into a Bundle after the
 * base transaction and command type, and its Bundle constructor reads them back under the same
 * keys. SendMessageResp adds no fields beyond BaseResponse. Both report command type 1.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

/**
 * 与易信共享消息相关的功能类定义。
 * <ul>
 * <li>{@link im.yixin.sdk.api.ShareMessages.SendMessageReq}</li>
 * <li>{@link im.yixin.sdk.api.ShareMessages.SendMessageResp}</li>
 * </ul>
 * 
 */
public final class ShareMessages {

	/**
	 * 消息分享的请求数据结构。
	 */
	public static class SendMessageReq extends BaseRequest {

		/** 易信消息 */
		public YXMessage message;

		/** 易信消息场景-发送到朋友 */
        public static final int SCENE_SESSION = 0;
        /** 易信消息场景-发送到朋友圈 */
        public static final int SCENE_TIMELINE = 1;
        /** 消息发送场景 */
        public int scene;

		/**
		 * 构造一个SendMessageReq
		 */
		public SendMessageReq() {
		}

		/**
		 * 基于收到的数据包构造
		 * 
		 * @param bundle
		 *            收到的数据包
		 */
		public SendMessageReq(Bundle bundle) {
			this.fromBundle(bundle);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			// The message is rebuilt from keys in this same flat bundle, not from a nested one.
			this.message = YXMessage.MessageBundle.fromBundle(bundle);
			// Bundle.getInt returns 0 for an absent key, so a missing scene reads as
			// SCENE_SESSION.
			this.scene = bundle.getInt("_yxapi_sendmessagetoyx_req_scene");
		}

		@Override
		public int getCommandType() {
			return 1;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			// putAll merges the message's keys into the bundle that already holds the command type
			// and transaction, so they must not share key names.
			bundle.putAll(YXMessage.MessageBundle.toBundle(message));
			bundle.putInt("_yxapi_sendmessagetoyx_req_scene", scene);
		}

		@Override
		public final boolean verify(ApiResult result) {
			// A null message fails before verifyData runs. Otherwise the message's own check
			// decides, and it receives result.
			return null != message && message.verifyData(result);
		}
	}

	/**
	 * 消息分享的应答数据结构。
	 */
	public static class SendMessageResp extends BaseResponse {

		/**
		 * 构造一个SendMessageResp
		 */
		public SendMessageResp() {
		}

		/**
		 * 基于收到的数据包构造
		 * 
		 * @param bundle
		 *            收到的数据包
		 */
		public SendMessageResp(Bundle bundle) {
			this.fromBundle(bundle);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
		}

		@Override
		public int getCommandType() {
			return 1;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
		}

		@Override
		public final boolean isValid() {
			// Every share response counts as valid, whatever its contents.
			return true;
		}

	}

}
