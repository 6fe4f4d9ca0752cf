/*
 * Sends an HTTP GET with a new DefaultHttpClient and returns the body with its lines joined
 * without separators, so "a\nb" comes back as "ab". Failures are printed and yield the text read
 * so far, or "".
 */
package teltetix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpLibs {
	public String get(String url) {
		String re = "";
		// 定义变量
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = "";
			// 取结果存放到re
			while ((line = reader.readLine()) != null) {
				re = re + line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down here ends the client on every path, including
			// after an exception.
			httpclient.getConnectionManager().shutdown();
		}
		return re;// 把get结果返回出来
	}
}
