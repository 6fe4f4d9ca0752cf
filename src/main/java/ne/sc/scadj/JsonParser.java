/*
 * Parses a JSON array of comment objects and appends one Posts per element to the public posts
 * list, so repeated calls keep adding to the same list.
 */
package ne.sc.scadj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.bean.Posts;

/**
 * 解析评论列表 getposts 的返回（字符串可用单引号）
 */
public class JsonParser {

	public List<Posts> posts = new ArrayList<Posts>();

	public void parsePosts(String json) {
		try {
			// Malformed JSON is only logged, and elements added before the failure stay in posts;
			// missing keys become 0 or an empty string through optInt and optString.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				posts.add(new Posts(o.optInt("id"), o.optString("poster_name"), o.optString("cont"),
						o.optInt("ding"), o.optInt("cai"), o.optString("pfId")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
