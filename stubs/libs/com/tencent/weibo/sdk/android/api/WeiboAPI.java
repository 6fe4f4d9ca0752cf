// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android, no longer served by
// any package registry): posts a status (t/add) with the account's token on a worker thread and
// hands the parsed ModelResult to the callback on the main thread. Its address goes through
// ApiUrls.server like the app's own.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WeiboAPI {
	public static final String ADD_URL = app.common.ApiUrls.server("https://open.t.qq.com/api/t/add");
	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, final String content, final String format, final double longitude,
			final double latitude, final int syncflag, final int compatibleflag, final HttpCallback callback,
			Class<?> targetClass, int resultType) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final ModelResult result = post("access_token=" + encode(account.getAccessToken()) + "&format=" + encode(format)
						+ "&content=" + encode(content) + "&longitude=" + longitude + "&latitude=" + latitude
						+ "&syncflag=" + syncflag + "&compatibleflag=" + compatibleflag);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) callback.onResult(result);
					}
				});
			}
		}.start();
	}

	private static ModelResult post(String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ADD_URL).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			return ModelResult.fromJson(body.toString("UTF-8"));
		} catch (Exception e) {
			return new ModelResult(false, false, "网络错误");
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
