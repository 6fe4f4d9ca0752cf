// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android, no longer served by
// any package registry): the callback that receives an API call's result.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
