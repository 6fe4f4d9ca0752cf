package ne.sc.scadj.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.common.ApiUrls;
import app.common.PreferenceStore;

import ne.sc.scadj.ApiConfig;
import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.util.AppUtils;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.TextUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends Activity {
	private static   String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE
	};
	private static final String AUTHORIZE_URL = "https://www.battlenet.com.cn/oauth/authorize";

	private String battleNetTag = "";
	private int loadState = 0;
	private WebView webView;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;
	private TextView titleText;
	private TextView titleLeftButton;

    private String portraitOffset;

    private boolean needJump;

    private volatile boolean profileRequested = false;

	private String deviceId = "";

	private boolean checkPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager
                .PERMISSION_DENIED;
    }

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity_main);

		if (checkPermission(PERMISSIONS[0])) {
			ActivityCompat.requestPermissions(LoginMainActivity.this,
					PERMISSIONS,
					18);
		} else {
			deviceId = AppUtils.getDeviceIds(getApplicationContext());
		}

		titleLeftButton = (TextView)findViewById(R.id.ivTitleBtnLeft);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginMainActivity.this.finish();
			}
		});



		titleText = (TextView)findViewById(R.id.ivTitleName);
		titleText.setText("登录");

		AnalyticsHelper.trackEvent("信息中心玩家登陆战网");

		webView = (WebView) findViewById(R.id.webView1);
        webView.loadUrl(ApiUrls.loginUrl);//加载url

		needJump = getIntent().getBooleanExtra("needJump", false);

		loadingLayout = (RelativeLayout)this.findViewById(R.id.add_loading);
        loadingLayout.setVisibility(View.GONE);
        loadingImage = (ImageView)this.findViewById(R.id.add_loading_turn);
        loadingImage.startAnimation(BaseApplication.loadingAnimation);
        // 设置Flag

        loadState = 0;

		webView.getSettings().setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.addJavascriptInterface(new ProfileJsBridge(), "handler");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				profileRequested = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (url != null && url.indexOf(ApiUrls.nebLoginUrl)==0) {
                    webView.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    // 登录成功
                    profileRequested = true;
                    view.loadUrl("javascript:window.handler.show(document.body.innerText);");
                } else {
                    profileRequested = false;
                }
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
	}

	private class ProfileJsBridge {
		@JavascriptInterface
		public void show(final String raw) {
			runOnUiThread(new Runnable() { public void run() { showOnUiThread(raw); } });
		}

		void showOnUiThread(String raw) {
			if (!profileRequested) {
				return;
			}
			profileRequested = false;
            loadingLayout.setVisibility(View.GONE);

			if (raw!=null && raw.equals("[\"\",null,null]")){
				Toast.makeText(getApplicationContext(), "未建立角色", Toast.LENGTH_LONG).show();
				logout();
				finish();
				return;
			}

			AnalyticsHelper.trackEvent("登录战网");
			try {
				JSONObject response = new JSONObject(raw);
				JSONArray profile_ = response.getJSONArray("prof");
				JSONObject profile = profile_.getJSONObject(0);
				JSONObject ladder = response.optJSONObject("ladder");
				ApiConfig.battleTag = battleNetTag = response.optString("bnac");
				JSONArray sc2 = new JSONArray();
				if(ladder!= null && ladder.optJSONArray("currentSeason") != null){
					sc2 = ladder.optJSONArray("currentSeason");
				}
				if (!isValidProfile(profile.toString())) {
					Toast.makeText(getApplication(), "获取信息错误", Toast.LENGTH_LONG).show();
					logout();
					finish();
					return;
				}
				parseLadder(sc2);
				parseProfile(profile);
				PreferenceStore.putValue("loginname", ApiConfig.displayName);
				saveProfileToStorage();
				ApiConfig.loggedIn = true;
				ApiConfig.defaultPfId = ApiConfig.profileId;
				reportLogin();

				if (needJump){
					Intent intent = new Intent(LoginMainActivity.this, PersonalCenterActivity.class);
					startActivity(intent);
					finish();
				}else {
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(getApplication(), "获取信息错误", Toast.LENGTH_LONG).show();
				logout();
				finish();
				e.printStackTrace();
			}
		}
	}

	boolean isValidProfile(String profile) {
		return !profile.equals("null") && profile.indexOf("{")==0 && !profile.equals("null") && !profile.contains("java");
	}

	private void parseProfile(JSONObject profile) {
		try {
			if (profile != null) {

				if (profile.has("clanTag")) {
					ApiConfig.clanTag = profile.getString("clanTag");
				} else {
					ApiConfig.clanTag = "null";
				}
				if (profile.has("id")) {
					ApiConfig.profileId  = profile.getString("id");
				} else {
					ApiConfig.profileId = "null";
				}
				if (profile.has("displayName")) {
					ApiConfig.displayName = profile.getString("displayName");
				} else {
					ApiConfig.displayName = "null";
				}
				if (profile.has("achievements")) {
					JSONObject achievements = profile.getJSONObject("achievements");
					if (achievements.has("points")) {
						JSONObject points = achievements.getJSONObject("points");
						if (points.has("totalPoints")) {
							ApiConfig.totalPoints = points.getString("totalPoints");
						} else {
							ApiConfig.totalPoints = "null";
						}
					} else {
						ApiConfig.totalPoints = "null";
					}
				} else {
					ApiConfig.totalPoints = "null";
				}

				if (profile.has("career")) {
					JSONObject career = profile.getJSONObject("career");
					if (career.has("highest1v1Rank")) {
						ApiConfig.highest1v1Rank = career.getString("highest1v1Rank");
					} else {
						ApiConfig.highest1v1Rank = "null";
					}
					if (career.has("highestTeamRank")) {
						ApiConfig.highestTeamRank = career.getString("highestTeamRank");
					} else {
						ApiConfig.highestTeamRank = "null";
					}
					if (career.has("terranWins")) {
						ApiConfig.terranWins = career.getString("terranWins");
					} else {
						ApiConfig.terranWins = "null";
					}
					if (career.has("zergWins")) {
						ApiConfig.zergWins = career.getString("zergWins");
					} else {
						ApiConfig.zergWins = "null";
					}
					if (career.has("protossWins")) {
						ApiConfig.protossWins = career.getString("protossWins");
					} else {
						ApiConfig.protossWins = "null";
					}

					if (career.has("seasonTotalGames")) {
						ApiConfig.seasonTotalGames = career.getString("seasonTotalGames");
					} else {
						ApiConfig.seasonTotalGames = "null";
					}
					if (career.has("careerTotalGames")) {
						ApiConfig.careerTotalGames = career.getString("careerTotalGames");
					} else {
						ApiConfig.careerTotalGames = "null";
					}



				} else{
					ApiConfig.highest1v1Rank = "null";
					ApiConfig.highestTeamRank = "null";
					ApiConfig.terranWins = "null";
					ApiConfig.protossWins = "null";
					ApiConfig.zergWins = "null";
					ApiConfig.seasonTotalGames = "null";
					ApiConfig.careerTotalGames = "null";
				}
				if(profile.has("swarmLevels")){
					JSONObject swarmLevels =	profile.getJSONObject("swarmLevels");
				if(swarmLevels.has("level")){
					ApiConfig.totalLevel = swarmLevels.getString("level");
				}else{
					ApiConfig.totalLevel = "null";
				}
					if(swarmLevels.has("terran")){
						if(swarmLevels.getJSONObject("terran").has("level")){
							ApiConfig.terranLevel = swarmLevels.getJSONObject("terran").getString("level");
						}else{
							ApiConfig.terranLevel = "null";
						}
						if(swarmLevels.getJSONObject("terran").has("totalLevelXP")){
							ApiConfig.terranTotalLevelXp = swarmLevels.getJSONObject("terran").getString("totalLevelXP");
						}else{
							ApiConfig.terranTotalLevelXp = "null";
						}
						if(swarmLevels.getJSONObject("terran").has("currentLevelXP")){
							ApiConfig.terranCurrentLevelXp = swarmLevels.getJSONObject("terran").getString("currentLevelXP");
						}else{
							ApiConfig.terranCurrentLevelXp = "null";
						}
					}else{
						ApiConfig.terranLevel = "null";
						ApiConfig.terranTotalLevelXp = "null";
						ApiConfig.terranCurrentLevelXp = "null";
					}
					if(swarmLevels.has("protoss")){
						if(swarmLevels.getJSONObject("protoss").has("level")){
							ApiConfig.protossLevel = swarmLevels.getJSONObject("protoss").getString("level");
						}else{
							ApiConfig.protossLevel = "null";
						}
						if(swarmLevels.getJSONObject("protoss").has("totalLevelXP")){
							ApiConfig.protossTotalLevelXp = swarmLevels.getJSONObject("protoss").getString("totalLevelXP");
						}else{
							ApiConfig.protossTotalLevelXp = "null";
						}
						if(swarmLevels.getJSONObject("protoss").has("currentLevelXP")){
							ApiConfig.protossCurrentLevelXp = swarmLevels.getJSONObject("protoss").getString("currentLevelXP");
						}else{
							ApiConfig.protossCurrentLevelXp = "null";
						}
					}else{
						ApiConfig.protossLevel = "null";
						ApiConfig.protossTotalLevelXp = "null";
						ApiConfig.protossCurrentLevelXp = "null";
					}
					if(swarmLevels.has("zerg")){
						if(swarmLevels.getJSONObject("zerg").has("level")){
							ApiConfig.zergLevel = swarmLevels.getJSONObject("zerg").getString("level");
						}else{
							ApiConfig.zergLevel = "null";
						}
						if(swarmLevels.getJSONObject("zerg").has("totalLevelXP")){
							ApiConfig.zergTotalLevelXp = swarmLevels.getJSONObject("zerg").getString("totalLevelXP");
						}else{
							ApiConfig.zergTotalLevelXp = "null";
						}
						if(swarmLevels.getJSONObject("zerg").has("currentLevelXP")){
							ApiConfig.zergCurrentLevelXp = swarmLevels.getJSONObject("zerg").getString("currentLevelXP");
						}else{
							ApiConfig.zergCurrentLevelXp = "null";
						}
					}else {
						ApiConfig.zergLevel = "null";
						ApiConfig.zergTotalLevelXp = "null";
						ApiConfig.zergCurrentLevelXp = "null";
					}
				}else{
					ApiConfig.zergLevel = "null";
					ApiConfig.zergTotalLevelXp = "null";
					ApiConfig.zergCurrentLevelXp = "null";
					ApiConfig.protossLevel = "null";
					ApiConfig.protossTotalLevelXp = "null";
					ApiConfig.protossCurrentLevelXp = "null";
					ApiConfig.terranLevel = "null";
					ApiConfig.terranTotalLevelXp = "null";
					ApiConfig.terranCurrentLevelXp = "null";
					ApiConfig.totalLevel = "null";
				}
				if (profile.has("season")) {
					JSONObject season = profile.getJSONObject("season");
					if (season.has("seasonNumber")) {
						ApiConfig.seasonNumber = season.getString("seasonNumber");
					} else {
						ApiConfig.seasonNumber = "null";
					}
					if (season.has("seasonYear")) {
						ApiConfig.seasonYear = season.getString("seasonYear");
					} else {
						ApiConfig.seasonYear = "null";
					}
				} else {
					ApiConfig.seasonNumber = "null";
					ApiConfig.seasonYear = "null";
				}
				if (profile.has("portrait")) {
					JSONObject portrait = profile.getJSONObject("portrait");
					if (portrait.has("url")) {
						if(portrait.has("offset")) {
                            portraitOffset = portrait.getString("offset");
                            if (!TextUtil.isBlank(ApiConfig.portraitUrl = portrait.getString("url"))){
                                // keep the path and numeric prefix, swap the rest for "<offset>.jpg"
                                String replace = "$1$2"+portraitOffset+".jpg";
                                ApiConfig.portraitUrl = ApiConfig.portraitUrl.replaceAll("(.*/)(\\d+-)(.*)",replace);
								Log.v("tags",	ApiConfig.portraitUrl);
                            }else {
                                ApiConfig.portraitUrl = "null";
                            }

                        }else {
                            ApiConfig.portraitUrl = "null";
                        }
					} else {
						ApiConfig.portraitUrl = "null";
					}
				} else {
					ApiConfig.portraitUrl = "null";
				}
			} else {
				ApiConfig.clanTag = "null";
				ApiConfig.displayName = "null";
				ApiConfig.totalPoints = "null";
				ApiConfig.highest1v1Rank = "null";
				ApiConfig.highestTeamRank = "null";
				ApiConfig.portraitUrl = "null";
				ApiConfig.seasonNumber = "null";
				ApiConfig.seasonYear = "null";
				ApiConfig.zergLevel = "null";
				ApiConfig.zergTotalLevelXp = "null";
				ApiConfig.zergCurrentLevelXp = "null";
				ApiConfig.protossLevel = "null";
				ApiConfig.protossTotalLevelXp = "null";
				ApiConfig.protossCurrentLevelXp = "null";
				ApiConfig.terranLevel = "null";
				ApiConfig.terranTotalLevelXp = "null";
				ApiConfig.terranCurrentLevelXp = "null";
                ApiConfig.totalLevel = "null";
				ApiConfig.terranWins = "null";
				ApiConfig.protossWins = "null";
				ApiConfig.zergWins = "null";
				ApiConfig.seasonTotalGames = "null";
				ApiConfig.careerTotalGames = "null";
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseLadder(JSONArray ladder) {
		ApiConfig.rank1v1 = 200;
		ApiConfig.rank2v2 = 100;
		ApiConfig.rank3v3 = 100;
		ApiConfig.rank4v4 = 100;
		int len = ladder.length();
		ApiConfig.league1v1 = -1;
		ApiConfig.league2v2 = -1;
		ApiConfig.league3v3 = -1;
		ApiConfig.league4v4 = -1;
		if(len > 0){
			for(int i=0; i<len; ++i) {
				try {
					JSONObject record = ladder.getJSONObject(i);
					JSONArray ranks = record.getJSONArray("ladder");
					if(ranks.equals("")){
						continue;
					}

					int len1 = ranks.length();
					for(int j=0; j<len1; ++j) {

						JSONObject entry = ranks.getJSONObject(j);
						int rank = Integer.parseInt(entry.getString("rank"));
						String league = entry.getString("league");
						String type = entry.getString("matchMakingQueue");
						if(type.equals("LOTV_SOLO")) {
							if(league.equals("GRANDMASTER") && ApiConfig.league1v1 <= 6) {
								if(ApiConfig.league1v1 < 6) {
									ApiConfig.league1v1 = 6;
									ApiConfig.rank1v1 = rank;
								} else if(ApiConfig.league1v1 == 6 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else if(league.equals("MASTER") && ApiConfig.league1v1 <= 5) {
								if(ApiConfig.league1v1 < 5) {
									ApiConfig.league1v1 = 5;
									ApiConfig.rank1v1 = rank;
								}
								else if(ApiConfig.league1v1 == 5 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else if(league.equals("DIAMOND") && ApiConfig.league1v1 <= 4) {
								if(ApiConfig.league1v1 < 4) {
									ApiConfig.league1v1 = 4;
									ApiConfig.rank1v1 = rank;
								} else if(ApiConfig.league1v1 == 4 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else if(league.equals("PLATINUM") && ApiConfig.league1v1 <= 3) {
								if(ApiConfig.league1v1 < 3) {
									ApiConfig.league1v1 = 3;
									ApiConfig.rank1v1 = rank;
								} else if(ApiConfig.league1v1 == 3 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else if(league.equals("GOLD") && ApiConfig.league1v1 <= 2) {
								if(ApiConfig.league1v1 < 2) {
									ApiConfig.league1v1 = 2;
									ApiConfig.rank1v1 = rank;
								} else if(ApiConfig.league1v1 == 2 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else if(league.equals("SILVER") && ApiConfig.league1v1 <= 1) {
								if(ApiConfig.league1v1 < 1) {
									ApiConfig.league1v1 = 1;
									ApiConfig.rank1v1 = rank;
								} else if(ApiConfig.league1v1 == 1 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else if(league.equals("BRONZE") && ApiConfig.league1v1 <=0){
								if(ApiConfig.league1v1 < 0) {
									ApiConfig.league1v1 = 0;
									ApiConfig.rank1v1 = rank;
								} else if(ApiConfig.league1v1 == 0 && rank < ApiConfig.rank1v1) {
									ApiConfig.rank1v1 = rank;
								}
							} else {
								continue;
							}
						}
						else if(type.equals("LOTV_TWOS")) {
							if(league.equals("MASTER") && ApiConfig.league2v2 <= 5) {
								if(ApiConfig.league2v2 < 5) {
									ApiConfig.league2v2 = 5;
									ApiConfig.rank2v2 = rank;
								}
								else if(ApiConfig.league2v2 == 5 && rank < ApiConfig.rank2v2) {
									ApiConfig.rank2v2 = rank;
								}
							} else if(league.equals("DIAMOND") && ApiConfig.league2v2 <= 4) {
								if(ApiConfig.league2v2 < 4) {
									ApiConfig.league2v2 = 4;
									ApiConfig.rank2v2 = rank;
								} else if(ApiConfig.league2v2 == 4 && rank < ApiConfig.rank2v2) {
									ApiConfig.rank2v2 = rank;
								}
							} else if(league.equals("PLATINUM") && ApiConfig.league2v2 <= 3) {
								if(ApiConfig.league2v2 < 3) {
									ApiConfig.league2v2 = 3;
									ApiConfig.rank2v2 = rank;
								} else if(ApiConfig.league2v2 == 3 && rank < ApiConfig.rank2v2) {
									ApiConfig.rank2v2 = rank;
								}
							} else if(league.equals("GOLD") && ApiConfig.league2v2 <= 2) {
								if(ApiConfig.league2v2 < 2) {
									ApiConfig.league2v2 = 2;
									ApiConfig.rank2v2 = rank;
								} else if(ApiConfig.league2v2 == 2 && rank < ApiConfig.rank2v2) {
									ApiConfig.rank2v2 = rank;
								}
							} else if(league.equals("SILVER") && ApiConfig.league2v2 <= 1) {
								if(ApiConfig.league2v2 < 1) {
									ApiConfig.league2v2 = 1;
									ApiConfig.rank2v2 = rank;
								} else if(ApiConfig.league2v2 == 1 && rank < ApiConfig.rank2v2) {
									ApiConfig.rank2v2 = rank;
								}
							} else if(league.equals("BRONZE") && ApiConfig.league2v2 <=0){
								if(ApiConfig.league2v2 < 0) {
									ApiConfig.league2v2 = 0;
									ApiConfig.rank2v2 = rank;
								} else if(ApiConfig.league2v2 == 0 && rank < ApiConfig.rank2v2) {
									ApiConfig.rank2v2 = rank;
								}
							} else {
								continue;
							}
						}
						else if(type.equals("LOTV_THREES")) {
							if(league.equals("MASTER") && ApiConfig.league3v3 <= 5) {
								if(ApiConfig.league3v3 < 5) {
									ApiConfig.league3v3 = 5;
									ApiConfig.rank3v3 = rank;
								} else if(ApiConfig.league3v3 == 5 && rank < ApiConfig.rank3v3) {
									ApiConfig.rank3v3 = rank;
								}
							} else if(league.equals("DIAMOND") && ApiConfig.league3v3 <= 4) {
								if(ApiConfig.league3v3 < 4) {
									ApiConfig.league3v3 = 4;
									ApiConfig.rank3v3 = rank;
								} else if(ApiConfig.league3v3 == 4 && rank < ApiConfig.rank3v3) {
									ApiConfig.rank3v3 = rank;
								}
							} else if(league.equals("PLATINUM") && ApiConfig.league3v3 <= 3) {
								if(ApiConfig.league3v3 < 3) {
									ApiConfig.league3v3 = 3;
									ApiConfig.rank3v3 = rank;
								} else if(ApiConfig.league3v3 == 3 && rank < ApiConfig.rank3v3) {
									ApiConfig.rank3v3 = rank;
								}
							} else if(league.equals("GOLD") && ApiConfig.league3v3 <= 2) {
								if(ApiConfig.league3v3 < 2) {
									ApiConfig.league3v3 = 2;
									ApiConfig.rank3v3 = rank;
								} else if(ApiConfig.league3v3 == 2 && rank < ApiConfig.rank3v3) {
									ApiConfig.rank3v3 = rank;
								}
							} else if(league.equals("SILVER") && ApiConfig.league3v3 <= 1) {
								if(ApiConfig.league3v3 < 1) {
									ApiConfig.league3v3 = 1;
									ApiConfig.rank3v3 = rank;
								} else if(ApiConfig.league3v3 == 1 && rank < ApiConfig.rank3v3) {
									ApiConfig.rank3v3 = rank;
								}
							} else if(league.equals("BRONZE") && ApiConfig.league3v3 <=0){
								if(ApiConfig.league3v3 < 0) {
									ApiConfig.league3v3 = 0;
									ApiConfig.rank3v3 = rank;
								} else if(ApiConfig.league3v3 == 0 && rank < ApiConfig.rank3v3) {
									ApiConfig.rank3v3 = rank;
								}
							} else {
								continue;
							}
						}
						else if(type.equals("LOTV_FOURS")) {
							if(league.equals("MASTER") && ApiConfig.league4v4 <= 5) {
								if(ApiConfig.league4v4 < 5) {
									ApiConfig.league4v4 = 5;
									ApiConfig.rank4v4 = rank;
								} else if(ApiConfig.league4v4 == 5 && rank < ApiConfig.rank4v4) {
									ApiConfig.rank4v4 = rank;
								}
							} else if(league.equals("DIAMOND") && ApiConfig.league4v4 <= 4) {
								if(ApiConfig.league4v4 < 4) {
									ApiConfig.league4v4 = 4;
									ApiConfig.rank4v4 = rank;
								} else if(ApiConfig.league4v4 == 4 && rank < ApiConfig.rank4v4) {
									ApiConfig.rank4v4 = rank;
								}
							} else if(league.equals("PLATINUM") && ApiConfig.league4v4 <= 3) {
								if(ApiConfig.league4v4 < 3) {
									ApiConfig.league4v4 = 3;
									ApiConfig.rank4v4 = rank;
								} else if(ApiConfig.league4v4 == 3 && rank < ApiConfig.rank4v4) {
									ApiConfig.rank4v4 = rank;
								}
							} else if(league.equals("GOLD") && ApiConfig.league4v4 <= 2) {
								if(ApiConfig.league4v4 < 2) {
									ApiConfig.league4v4 = 2;
									ApiConfig.rank4v4 = rank;
								} else if(ApiConfig.league4v4 == 2 && rank < ApiConfig.rank4v4) {
									ApiConfig.rank4v4 = rank;
								}
							} else if(league.equals("SILVER") && ApiConfig.league4v4 <= 1) {
								if(ApiConfig.league4v4 < 1) {
									ApiConfig.league4v4 = 1;
									ApiConfig.rank4v4 = rank;
								} else if(ApiConfig.league4v4 == 1 && rank < ApiConfig.rank4v4) {
									ApiConfig.rank4v4 = rank;
								}
							} else if(league.equals("BRONZE") && ApiConfig.league4v4 <=0){
								if(ApiConfig.league4v4 < 0) {
									ApiConfig.league4v4 = 0;
									ApiConfig.rank4v4 = rank;
								} else if(ApiConfig.league4v4 == 0 && rank < ApiConfig.rank4v4) {
									ApiConfig.rank4v4 = rank;
								}
							} else {
								continue;
							}
						}
					}

				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void logout() {
        CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
        cookieManager.flush();

		ApiConfig.loggedIn = false;
        PreferenceStore.putValue("LogOut", "-1");

		PreferenceStore.putValue("loginname", "");

        loadingLayout.setVisibility(View.GONE);
        finish();
	}

	private void reportLogin() {
		String url = ApiUrls.hosAppBaseUrl+"stats/login";
		RequestParams params = new RequestParams();
		params.put("app", "sc2");
		params.put("bnac", battleNetTag);
		params.put("devno", deviceId);
		params.put("devtype", AppUtils.getDeviceModel());
		params.put("devsys", "android");
		params.put("devversion", AppUtils.getOsVersion());
		NetworkUtils.asyncPost(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	public static void saveProfileToStorage() {
		PreferenceStore.putValue("clanTag", ApiConfig.clanTag);
		PreferenceStore.putValue("profileId",ApiConfig.profileId);
		PreferenceStore.putValue("battalTag",ApiConfig.battleTag);
		PreferenceStore.putValue("displayName", ApiConfig.displayName);
		PreferenceStore.putValue("seasonYear", ApiConfig.seasonYear);
		PreferenceStore.putValue("seasonNumber",ApiConfig.seasonNumber);
		PreferenceStore.putValue("totalPoints", ApiConfig.totalPoints);
		PreferenceStore.putValue("highest1v1Rank", ApiConfig.highest1v1Rank);
		PreferenceStore.putValue("highestTeamRank", ApiConfig.highestTeamRank);
		PreferenceStore.putValue("terran_Level", ApiConfig.terranLevel);
		PreferenceStore.putValue("protoss_Level",ApiConfig.protossLevel);
		PreferenceStore.putValue("zerg_Level", ApiConfig.zergLevel);
		PreferenceStore.putValue("terranWins",ApiConfig.terranWins);
		PreferenceStore.putValue("careerTotalGames", ApiConfig.careerTotalGames);
		PreferenceStore.putValue("protossWins",ApiConfig.protossWins);
		PreferenceStore.putValue("seasonTotalGames",ApiConfig.seasonTotalGames);
		PreferenceStore.putValue("zergWins",ApiConfig.zergWins);
		PreferenceStore.putValue("total_level",ApiConfig.totalLevel);
		PreferenceStore.putValue("level_11", ApiConfig.league1v1+"");
		PreferenceStore.putValue("rank_1v1",ApiConfig.rank1v1+"");
		PreferenceStore.putValue("level_22",ApiConfig.league2v2+"");
		PreferenceStore.putValue("rank_2v2",ApiConfig.rank2v2+"");
		PreferenceStore.putValue("level_33",ApiConfig.league3v3+"");
		PreferenceStore.putValue("rank_3v3",ApiConfig.rank3v3+"");
		PreferenceStore.putValue("level_44",ApiConfig.league4v4+"");
		PreferenceStore.putValue("rank_4v4",ApiConfig.rank4v4+"");
		PreferenceStore.putValue("zTXP",ApiConfig.zergTotalLevelXp+"");
		PreferenceStore.putValue("zCXP",ApiConfig.zergCurrentLevelXp+"");
		PreferenceStore.putValue("tTXP",ApiConfig.terranTotalLevelXp+"");
		PreferenceStore.putValue("tCXP",ApiConfig.terranCurrentLevelXp+"");
		PreferenceStore.putValue("pTXP",ApiConfig.protossTotalLevelXp+"");
		PreferenceStore.putValue("pCXP",ApiConfig.protossCurrentLevelXp+"");
		PreferenceStore.putValue("url",ApiConfig.portraitUrl);
		PreferenceStore.putValue("LogOut", "1");
	}

	@Override
	protected void onDestroy() {
		if(webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 18 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			deviceId = AppUtils.getDeviceIds(getApplicationContext());
		}
	}
}
