/*
 * Holds a share message with a title, description, thumbnail bytes and a web page url. verifyData
 * checks the message before sending, and MessageBundle converts it to and from a Bundle.
 */
package im.yixin.sdk.api;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 易信消息：标题、描述、缩略图和消息主体（网页链接）。
 */
public class YXMessage {

	/** 缩略图最大字节数 */
	private static final int THUMB_LIMIT = 64 * 1024;

	public String title;
	public String description;
	public byte[] thumbData;
	public MessageData messageData;

	public YXMessage() {
	}

	public YXMessage(MessageData messageData) {
		this.messageData = messageData;
	}

	/**
	 * 检查消息是否可以发送，错误信息追记到result中
	 */
	public boolean verifyData(ApiResult result) {
		// A message needs message data with a non-empty url. The first check that fails adds its
		// text to result and returns false.
		if (messageData == null || TextUtils.isEmpty(messageData.webPageUrl)) {
			result.appendErrorInfo("messageData is empty");
			return false;
		}
		// The limit is 64 * 1024 = 65536 bytes, so a 70000-byte thumbnail fails; a null thumbnail
		// passes.
		if (thumbData != null && thumbData.length > THUMB_LIMIT) {
			result.appendErrorInfo("thumbData is too large");
			return false;
		}
		return true;
	}

	/**
	 * 消息主体：网页链接
	 */
	public static class MessageData {
		public String webPageUrl;

		public MessageData(String webPageUrl) {
			this.webPageUrl = webPageUrl;
		}
	}

	/**
	 * 消息与协议数据包之间的转换
	 */
	public static class MessageBundle {

		public static Bundle toBundle(YXMessage message) {
			Bundle bundle = new Bundle();
			// A null message gives an empty Bundle.
			if (message == null) {
				return bundle;
			}
			bundle.putString("_yxmessage_title", message.title);
			bundle.putString("_yxmessage_description", message.description);
			bundle.putByteArray("_yxmessage_thumbdata", message.thumbData);
			if (message.messageData != null) {
				bundle.putString("_yxmessage_webpageurl", message.messageData.webPageUrl);
			}
			return bundle;
		}

		public static YXMessage fromBundle(Bundle bundle) {
			YXMessage message = new YXMessage();
			message.title = bundle.getString("_yxmessage_title");
			message.description = bundle.getString("_yxmessage_description");
			message.thumbData = bundle.getByteArray("_yxmessage_thumbdata");
			String url = bundle.getString("_yxmessage_webpageurl");
			// Message data is rebuilt only when a url was stored, so a MessageData with a null url
			// comes back as a null messageData.
			if (url != null) {
				message.messageData = new MessageData(url);
			}
			return message;
		}
	}
}
