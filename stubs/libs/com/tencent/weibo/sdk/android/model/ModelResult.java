// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android, no longer served by
// any package registry): the result of an API call, read from the server's JSON answer
// {"ret":0,"errcode":0,"msg":"ok"} (ret 0 = success, ret 3 = authorisation failed or expired).
package com.tencent.weibo.sdk.android.model;

import org.json.JSONObject;

public class ModelResult {
	private boolean success;
	private boolean expires;
	private String errorMessage;

	public ModelResult(boolean success, boolean expires, String errorMessage) {
		this.success = success;
		this.expires = expires;
		this.errorMessage = errorMessage;
	}

	public static ModelResult fromJson(String text) {
		try {
			JSONObject json = new JSONObject(text);
			int ret = json.optInt("ret", -1);
			return new ModelResult(ret == 0, ret == 3, json.optString("msg"));
		} catch (Exception e) {
			return new ModelResult(false, false, "网络错误");
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return errorMessage;
	}
}
