/*
 * Runs a login page in a WebView and, once the page reaches the post-login address, pulls the
 * page's body text into Java through a JavaScript bridge, parses it as JSON and fills the static
 * UserProfile fields. onCreate wires the WebView client, whose onPageFinished arms the volatile
 * profileRequested flag and injects script that calls the bridge. The bridge hops to the UI
 * thread, where showOnUiThread consumes the flag, runs parseLadder then parseProfile, persists the
 * results with saveProfileToStorage and posts a login report. A parse failure clears cookies and
 * stored login state through logout and closes the screen. The device identifier sent in the
 * report is read at startup, or after the phone-state permission is granted.
 */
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

import ne.sc.scadj.UserProfile;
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
	/**
	 * The single entry is checked at index 0 in onCreate and requested as a group; granting it
	 * lets getDeviceIds fill deviceId.
	 */
	private static   String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE
	};
	private static final String AUTHORIZE_URL = "https://www.battlenet.com.cn/oauth/authorize";

	/**
	 * Filled from the response's "bnac" key and mirrored into UserProfile.battleTag; reportLogin
	 * sends it, so it must be parsed before that call or an empty string goes out.
	 */
	private String battleNetTag = "";
	private int loadState = 0;
	private WebView webView;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;
	private TextView titleText;
	private TextView titleLeftButton;

    /**
     * Offset text from the portrait object, spliced into the portrait URL in parseProfile, which
     * is the only place it is read.
     */
    private String portraitOffset;

    /**
     * Read from the launching intent's "needJump" extra, false when absent; when true, a
     * successful login opens PersonalCenterActivity before this screen closes.
     */
    private boolean needJump;

    /**
     * Written on the UI thread by the WebView client and read after a hop from the bridge's
     * background thread, hence volatile. It is true only between the post-login onPageFinished and
     * the first handled bridge call.
     */
    private volatile boolean profileRequested = false;

	/**
	 * Stays empty while the permission is denied, so reportLogin then sends an empty devno.
	 */
	private String deviceId = "";

	/**
	 * Returns true when the permission still has to be requested: only on Android 6.0 (M) and
	 * later, where runtime grants exist, and only if it is currently denied. Below M it returns
	 * false, so onCreate reads the device id straight away.
	 */
	private boolean checkPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager
                .PERMISSION_DENIED;
    }

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity_main);

		// When the permission is missing, the id is read later in onRequestPermissionsResult once
		// granted; request code 18 must match the check there.
		if (checkPermission(PERMISSIONS[0])) {
			ActivityCompat.requestPermissions(LoginMainActivity.this,
					PERMISSIONS,
					18);
		} else {
			deviceId = AppUtils.getDeviceIds(getApplicationContext());
		}

		titleLeftButton = (TextView)findViewById(R.id.ivTitleBtnLeft);
		titleLeftButton.setVisibility(View.VISIBLE);
		// The back button only closes the screen; login state and cookies are left as they are.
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
        // Starts the asynchronous load of the login page; the WebView client and JavaScript bridge
        // are attached further down in this method.
        webView.loadUrl(ApiUrls.loginUrl);//加载url

		needJump = getIntent().getBooleanExtra("needJump", false);

		loadingLayout = (RelativeLayout)this.findViewById(R.id.add_loading);
        // The loading overlay stays hidden until the post-login page has finished loading.
        loadingLayout.setVisibility(View.GONE);
        loadingImage = (ImageView)this.findViewById(R.id.add_loading_turn);
        loadingImage.startAnimation(BaseApplication.loadingAnimation);
        // 设置Flag

        loadState = 0;

		// JavaScript must be enabled for the injected javascript: URL in onPageFinished to run and
		// reach the bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, an HTTPS page may not load any HTTP subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// The name "handler" must match window.handler in the script injected by onPageFinished,
		// or the call never reaches Java.
		webView.addJavascriptInterface(new ProfileJsBridge(), "handler");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow every navigation itself, so redirects in
				// the login flow stay inside this view and each one fires onPageStarted and
				// onPageFinished.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				// Disarms on every new navigation, so a bridge call from a page being left behind
				// is ignored.
				profileRequested = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// indexOf(...)==0 is a prefix test: any address beginning with
				// ApiUrls.nebLoginUrl, including ones with extra path or query, counts as the
				// post-login page.
				if (url != null && url.indexOf(ApiUrls.nebLoginUrl)==0) {
                    // Hides the page and shows the spinner while its text is read and parsed.
                    webView.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    // 登录成功
                    profileRequested = true;
                    // The flag is armed before injecting, so the callback is accepted. The script
                    // passes the whole visible body text, which showOnUiThread expects to be JSON.
                    view.loadUrl("javascript:window.handler.show(document.body.innerText);");
                } else {
                    // Any other finished page disarms, so only the post-login page can deliver
                    // data.
                    profileRequested = false;
                }
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error instead of proceeding.
				handler.cancel();
			}
		});
	}

	private class ProfileJsBridge {
		@JavascriptInterface
		public void show(final String raw) {
			// Hands the text to the UI thread, because showOnUiThread touches views and starts
			// activities.
			runOnUiThread(new Runnable() { public void run() { showOnUiThread(raw); } });
		}

		void showOnUiThread(String raw) {
			// Reads and clears the flag on the UI thread, so only the first callback after an
			// arming onPageFinished is handled; later or unsolicited calls return without effect.
			if (!profileRequested) {
				return;
			}
			profileRequested = false;
            loadingLayout.setVisibility(View.GONE);

			// A body that is exactly a three-element array holding an empty string and two nulls
			// is treated as an account with no character: a toast says so and stored login state
			// is cleared.
			if (raw!=null && raw.equals("[\"\",null,null]")){
				Toast.makeText(getApplicationContext(), "未建立角色", Toast.LENGTH_LONG).show();
				logout();
				finish();
				return;
			}

			AnalyticsHelper.trackEvent("登录战网");
			try {
				// Expected shape: an object with a "prof" array whose first element is the
				// profile, an optional "ladder" object holding a "currentSeason" array, and "bnac"
				// for the tag. A missing "prof" or an empty array throws JSONException and lands
				// in the catch below.
				JSONObject response = new JSONObject(raw);
				JSONArray profile_ = response.getJSONArray("prof");
				JSONObject profile = profile_.getJSONObject(0);
				JSONObject ladder = response.optJSONObject("ladder");
				// optString yields an empty string when "bnac" is missing, so the tag is blank
				// rather than the parse failing.
				UserProfile.battleTag = battleNetTag = response.optString("bnac");
				// Defaults to an empty array, so parseLadder still runs and resets every queue to
				// its no-result values when ladder data is absent.
				JSONArray sc2 = new JSONArray();
				if(ladder!= null && ladder.optJSONArray("currentSeason") != null){
					sc2 = ladder.optJSONArray("currentSeason");
				}
				// Rejects the profile before anything is stored, so no partial data is saved on
				// this path.
				if (!isValidProfile(profile.toString())) {
					Toast.makeText(getApplication(), "获取信息错误", Toast.LENGTH_LONG).show();
					logout();
					finish();
					return;
				}
				// Both parsers write static UserProfile fields. They must finish before loginname
				// is stored from displayName and before saveProfileToStorage copies the fields.
				parseLadder(sc2);
				parseProfile(profile);
				PreferenceStore.putValue("loginname", UserProfile.displayName);
				saveProfileToStorage();
				UserProfile.loggedIn = true;
				// Copies the profileId that parseProfile has just set; running this earlier would
				// copy the previous login's value.
				UserProfile.defaultPfId = UserProfile.profileId;
				reportLogin();

				// Both branches close the login screen; with needJump, the personal center is
				// started first.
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

	/**
	 * Rejects the literal text "null", text not starting with an opening brace, and text
	 * containing "java". It is called with a JSONObject's toString, which begins with a brace, so
	 * the "java" test is what decides there.
	 */
	boolean isValidProfile(String profile) {
		return !profile.equals("null") && profile.indexOf("{")==0 && !profile.equals("null") && !profile.contains("java");
	}

	/**
	 * Copies one profile object into static UserProfile fields, using the four-character string
	 * "null" (not a Java null) for each missing key. Numbers come back through getString as text,
	 * so 1234 becomes "1234". A JSONException, such as a key that holds a non-object where
	 * getJSONObject is used, is logged and stops parsing midway; later fields keep their previous
	 * values.
	 */
	private void parseProfile(JSONObject profile) {
		try {
			if (profile != null) {

				if (profile.has("clanTag")) {
					UserProfile.clanTag = profile.getString("clanTag");
				} else {
					UserProfile.clanTag = "null";
				}
				// profileId later becomes UserProfile.defaultPfId in showOnUiThread.
				if (profile.has("id")) {
					UserProfile.profileId  = profile.getString("id");
				} else {
					UserProfile.profileId = "null";
				}
				if (profile.has("displayName")) {
					UserProfile.displayName = profile.getString("displayName");
				} else {
					UserProfile.displayName = "null";
				}
				if (profile.has("achievements")) {
					JSONObject achievements = profile.getJSONObject("achievements");
					if (achievements.has("points")) {
						JSONObject points = achievements.getJSONObject("points");
						if (points.has("totalPoints")) {
							UserProfile.totalPoints = points.getString("totalPoints");
						} else {
							UserProfile.totalPoints = "null";
						}
					} else {
						UserProfile.totalPoints = "null";
					}
				} else {
					UserProfile.totalPoints = "null";
				}

				// When the career block is missing, all seven career fields are set to "null"
				// together in the else branch.
				if (profile.has("career")) {
					JSONObject career = profile.getJSONObject("career");
					if (career.has("highest1v1Rank")) {
						UserProfile.highest1v1Rank = career.getString("highest1v1Rank");
					} else {
						UserProfile.highest1v1Rank = "null";
					}
					if (career.has("highestTeamRank")) {
						UserProfile.highestTeamRank = career.getString("highestTeamRank");
					} else {
						UserProfile.highestTeamRank = "null";
					}
					if (career.has("terranWins")) {
						UserProfile.terranWins = career.getString("terranWins");
					} else {
						UserProfile.terranWins = "null";
					}
					if (career.has("zergWins")) {
						UserProfile.zergWins = career.getString("zergWins");
					} else {
						UserProfile.zergWins = "null";
					}
					if (career.has("protossWins")) {
						UserProfile.protossWins = career.getString("protossWins");
					} else {
						UserProfile.protossWins = "null";
					}

					if (career.has("seasonTotalGames")) {
						UserProfile.seasonTotalGames = career.getString("seasonTotalGames");
					} else {
						UserProfile.seasonTotalGames = "null";
					}
					if (career.has("careerTotalGames")) {
						UserProfile.careerTotalGames = career.getString("careerTotalGames");
					} else {
						UserProfile.careerTotalGames = "null";
					}



				} else{
					UserProfile.highest1v1Rank = "null";
					UserProfile.highestTeamRank = "null";
					UserProfile.terranWins = "null";
					UserProfile.protossWins = "null";
					UserProfile.zergWins = "null";
					UserProfile.seasonTotalGames = "null";
					UserProfile.careerTotalGames = "null";
				}
				// For each race, a present race object supplies level, totalLevelXP and
				// currentLevelXP, each falling back to "null". A missing race object sets all
				// three to "null", and a missing swarmLevels block also sets totalLevel to "null".
				if(profile.has("swarmLevels")){
					JSONObject swarmLevels =	profile.getJSONObject("swarmLevels");
				if(swarmLevels.has("level")){
					UserProfile.totalLevel = swarmLevels.getString("level");
				}else{
					UserProfile.totalLevel = "null";
				}
					if(swarmLevels.has("terran")){
						if(swarmLevels.getJSONObject("terran").has("level")){
							UserProfile.terranLevel = swarmLevels.getJSONObject("terran").getString("level");
						}else{
							UserProfile.terranLevel = "null";
						}
						if(swarmLevels.getJSONObject("terran").has("totalLevelXP")){
							UserProfile.terranTotalLevelXp = swarmLevels.getJSONObject("terran").getString("totalLevelXP");
						}else{
							UserProfile.terranTotalLevelXp = "null";
						}
						if(swarmLevels.getJSONObject("terran").has("currentLevelXP")){
							UserProfile.terranCurrentLevelXp = swarmLevels.getJSONObject("terran").getString("currentLevelXP");
						}else{
							UserProfile.terranCurrentLevelXp = "null";
						}
					}else{
						UserProfile.terranLevel = "null";
						UserProfile.terranTotalLevelXp = "null";
						UserProfile.terranCurrentLevelXp = "null";
					}
					if(swarmLevels.has("protoss")){
						if(swarmLevels.getJSONObject("protoss").has("level")){
							UserProfile.protossLevel = swarmLevels.getJSONObject("protoss").getString("level");
						}else{
							UserProfile.protossLevel = "null";
						}
						if(swarmLevels.getJSONObject("protoss").has("totalLevelXP")){
							UserProfile.protossTotalLevelXp = swarmLevels.getJSONObject("protoss").getString("totalLevelXP");
						}else{
							UserProfile.protossTotalLevelXp = "null";
						}
						if(swarmLevels.getJSONObject("protoss").has("currentLevelXP")){
							UserProfile.protossCurrentLevelXp = swarmLevels.getJSONObject("protoss").getString("currentLevelXP");
						}else{
							UserProfile.protossCurrentLevelXp = "null";
						}
					}else{
						UserProfile.protossLevel = "null";
						UserProfile.protossTotalLevelXp = "null";
						UserProfile.protossCurrentLevelXp = "null";
					}
					if(swarmLevels.has("zerg")){
						if(swarmLevels.getJSONObject("zerg").has("level")){
							UserProfile.zergLevel = swarmLevels.getJSONObject("zerg").getString("level");
						}else{
							UserProfile.zergLevel = "null";
						}
						if(swarmLevels.getJSONObject("zerg").has("totalLevelXP")){
							UserProfile.zergTotalLevelXp = swarmLevels.getJSONObject("zerg").getString("totalLevelXP");
						}else{
							UserProfile.zergTotalLevelXp = "null";
						}
						if(swarmLevels.getJSONObject("zerg").has("currentLevelXP")){
							UserProfile.zergCurrentLevelXp = swarmLevels.getJSONObject("zerg").getString("currentLevelXP");
						}else{
							UserProfile.zergCurrentLevelXp = "null";
						}
					}else {
						UserProfile.zergLevel = "null";
						UserProfile.zergTotalLevelXp = "null";
						UserProfile.zergCurrentLevelXp = "null";
					}
				}else{
					UserProfile.zergLevel = "null";
					UserProfile.zergTotalLevelXp = "null";
					UserProfile.zergCurrentLevelXp = "null";
					UserProfile.protossLevel = "null";
					UserProfile.protossTotalLevelXp = "null";
					UserProfile.protossCurrentLevelXp = "null";
					UserProfile.terranLevel = "null";
					UserProfile.terranTotalLevelXp = "null";
					UserProfile.terranCurrentLevelXp = "null";
					UserProfile.totalLevel = "null";
				}
				// A missing season block sets both seasonNumber and seasonYear to "null".
				if (profile.has("season")) {
					JSONObject season = profile.getJSONObject("season");
					if (season.has("seasonNumber")) {
						UserProfile.seasonNumber = season.getString("seasonNumber");
					} else {
						UserProfile.seasonNumber = "null";
					}
					if (season.has("seasonYear")) {
						UserProfile.seasonYear = season.getString("seasonYear");
					} else {
						UserProfile.seasonYear = "null";
					}
				} else {
					UserProfile.seasonNumber = "null";
					UserProfile.seasonYear = "null";
				}
				if (profile.has("portrait")) {
					JSONObject portrait = profile.getJSONObject("portrait");
					if (portrait.has("url")) {
						// The URL is kept only when an offset is also present; with a url but no
						// offset, portraitUrl becomes "null".
						if(portrait.has("offset")) {
                            portraitOffset = portrait.getString("offset");
                            // The assignment inside the test stores the raw URL first; it is then
                            // rewritten, or replaced with "null" if blank.
                            if (!TextUtil.isBlank(UserProfile.portraitUrl = portrait.getString("url"))){
                                // keep the path and numeric prefix, swap the rest for "<offset>.jpg"
                                String replace = "$1$2"+portraitOffset+".jpg";
                                // For "a/b/12-abc.jpg" with offset "5", group 1 is "a/b/", group 2
                                // is "12-", and the result is "a/b/12-5.jpg". A URL with no
                                // digits-then-hyphen segment after a slash does not match and is
                                // left unchanged.
                                UserProfile.portraitUrl = UserProfile.portraitUrl.replaceAll("(.*/)(\\d+-)(.*)",replace);
								Log.v("tags",	UserProfile.portraitUrl);
                            }else {
                                UserProfile.portraitUrl = "null";
                            }

                        }else {
                            UserProfile.portraitUrl = "null";
                        }
					} else {
						UserProfile.portraitUrl = "null";
					}
				} else {
					UserProfile.portraitUrl = "null";
				}
			} else {
				UserProfile.clanTag = "null";
				UserProfile.displayName = "null";
				UserProfile.totalPoints = "null";
				UserProfile.highest1v1Rank = "null";
				UserProfile.highestTeamRank = "null";
				UserProfile.portraitUrl = "null";
				UserProfile.seasonNumber = "null";
				UserProfile.seasonYear = "null";
				UserProfile.zergLevel = "null";
				UserProfile.zergTotalLevelXp = "null";
				UserProfile.zergCurrentLevelXp = "null";
				UserProfile.protossLevel = "null";
				UserProfile.protossTotalLevelXp = "null";
				UserProfile.protossCurrentLevelXp = "null";
				UserProfile.terranLevel = "null";
				UserProfile.terranTotalLevelXp = "null";
				UserProfile.terranCurrentLevelXp = "null";
                UserProfile.totalLevel = "null";
				UserProfile.terranWins = "null";
				UserProfile.protossWins = "null";
				UserProfile.zergWins = "null";
				UserProfile.seasonTotalGames = "null";
				UserProfile.careerTotalGames = "null";
			}
		} catch(JSONException e) {
			// Only logged; the caller goes on to store whatever fields were set before the
			// failure.
			e.printStackTrace();
		}
	}

	/**
	 * For each queue, keeps the best league seen and, within that league, the smallest rank
	 * number. Leagues map to BRONZE 0 up to MASTER 5, plus GRANDMASTER 6 for the solo queue only;
	 * -1 means none found. Example for solo entries DIAMOND 40, MASTER 80, MASTER 30, DIAMOND 10:
	 * 4/40, then 5/80, then 5/30, and the last DIAMOND fails its league guard and is skipped.
	 */
	private void parseLadder(JSONArray ladder) {
		// These resets matter because the fields are static: values from an earlier login would
		// otherwise survive. The rank defaults remain only when a queue has no recognised entry.
		UserProfile.rank1v1 = 200;
		UserProfile.rank2v2 = 100;
		UserProfile.rank3v3 = 100;
		UserProfile.rank4v4 = 100;
		int len = ladder.length();
		UserProfile.league1v1 = -1;
		UserProfile.league2v2 = -1;
		UserProfile.league3v3 = -1;
		UserProfile.league4v4 = -1;
		if(len > 0){
			for(int i=0; i<len; ++i) {
				// One try per record: a JSONException, for example a missing "ladder", "rank",
				// "league" or "matchMakingQueue" key, drops the rest of that record, but later
				// records are still read.
				try {
					JSONObject record = ladder.getJSONObject(i);
					JSONArray ranks = record.getJSONArray("ladder");
					if(ranks.equals("")){
						continue;
					}

					int len1 = ranks.length();
					for(int j=0; j<len1; ++j) {

						JSONObject entry = ranks.getJSONObject(j);
						// The rank arrives as a string and is parsed here; a non-numeric value
						// throws NumberFormatException out of this method.
						int rank = Integer.parseInt(entry.getString("rank"));
						String league = entry.getString("league");
						String type = entry.getString("matchMakingQueue");
						// Entries whose queue type matches none of the four names change nothing.
						if(type.equals("LOTV_SOLO")) {
							if(league.equals("GRANDMASTER") && UserProfile.league1v1 <= 6) {
								if(UserProfile.league1v1 < 6) {
									UserProfile.league1v1 = 6;
									UserProfile.rank1v1 = rank;
								} else if(UserProfile.league1v1 == 6 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else if(league.equals("MASTER") && UserProfile.league1v1 <= 5) {
								if(UserProfile.league1v1 < 5) {
									UserProfile.league1v1 = 5;
									UserProfile.rank1v1 = rank;
								}
								else if(UserProfile.league1v1 == 5 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else if(league.equals("DIAMOND") && UserProfile.league1v1 <= 4) {
								if(UserProfile.league1v1 < 4) {
									UserProfile.league1v1 = 4;
									UserProfile.rank1v1 = rank;
								} else if(UserProfile.league1v1 == 4 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else if(league.equals("PLATINUM") && UserProfile.league1v1 <= 3) {
								if(UserProfile.league1v1 < 3) {
									UserProfile.league1v1 = 3;
									UserProfile.rank1v1 = rank;
								} else if(UserProfile.league1v1 == 3 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else if(league.equals("GOLD") && UserProfile.league1v1 <= 2) {
								if(UserProfile.league1v1 < 2) {
									UserProfile.league1v1 = 2;
									UserProfile.rank1v1 = rank;
								} else if(UserProfile.league1v1 == 2 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else if(league.equals("SILVER") && UserProfile.league1v1 <= 1) {
								if(UserProfile.league1v1 < 1) {
									UserProfile.league1v1 = 1;
									UserProfile.rank1v1 = rank;
								} else if(UserProfile.league1v1 == 1 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else if(league.equals("BRONZE") && UserProfile.league1v1 <=0){
								if(UserProfile.league1v1 < 0) {
									UserProfile.league1v1 = 0;
									UserProfile.rank1v1 = rank;
								} else if(UserProfile.league1v1 == 0 && rank < UserProfile.rank1v1) {
									UserProfile.rank1v1 = rank;
								}
							} else {
								// Reached for an unknown league name, or for a lower league than
								// the one already held.
								continue;
							}
						}
						else if(type.equals("LOTV_TWOS")) {
							if(league.equals("MASTER") && UserProfile.league2v2 <= 5) {
								if(UserProfile.league2v2 < 5) {
									UserProfile.league2v2 = 5;
									UserProfile.rank2v2 = rank;
								}
								else if(UserProfile.league2v2 == 5 && rank < UserProfile.rank2v2) {
									UserProfile.rank2v2 = rank;
								}
							} else if(league.equals("DIAMOND") && UserProfile.league2v2 <= 4) {
								if(UserProfile.league2v2 < 4) {
									UserProfile.league2v2 = 4;
									UserProfile.rank2v2 = rank;
								} else if(UserProfile.league2v2 == 4 && rank < UserProfile.rank2v2) {
									UserProfile.rank2v2 = rank;
								}
							} else if(league.equals("PLATINUM") && UserProfile.league2v2 <= 3) {
								if(UserProfile.league2v2 < 3) {
									UserProfile.league2v2 = 3;
									UserProfile.rank2v2 = rank;
								} else if(UserProfile.league2v2 == 3 && rank < UserProfile.rank2v2) {
									UserProfile.rank2v2 = rank;
								}
							} else if(league.equals("GOLD") && UserProfile.league2v2 <= 2) {
								if(UserProfile.league2v2 < 2) {
									UserProfile.league2v2 = 2;
									UserProfile.rank2v2 = rank;
								} else if(UserProfile.league2v2 == 2 && rank < UserProfile.rank2v2) {
									UserProfile.rank2v2 = rank;
								}
							} else if(league.equals("SILVER") && UserProfile.league2v2 <= 1) {
								if(UserProfile.league2v2 < 1) {
									UserProfile.league2v2 = 1;
									UserProfile.rank2v2 = rank;
								} else if(UserProfile.league2v2 == 1 && rank < UserProfile.rank2v2) {
									UserProfile.rank2v2 = rank;
								}
							} else if(league.equals("BRONZE") && UserProfile.league2v2 <=0){
								if(UserProfile.league2v2 < 0) {
									UserProfile.league2v2 = 0;
									UserProfile.rank2v2 = rank;
								} else if(UserProfile.league2v2 == 0 && rank < UserProfile.rank2v2) {
									UserProfile.rank2v2 = rank;
								}
							} else {
								continue;
							}
						}
						else if(type.equals("LOTV_THREES")) {
							if(league.equals("MASTER") && UserProfile.league3v3 <= 5) {
								if(UserProfile.league3v3 < 5) {
									UserProfile.league3v3 = 5;
									UserProfile.rank3v3 = rank;
								} else if(UserProfile.league3v3 == 5 && rank < UserProfile.rank3v3) {
									UserProfile.rank3v3 = rank;
								}
							} else if(league.equals("DIAMOND") && UserProfile.league3v3 <= 4) {
								if(UserProfile.league3v3 < 4) {
									UserProfile.league3v3 = 4;
									UserProfile.rank3v3 = rank;
								} else if(UserProfile.league3v3 == 4 && rank < UserProfile.rank3v3) {
									UserProfile.rank3v3 = rank;
								}
							} else if(league.equals("PLATINUM") && UserProfile.league3v3 <= 3) {
								if(UserProfile.league3v3 < 3) {
									UserProfile.league3v3 = 3;
									UserProfile.rank3v3 = rank;
								} else if(UserProfile.league3v3 == 3 && rank < UserProfile.rank3v3) {
									UserProfile.rank3v3 = rank;
								}
							} else if(league.equals("GOLD") && UserProfile.league3v3 <= 2) {
								if(UserProfile.league3v3 < 2) {
									UserProfile.league3v3 = 2;
									UserProfile.rank3v3 = rank;
								} else if(UserProfile.league3v3 == 2 && rank < UserProfile.rank3v3) {
									UserProfile.rank3v3 = rank;
								}
							} else if(league.equals("SILVER") && UserProfile.league3v3 <= 1) {
								if(UserProfile.league3v3 < 1) {
									UserProfile.league3v3 = 1;
									UserProfile.rank3v3 = rank;
								} else if(UserProfile.league3v3 == 1 && rank < UserProfile.rank3v3) {
									UserProfile.rank3v3 = rank;
								}
							} else if(league.equals("BRONZE") && UserProfile.league3v3 <=0){
								if(UserProfile.league3v3 < 0) {
									UserProfile.league3v3 = 0;
									UserProfile.rank3v3 = rank;
								} else if(UserProfile.league3v3 == 0 && rank < UserProfile.rank3v3) {
									UserProfile.rank3v3 = rank;
								}
							} else {
								continue;
							}
						}
						else if(type.equals("LOTV_FOURS")) {
							if(league.equals("MASTER") && UserProfile.league4v4 <= 5) {
								if(UserProfile.league4v4 < 5) {
									UserProfile.league4v4 = 5;
									UserProfile.rank4v4 = rank;
								} else if(UserProfile.league4v4 == 5 && rank < UserProfile.rank4v4) {
									UserProfile.rank4v4 = rank;
								}
							} else if(league.equals("DIAMOND") && UserProfile.league4v4 <= 4) {
								if(UserProfile.league4v4 < 4) {
									UserProfile.league4v4 = 4;
									UserProfile.rank4v4 = rank;
								} else if(UserProfile.league4v4 == 4 && rank < UserProfile.rank4v4) {
									UserProfile.rank4v4 = rank;
								}
							} else if(league.equals("PLATINUM") && UserProfile.league4v4 <= 3) {
								if(UserProfile.league4v4 < 3) {
									UserProfile.league4v4 = 3;
									UserProfile.rank4v4 = rank;
								} else if(UserProfile.league4v4 == 3 && rank < UserProfile.rank4v4) {
									UserProfile.rank4v4 = rank;
								}
							} else if(league.equals("GOLD") && UserProfile.league4v4 <= 2) {
								if(UserProfile.league4v4 < 2) {
									UserProfile.league4v4 = 2;
									UserProfile.rank4v4 = rank;
								} else if(UserProfile.league4v4 == 2 && rank < UserProfile.rank4v4) {
									UserProfile.rank4v4 = rank;
								}
							} else if(league.equals("SILVER") && UserProfile.league4v4 <= 1) {
								if(UserProfile.league4v4 < 1) {
									UserProfile.league4v4 = 1;
									UserProfile.rank4v4 = rank;
								} else if(UserProfile.league4v4 == 1 && rank < UserProfile.rank4v4) {
									UserProfile.rank4v4 = rank;
								}
							} else if(league.equals("BRONZE") && UserProfile.league4v4 <=0){
								if(UserProfile.league4v4 < 0) {
									UserProfile.league4v4 = 0;
									UserProfile.rank4v4 = rank;
								} else if(UserProfile.league4v4 == 0 && rank < UserProfile.rank4v4) {
									UserProfile.rank4v4 = rank;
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

	/**
	 * Clears WebView cookies so the next login starts without a session, marks the user logged
	 * out, writes "-1" under "LogOut" (saveProfileToStorage writes "1"), blanks the stored login
	 * name, hides the spinner and closes the screen.
	 */
	private void logout() {
        CookieManager cookieManager = CookieManager.getInstance();
		// removeAllCookies runs asynchronously, here with no callback; flush then writes the
		// cookie store to persistent storage.
		cookieManager.removeAllCookies(null);
        cookieManager.flush();

		UserProfile.loggedIn = false;
        PreferenceStore.putValue("LogOut", "-1");

		PreferenceStore.putValue("loginname", "");

        loadingLayout.setVisibility(View.GONE);
        finish();
	}

	/**
	 * Posts a login record to the stats endpoint without waiting for it. Both response handlers
	 * are empty, so success or failure changes nothing in the app.
	 */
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

	/**
	 * Static because it reads only static UserProfile fields. Each value is stored as a string
	 * under a fixed key; the int league and rank values are converted with +"", so a queue with no
	 * league is stored as "-1".
	 */
	public static void saveProfileToStorage() {
		PreferenceStore.putValue("clanTag", UserProfile.clanTag);
		PreferenceStore.putValue("profileId",UserProfile.profileId);
		PreferenceStore.putValue("battalTag",UserProfile.battleTag);
		PreferenceStore.putValue("displayName", UserProfile.displayName);
		PreferenceStore.putValue("seasonYear", UserProfile.seasonYear);
		PreferenceStore.putValue("seasonNumber",UserProfile.seasonNumber);
		PreferenceStore.putValue("totalPoints", UserProfile.totalPoints);
		PreferenceStore.putValue("highest1v1Rank", UserProfile.highest1v1Rank);
		PreferenceStore.putValue("highestTeamRank", UserProfile.highestTeamRank);
		PreferenceStore.putValue("terran_Level", UserProfile.terranLevel);
		PreferenceStore.putValue("protoss_Level",UserProfile.protossLevel);
		PreferenceStore.putValue("zerg_Level", UserProfile.zergLevel);
		PreferenceStore.putValue("terranWins",UserProfile.terranWins);
		PreferenceStore.putValue("careerTotalGames", UserProfile.careerTotalGames);
		PreferenceStore.putValue("protossWins",UserProfile.protossWins);
		PreferenceStore.putValue("seasonTotalGames",UserProfile.seasonTotalGames);
		PreferenceStore.putValue("zergWins",UserProfile.zergWins);
		PreferenceStore.putValue("total_level",UserProfile.totalLevel);
		PreferenceStore.putValue("level_11", UserProfile.league1v1+"");
		PreferenceStore.putValue("rank_1v1",UserProfile.rank1v1+"");
		PreferenceStore.putValue("level_22",UserProfile.league2v2+"");
		PreferenceStore.putValue("rank_2v2",UserProfile.rank2v2+"");
		PreferenceStore.putValue("level_33",UserProfile.league3v3+"");
		PreferenceStore.putValue("rank_3v3",UserProfile.rank3v3+"");
		PreferenceStore.putValue("level_44",UserProfile.league4v4+"");
		PreferenceStore.putValue("rank_4v4",UserProfile.rank4v4+"");
		PreferenceStore.putValue("zTXP",UserProfile.zergTotalLevelXp+"");
		PreferenceStore.putValue("zCXP",UserProfile.zergCurrentLevelXp+"");
		PreferenceStore.putValue("tTXP",UserProfile.terranTotalLevelXp+"");
		PreferenceStore.putValue("tCXP",UserProfile.terranCurrentLevelXp+"");
		PreferenceStore.putValue("pTXP",UserProfile.protossTotalLevelXp+"");
		PreferenceStore.putValue("pCXP",UserProfile.protossCurrentLevelXp+"");
		PreferenceStore.putValue("url",UserProfile.portraitUrl);
		// Written last, after every profile value; logout sets this key to "-1".
		PreferenceStore.putValue("LogOut", "1");
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources; the null check covers a destroy that happens before
		// onCreate assigned the view.
		if(webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Matches the request code from onCreate and reads the id only when the first, and only,
		// permission was granted. On denial deviceId stays empty.
		if (requestCode == 18 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			deviceId = AppUtils.getDeviceIds(getApplicationContext());
		}
	}
}
