/*
 * Network helpers: connection-type checks through ConnectivityManager, picking a file name from a
 * URL, a blocking GET using Apache HttpClient, and asynchronous GET and POST calls using
 * AsyncHttpClient. httpGet creates a client for each call and shuts it down in finally. The
 * asynchronous methods also create a new AsyncHttpClient for each request, with a fixed timeout,
 * and deliver results to the handler passed in. None of the methods keep state between calls.
 */
package ne.sc.scadj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * 判断字符串有效
	 * 
	 * @param str
	 *            String
	 * @return boolean
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && !str.equals("");
	}

	/**
	 * 返回网络的连接状态
	 * 
	 * @param context
	 *            上下文
	 * @return 网络类型,
     * 0: 非wifi网络, 1: wifi, 2: 无网络
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is checked, so a connected but inactive Wi-Fi network still
		// counts as 0 or 2.
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else {
				return 0;
			}
		}
		return 2;
	}

	/**
	 * 通过URL获取文件名
	 * 
	 * @param url
	 *            String
	 * @return String
	 */
	public static String getFileNameFromUrl(String url) {
		String fileNamex;
		int pos = url.lastIndexOf('?');
		// The name is the text between the last '/' and the last '?'. For a URL ending in
		// /dir/file.apk?v=2 that gives "file.apk". A '?' at index 0 or 1 is ignored.
		if (pos > 1) {
			fileNamex = url.substring(url.lastIndexOf('/') + 1, pos);
		} else {
			fileNamex = url.substring(url.lastIndexOf('/') + 1);
		}
		// 如果处理后文件名为空，则用随机UUID作为文件名
		if (fileNamex == null || "".equals(fileNamex.trim())) {
			fileNamex = "" + UUID.randomUUID();
		}
		return fileNamex;
	}

    public static String httpGet(String urlString) {
        String data = null;
        HttpClient httpClient = null;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // 设置 连接超时时间
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            // 设置 读数据超时时间
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            // 是否 自动重定位
            HttpClientParams.setRedirecting(httpParameters, true);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(httpGet);
            // A status other than 200 leaves data null, and so does any exception.
            if (response.getStatusLine().getStatusCode() == 200) {
                data = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager frees the connections of this one-time
                // client, whether or not the request succeeded.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return data;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int n = 0; n < info.length; n++) {
                    // Counts a network as up if any network is connected or still connecting, not
                    // only the active one.
                    if (info[n].getState() == NetworkInfo.State.CONNECTED || info[n].getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void asyncGet(String url, ResponseHandlerInterface handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Uses an 11-second timeout and a new client for each call; the handler receives the
        // response.
        client.setTimeout(11*1000);
        client.get(url, handler);
    }

    public static void asyncPost(String url, RequestParams params, ResponseHandlerInterface handler) {
        // The arguments are the library's fix-no-response flag, set to false, and the standard
        // HTTP and HTTPS ports 80 and 443. The timeout is 10 seconds.
        AsyncHttpClient mHttpClient = new AsyncHttpClient(false, 80, 443);
        mHttpClient.setTimeout(10*1000);
        mHttpClient.post(url, params, handler);
    }
}
