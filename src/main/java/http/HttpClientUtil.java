/*
 * Sends one URL-encoded form POST with a fresh Apache HttpClient for each call and returns the
 * body only for status 200.
 */
package http;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * 表单 POST 请求
 */
public class HttpClientUtil {

	/**
	 * 以 UTF-8 表单提交，返回 200 时的内容，否则返回 null
	 */
	public static String doPost(String url, List<NameValuePair> params) {
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connect timeout is 15000 ms and socket read timeout is 20000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient(httpParams);
			try {
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} finally {
				// Shutting down the connection manager in finally frees this call's connections
				// whether the call returns the body, gets a non-200 status, or throws.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
