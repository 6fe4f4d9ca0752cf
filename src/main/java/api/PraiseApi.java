/*
 * Sends one blocking GET to the app server's praise endpoint, with the id as a query parameter.
 */
package api;

import app.common.ApiUrls;

import ne.sc.scadj.util.NetworkUtils;

/**
 * 战术点赞
 */
public class PraiseApi {

	/**
	 * 阻塞请求，返回服务器内容（成功时含 "ok"），失败返回 null
	 */
	public static String praise(String id) {
		return NetworkUtils.httpGet(ApiUrls.appBaseUrl + "praise?id=" + id);
	}
}
