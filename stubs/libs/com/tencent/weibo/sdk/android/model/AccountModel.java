// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android, no longer served by
// any package registry): the authorised account, holding its OAuth access token.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
