/*
 * Static wrappers that send GET and POST requests through one shared AsyncHttpClient, so every
 * caller uses the same timeout and cookie store. Each method passes its arguments straight to the
 * client, and results arrive asynchronously in the given response handler. The base URL and cookie
 * store are kept in static fields, so they are visible to all callers.
 */
package app.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

public class AsyncHttpHelper {

	/**
	 * Shared by every method here, so a change of timeout or cookie store affects all later
	 * requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static PersistentCookieStore cookieStore;
	private static String baseUrl;

	static {
		// AsyncHttpClient takes milliseconds, so the default is ten seconds.
		client.setTimeout(10000);
	}

	public static void getWithParams(Context context,String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.get(context, url, params, responseHandler);
	}
	public static void getWithContext(Context ctx, String url, ResponseHandlerInterface responseHandler){
		client.get(ctx, url,  responseHandler);
	}

	public static void getWithHeaders(Context ctx, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler){
		client.get(ctx, url,headers,params, responseHandler);
	}

	
	public static void getUrlWithParams(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void getUrl(String url, ResponseHandlerInterface responseHandler) {
		client.get(url, responseHandler);
	}
	public static AsyncHttpClient getClient() {
		return client;
	}

	public static PersistentCookieStore getCookieStore() {
		return cookieStore;
	}
	public static String getBaseUrl() {
		return baseUrl;
	}
	public static void postUrl(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(url,params, responseHandler);
	}


	/**
	 * The store is both kept here for getCookieStore and handed to the client, so later requests
	 * send and save cookies through it.
	 */
	public static void setCookieStore(PersistentCookieStore cookieStore) {
		AsyncHttpHelper.cookieStore = cookieStore;
		client.setCookieStore(AsyncHttpHelper.cookieStore);
	}
	public static void setBaseUrl(String baseUrl) {
		AsyncHttpHelper.baseUrl = baseUrl;
	}
	/**
	 * Takes seconds and converts them to milliseconds for the client, so 15 becomes 15000.
	 */
	public static void setTimeout(int timeOutSecond){
		client.setTimeout(timeOutSecond*1000);
	}
}
