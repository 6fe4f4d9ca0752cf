/*
 * Blocking HTTP calls for training data; fetchGameData reads one page of ten entries for a race
 * and gives null when there is no reply or Gson can't parse it.
 */
package ne.sc.scadj.game.data;

import com.google.gson.Gson;

import app.common.ApiUrls;

import ne.sc.scadj.util.NetworkUtils;

import ne.sc.scadj.beans.GameDataInfo;

public class GameDataApi {
	private GameDataApi() {
	}
	public static String fetchScripts(String ids){
		if(ids.length()==0){
			return "";
		}
		// Drops the last character of ids, so "3,7," is sent as "3,7".
		String url = ApiUrls.appBaseUrl + "getpscript?ids=" + ids.substring(0,ids.length()-1);
		return NetworkUtils.httpGet(url);
	}
	public static GameDataInfo fetchGameData(String race, int page) {
		String params = "?page="+page+"&pagesize=10";
		String data = NetworkUtils.httpGet(ApiUrls.trainingUrl + race+params);
		if (data != null) {
			try {
			return new Gson().fromJson(data, GameDataInfo.class);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
}
