/*
 * Sends an HTTP GET to a URL and returns the response body as one string, with the line breaks
 * removed because lines are joined directly. Any exception is printed, and the text read so far,
 * or "", is returned.
 */
package teltetix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CopyOfhttplibs {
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
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, releasing the client's connections after each
			// call.
			httpclient.getConnectionManager().shutdown();
		}
		return re;// 把get结果返回出来
	}
}
