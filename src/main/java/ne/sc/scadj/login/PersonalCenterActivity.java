/*
 * Shows the signed-in player's profile screen from cached data. onCreate builds the avatar image
 * options and runs loadUserData, which copies stored strings from PreferenceStore into static
 * UserProfile fields. It then picks a bar width and density tier from the display's dpi and calls
 * initLayout. initLayout inflates the layout, binds views through bindViews, fills them through
 * updateProfile, starts the avatar load and wires the title buttons. The logout button opens a
 * confirmation dialog whose positive button runs logout, which clears login state and cookies and
 * closes the screen; onActivityResult rebuilds the whole screen for request codes 1, 3, 4 and 5.
 */
package ne.sc.scadj.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.PreferenceStore;

import ne.sc.scadj.UserProfile;
import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.config.BaseApplication;

/**
 * Instance fields hold view references and per-screen settings, while the static fields below
 * belong to the class and are shared by every instance of this activity.
 */
public class PersonalCenterActivity extends BaseActivity {

    /**
     * onCreate sets this to the newest created activity, and onDestroy clears it only when it
     * still refers to the activity being destroyed, so an older screen's teardown does not wipe a
     * newer screen's reference.
     */
    static PersonalCenterActivity instance;
    /**
     * Opened in onCreate on the private preferences file named by prefsName; being static, each
     * new activity replaces it.
     */
    static SharedPreferences.Editor prefsEditor;
    /**
     * Reopened on each onCreate on the same file as prefsEditor.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;

    private TextView backButton;
    private TextView logoutButton;
    private TextView titleView;
    /**
     * Loading overlay that initLayout starts hidden; showLoading makes it visible during logout.
     */
    private RelativeLayout loadingLayout;
    private ImageView loadingSpinner;

    /**
     * The middle and bottom sections are forced visible by initLayout after binding, whatever the
     * layout's initial state.
     */
    private RelativeLayout middlePart;
    private TextView personNameView;
    private TextView seasonText;
    private ImageView avatarView;
    /**
     * Frame behind the avatar; only the 1v1 league switch in updateProfile sets its background.
     */
    private RelativeLayout headImageLayout;
    private TextView achievementView;
    private TextView rank1v1Text;
    private ImageView rank1v1Icon;
    private TextView rankTeamText;
    private ImageView rankTeamIcon;

    /**
     * Name of the private SharedPreferences file opened in onCreate.
     */
    private String prefsName = "traplemer";

    private RelativeLayout bottomPart;
    private ImageView terranLevelIcon;
    private TextView terranLevelText;
    private ImageView protossLevelIcon;
    private TextView protossLevelText;
    private ImageView zergLevelIcon;
    private TextView zergLevelText;
    private TextView terranWinsText;
    private TextView careerGamesText;
    private TextView protossWinsText;
    private TextView seasonGamesText;
    private TextView zergWinsText;
    private TextView totalLevelText;

    /**
     * One icon per ladder size; each is set only by its own league switch at the end of
     * updateProfile.
     */
    private ImageView ladder1v1Icon;
    private ImageView ladder2v2Icon;
    private ImageView ladder3v3Icon;
    private ImageView ladder4v4Icon;

    /**
     * Full width in pixels of each race experience bar. onCreate overwrites it only for dpi 240
     * and up (48, 75 or 108), so below 240 it stays 75.
     */
    private int barWidth = 75;
    /**
     * Filled from the default display in onCreate; only densityDpi is read from it.
     */
    public DisplayMetrics dm;
    private int densityDpi;
    /**
     * Stays 0 when the dpi is below 240, because onCreate assigns a tier only for dpi 240 and up;
     * updateProfile treats 0 like TIER_2 and TIER_3.
     */
    private int densityTier = 0;
    /**
     * onCreate assigns TIER_1 to TIER_3 by dpi band, and updateProfile gives TIER_1 a 7 px bar
     * height and any other tier 11 px.
     */
    public static final int TIER_1 = 1;
    public static final int TIER_2 = 2;
    public static final int TIER_3 = 3;
    public static final int TIER_4 = 4;
    public static final int TIER_5 = 5;
    /**
     * Name line built by updateProfile, with the clan tag in square brackets in front when a
     * usable tag is stored.
     */
    private String name;
    /**
     * A new builder is created on every logout button click, so no dialog state carries over
     * between clicks.
     */
    private AlertDialog.Builder logoutDialogBuilder;
    /**
     * Set to this in onCreate before initLayout runs, so the logout click handler has an Activity
     * to build its dialog on.
     */
    private PersonalCenterActivity dialogContext;
    /**
     * Universal Image Loader keeps one process-wide loader, and displayImage requires it to have
     * been initialised with a configuration first.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before initLayout, which passes it to displayImage.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Copies the cached profile from PreferenceStore into UserProfile static fields, which
     * updateProfile then reads. Each field is named as the login screen fills it. This must run
     * before initLayout, because the
     * screen reads only these fields.
     */
    public static void loadUserData() {
        // The text fields are copied as stored strings with no checks; updateProfile, not this
        // method, reacts to the "null" and "-1" markers.
        UserProfile.totalPoints = PreferenceStore.getStoredValue("totalPoints");   //个人成就点数
        UserProfile.highest1v1Rank = PreferenceStore.getStoredValue("highest1v1Rank"); //生涯天梯最高等级
        UserProfile.highestTeamRank = PreferenceStore.getStoredValue("highestTeamRank"); //生涯最高战队等级
        UserProfile.terranLevel = PreferenceStore.getStoredValue("terran_Level");   //人族等级
        UserProfile.protossLevel = PreferenceStore.getStoredValue("protoss_Level"); //神族等级
        UserProfile.zergLevel = PreferenceStore.getStoredValue("zerg_Level"); //虫族等级
        UserProfile.terranWins = PreferenceStore.getStoredValue("terranWins"); //生涯仅人族对战胜利数
        UserProfile.careerTotalGames = PreferenceStore.getStoredValue("careerTotalGames"); //生涯总对战数
        UserProfile.protossWins = PreferenceStore.getStoredValue("protossWins"); //神族胜利数
        UserProfile.seasonTotalGames = PreferenceStore.getStoredValue("seasonTotalGames"); //本赛季总对战数
        UserProfile.zergWins = PreferenceStore.getStoredValue("zergWins"); //虫族胜利数
        // Read from the key "total_level", spelled with an underscore unlike the win and game keys
        // above.
        UserProfile.totalLevel = PreferenceStore.getStoredValue("total_level");
        // The league and rank values are parsed with Integer.parseInt, so a stored value that is
        // not an integer string throws NumberFormatException here and stops onCreate before any
        // layout is built.
        UserProfile.league1v1 = Integer.parseInt(PreferenceStore.getStoredValue("level_11"));//1v1天梯等级
        UserProfile.rank1v1 = Integer.parseInt(PreferenceStore.getStoredValue("rank_1v1")); //1v1天梯排名
        UserProfile.league2v2 = Integer.parseInt(PreferenceStore.getStoredValue("level_22")); //2v2天梯等级
        UserProfile.rank2v2 = Integer.parseInt(PreferenceStore.getStoredValue("rank_2v2")); //2v2天梯排名
        UserProfile.league3v3 = Integer.parseInt(PreferenceStore.getStoredValue("level_33")); //3v3天梯等级
        UserProfile.rank3v3 = Integer.parseInt(PreferenceStore.getStoredValue("rank_3v3")); //3v3天梯排名
        UserProfile.league4v4 = Integer.parseInt(PreferenceStore.getStoredValue("level_44")); //4v4天梯等级
        UserProfile.rank4v4 = Integer.parseInt(PreferenceStore.getStoredValue("rank_4v4")); //4v4天梯排名
        UserProfile.zergTotalLevelXp = PreferenceStore.getStoredValue("zTXP"); //虫族最大经验
        UserProfile.zergCurrentLevelXp = PreferenceStore.getStoredValue("zCXP");  //虫族当前经验
        UserProfile.terranTotalLevelXp = PreferenceStore.getStoredValue("tTXP");   //人族最大经验
        UserProfile.terranCurrentLevelXp = PreferenceStore.getStoredValue("tCXP"); //人族当前经验
        UserProfile.protossTotalLevelXp = PreferenceStore.getStoredValue("pTXP");   //神族最大经验
        UserProfile.protossCurrentLevelXp = PreferenceStore.getStoredValue("pCXP");  //神族当前经验
        UserProfile.clanTag = PreferenceStore.getStoredValue("clanTag");
        UserProfile.displayName = PreferenceStore.getStoredValue("displayName");
        UserProfile.seasonYear = PreferenceStore.getStoredValue("seasonYear");
        UserProfile.seasonNumber = PreferenceStore.getStoredValue("seasonNumber");
        // The chained assignment gives defaultPfId and profileId the same stored value.
        UserProfile.defaultPfId = UserProfile.profileId = PreferenceStore.getStoredValue("profileId");
        UserProfile.battleTag = PreferenceStore.getStoredValue("battalTag");
        // portraitUrl is what initLayout passes to the image loader for the avatar.
        UserProfile.portraitUrl = PreferenceStore.getStoredValue("url");
    }

    /**
     * Marks the session logged out both in memory (UserProfile.loggedIn) and in PreferenceStore
     * (LogOut "-1", loginname cleared). Web cookies are cleared as well, so a WebView login does
     * not carry over.
     */
    private void logout() {
        // The overlay is shown and then set back to GONE within this same call, before finish is
        // reached.
        showLoading();
        // Clears the in-memory login flag first; the two stored values below keep the logged-out
        // state in PreferenceStore.
        UserProfile.loggedIn = false;
        PreferenceStore.putValue("LogOut", "-1");
        PreferenceStore.putValue("loginname", "");
        loadingLayout.setVisibility(View.GONE);
        // removeAllCookies runs asynchronously with a null callback, and flush then asks the
        // cookie store to write its current state to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Closes the screen without setting a result for the caller.
        finish();
    }

    /**
     * Only logout calls this; it starts the shared BaseApplication.loadingAnimation on the spinner
     * as the overlay appears.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingSpinner.startAnimation(BaseApplication.loadingAnimation);
    }

    /**
     * Looks up views by id in the current content view, so it must run after setContentView;
     * initLayout calls it right after inflating. Each cast assumes the view type the layout
     * declares, and the title text and both title buttons are set up here before any data is
     * shown.
     */
    void bindViews() {
        // Title
        backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        titleView.setText("个人中心");
        logoutButton = (TextView) findViewById(R.id.ivTitleBtnRight);
        // The right title button carries the logout drawable as its background instead of text.
        logoutButton.setBackgroundResource(R.drawable.btn_logout);
        logoutButton.setVisibility(View.VISIBLE);

        bottomPart = (RelativeLayout) findViewById(R.id.bottom_part);
        middlePart = (RelativeLayout) findViewById(R.id.middle_part);

        personNameView = (TextView) findViewById(R.id.person_name);
        achievementView = (TextView) findViewById(R.id.achievementNum);
        rank1v1Text = (TextView) findViewById(R.id.a1v1text);
        rankTeamText = (TextView) findViewById(R.id.teamtext);
        terranLevelText = (TextView) findViewById(R.id.leveltext_t);
        protossLevelText = (TextView) findViewById(R.id.leveltext_p);
        zergLevelText = (TextView) findViewById(R.id.leveltext_z);
        terranWinsText = (TextView) findViewById(R.id.line1text2);
        careerGamesText = (TextView) findViewById(R.id.line1text4);
        protossWinsText = (TextView) findViewById(R.id.line2text2);
        seasonGamesText = (TextView) findViewById(R.id.line2text4);
        zergWinsText = (TextView) findViewById(R.id.line3text2);
        totalLevelText = (TextView) findViewById(R.id.level);
        seasonText  = (TextView) findViewById(R.id.season1);

        avatarView = (ImageView) findViewById(R.id.imageView1);
        rank1v1Icon = (ImageView) findViewById(R.id.a1v1pic);
        rankTeamIcon = (ImageView) findViewById(R.id.teampic);
        terranLevelIcon = (ImageView) findViewById(R.id.level_t);
        protossLevelIcon = (ImageView) findViewById(R.id.level_p);
        zergLevelIcon = (ImageView) findViewById(R.id.level_z);

        ladder1v1Icon = (ImageView) findViewById(R.id.a1v1showpic);
        ladder2v2Icon = (ImageView) findViewById(R.id.a2v2showpic);
        ladder3v3Icon = (ImageView) findViewById(R.id.a3v3showpic);
        ladder4v4Icon =(ImageView) findViewById(R.id.a4v4showpic);
        headImageLayout = (RelativeLayout)findViewById(R.id.headImageRe);
    }

    /**
     * Fills every profile view from the UserProfile fields loaded by loadUserData. This requires
     * bindViews to have run and barWidth and densityTier to be set.
     */
    public void updateProfile(){

        // The clan tag counts as absent when null, empty, or the literal text "null"; then the
        // name is just displayName. For example, clanTag "ABC" with displayName "Foo" gives
        // "[ABC]Foo".
        if(UserProfile.clanTag == null || UserProfile.clanTag.equals("null") || UserProfile.clanTag.equals("") || UserProfile.clanTag == null) {
            name = UserProfile.displayName;
        }else{
            name = "[" + UserProfile.clanTag +"]" + UserProfile.displayName;
        }

        // String concatenation turns a null year or number into the text "null" rather than
        // failing.
        String season = UserProfile.seasonYear + "年第" + UserProfile.seasonNumber + "赛季";

        // 名字
        personNameView.setText(name);
        seasonText.setText(season);

        //人族经验条
        ViewGroup.LayoutParams terranBarParams = terranLevelIcon.getLayoutParams();
        // Height depends only on densityTier: TIER_1 gives 7 px, and every other value, including
        // the 0 left for dpi below 240, gives 11 px.
        switch(densityTier){
            case TIER_1:
                terranBarParams.height = 7; // 7px
                break;
            case TIER_2:
                terranBarParams.height = 11;
                break;
            case TIER_3:
                terranBarParams.height = 11;
                break;
            default:
                terranBarParams.height = 11;
                break;
        }

        // "-1", or "null" (a profile without levels), as current experience draws the bar at barWidth - 2, the same width the overflow
        // clamp below uses. That is 73 px at the default width of 75.
        if(UserProfile.terranCurrentLevelXp== null || UserProfile.terranCurrentLevelXp.equals("-1") || UserProfile.terranCurrentLevelXp.equals("null")) {
            terranBarParams.width = barWidth - 2;
        }else{
            // bar width is current experience scaled to the maximum experience
            terranBarParams.width =  (Integer.parseInt(UserProfile.terranCurrentLevelXp) * barWidth) / Integer.parseInt(UserProfile.terranTotalLevelXp);
        }

        // Only a width strictly above barWidth is clamped, so current experience equal to the
        // total gives exactly barWidth, while 1200 of 1000 at barWidth 75 computes 90 and is cut
        // to 73.
        if(terranBarParams.width > barWidth){
            terranBarParams.width= barWidth - 2;
        }
        // Handing the params back is what makes the new width and height take effect.
        terranLevelIcon.setLayoutParams(terranBarParams);

        //神族经验条
        ViewGroup.LayoutParams protossBarParams = protossLevelIcon.getLayoutParams();
        switch(densityTier){
            case TIER_1:
                protossBarParams.height = 7; // 7px
                break;
            case TIER_2:
                protossBarParams.height = 11;
                break;
            case TIER_3:
                protossBarParams.height = 11;
                break;
            default:
                protossBarParams.height = 11;
                break;
        }

        // equals is called on protossCurrentLevelXp directly, so the field must be non-null here;
        // "-1" and "null" give barWidth - 2 as for the terran bar.
        if(UserProfile.protossCurrentLevelXp.equals("-1") || UserProfile.protossCurrentLevelXp.equals("null")) {
            protossBarParams.width = barWidth - 2;
        } else {
            // Same scaling as the terran bar, using stored pCXP over pTXP. protossTotalLevelXp must be a
            // nonzero integer string.
            protossBarParams.width =  (Integer.parseInt(UserProfile.protossCurrentLevelXp) * barWidth) / Integer.parseInt(UserProfile.protossTotalLevelXp);
        }

        // Same clamp as the terran bar: only widths above barWidth are cut to barWidth - 2.
        if(protossBarParams.width > barWidth){
            protossBarParams.width= barWidth - 2;
        }
        protossLevelIcon.setLayoutParams(protossBarParams);

        //虫族经验条
        ViewGroup.LayoutParams zergBarParams = zergLevelIcon.getLayoutParams();
        switch(densityTier){
            case TIER_1:
                zergBarParams.height = 7; // 7px
                break;
            case TIER_2:
                zergBarParams.height = 11;
                break;
            case TIER_3:
                zergBarParams.height = 11;
                break;
            default:
                zergBarParams.height = 11;
                break;
        }

        // zergCurrentLevelXp must be non-null here, as equals is called on it directly; "-1" and
        // "null" give barWidth - 2.
        if(UserProfile.zergCurrentLevelXp.equals("-1") || UserProfile.zergCurrentLevelXp.equals("null")) {
            zergBarParams.width = barWidth - 2;
        } else{
            // Same scaling as the terran bar, using stored zCXP over zTXP. zergTotalLevelXp must
            // be a nonzero integer string.
            zergBarParams.width =  (Integer.parseInt(UserProfile.zergCurrentLevelXp) * barWidth) / Integer.parseInt(UserProfile.zergTotalLevelXp);
        }

        // Same clamp as the other two bars, applied to the zerg width.
        if(zergBarParams.width > barWidth){
            zergBarParams.width= barWidth - 2;
        }
        zergLevelIcon.setLayoutParams(zergBarParams);


        // When totalPoints is the text "null", achievementView keeps the text the layout gave it;
        // totalPoints itself must be non-null for the check.
        if(!UserProfile.totalPoints.equals("null")){
            achievementView.setText(UserProfile.totalPoints);
        }

        // highest1v1Rank holds the stored highest 1v1 league name. "null" shows the no-record text
        // and icon. A league name not listed here leaves both views unchanged.
        if(!UserProfile.highest1v1Rank.equals("null")){
            if(UserProfile.highest1v1Rank.equals("BRONZE")){
                rank1v1Text.setText("青铜（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.qingtong_1);
            }else if(UserProfile.highest1v1Rank.equals("SILVER")){
                rank1v1Text.setText("白银（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.baiyin_1);
            }else if(UserProfile.highest1v1Rank.equals("GOLD")){
                rank1v1Text.setText("黄金（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.huangjin_1);
            }else if(UserProfile.highest1v1Rank.equals("PLATINUM")){
                rank1v1Text.setText("白金（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.baijin_1);
            }else if(UserProfile.highest1v1Rank.equals("DIAMOND")){
                rank1v1Text.setText("钻石（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.zuanshi_1);
            }else if(UserProfile.highest1v1Rank.equals("MASTER")){
                rank1v1Text.setText("大师（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.dashi_1);
            }else if(UserProfile.highest1v1Rank.equals("GRANDMASTER")){
                rank1v1Text.setText("宗师（生涯最高）");
                rank1v1Icon.setBackgroundResource(R.drawable.zongshi_1);
            }
        }else {
            rank1v1Text.setText("无赛场生涯纪录");
            rank1v1Icon.setBackgroundResource(R.drawable.notladder);
        }

        // highestTeamRank holds the stored highest team league name. "null" and unknown names are
        // handled as in the 1v1 block above.
        if(!UserProfile.highestTeamRank.equals("null")){
            if(UserProfile.highestTeamRank.equals("BRONZE")){
                rankTeamText.setText("青铜（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.qingtong_1);
            }else if(UserProfile.highestTeamRank.equals("SILVER")){
                rankTeamText.setText("白银（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.baiyin_1);
            }else if(UserProfile.highestTeamRank.equals("GOLD")){
                rankTeamText.setText("黄金（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.huangjin_1);
            }else if(UserProfile.highestTeamRank.equals("PLATINUM")){
                rankTeamText.setText("白金（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.baijin_1);
            }else if(UserProfile.highestTeamRank.equals("MASTER")){
                // Here MASTER is tested before DIAMOND, the reverse of the 1v1 chain; since every
                // test is an exact string match, the order does not change which branch runs.
                rankTeamText.setText("大师（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.dashi_1);
            }else if(UserProfile.highestTeamRank.equals("DIAMOND")){
                rankTeamText.setText("钻石（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.zuanshi_1);
            }else if(UserProfile.highestTeamRank.equals("GRANDMASTER")){
                rankTeamText.setText("宗师（生涯最高）");
                rankTeamIcon.setBackgroundResource(R.drawable.zongshi_1);
            }
        }else {
            rankTeamText.setText("无赛场生涯纪录");
            rankTeamIcon.setBackgroundResource(R.drawable.notladder);
        }
        // The level labels concatenate the stored strings, so a null field shows as the text
        // "null" after the prefix.
        terranLevelText.setText("等级 " + UserProfile.terranLevel);
        protossLevelText.setText("等级 " + UserProfile.protossLevel);
        zergLevelText.setText("等级 " + UserProfile.zergLevel);
        // The win and game counts go to setText with no checks, so the stored text is shown as it
        // is, including a literal "null".
        terranWinsText.setText(UserProfile.terranWins);
        careerGamesText.setText(UserProfile.careerTotalGames);
        protossWinsText.setText(UserProfile.protossWins);
        seasonGamesText.setText(UserProfile.seasonTotalGames);
        zergWinsText.setText(UserProfile.zergWins);
        totalLevelText.setText(UserProfile.totalLevel);

        // league1v1 is the 1v1 league value and rank1v1 the 1v1 rank. -1 shows the no-ladder icon
        // and the plain avatar frame. Cases 0 to 5 choose an icon by rank band: 8 or less gives
        // _4, 25 or less _3, 50 or less _2, and 100 or less _1. For example, rank 30 gives _2. A
        // rank above 100, or a value outside -1 to 6, leaves the views as they were. Only this 1v1
        // block sets the avatar background.
        switch (UserProfile.league1v1){
            // -1 is the only case that sets the plain face_none frame, and it shows the no-ladder
            // icon whatever rank1v1 holds.
            case  -1:
                ladder1v1Icon.setBackgroundResource(R.drawable.notladder);
                headImageLayout.setBackgroundResource(R.drawable.face_none);
                break;
            case  0:
                headImageLayout.setBackgroundResource(R.drawable.face_qt);
                // Rank bands are tested top down with else-if, so the first limit the rank meets
                // wins: rank 8 gives _4 and rank 9 gives _3.
                if(UserProfile.rank1v1 <= 8){
                    ladder1v1Icon.setBackgroundResource(R.drawable.qingtong_4);
                }else
                if(UserProfile.rank1v1 <= 25){
                    ladder1v1Icon.setBackgroundResource(R.drawable.qingtong_3);
                } else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.qingtong_2);
                }else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.qingtong_1);
                }
                break;
            case  1:
                headImageLayout.setBackgroundResource(R.drawable.face_by);
                if(UserProfile.rank1v1 <= 8) {
                    ladder1v1Icon.setBackgroundResource(R.drawable.baiyin_4);
                }else
                if(UserProfile.rank1v1 <= 25){
                    ladder1v1Icon.setBackgroundResource(R.drawable.baiyin_3);
                } else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.baiyin_2);
                }else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.baiyin_1);
                }
                break;
            case  2:
                headImageLayout.setBackgroundResource(R.drawable.face_gold);
                if(UserProfile.rank1v1 <= 8) {
                    ladder1v1Icon.setBackgroundResource(R.drawable.huangjin_4);
                }else
                if(UserProfile.rank1v1 <= 25){
                    ladder1v1Icon.setBackgroundResource(R.drawable.huangjin_3);
                } else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.huangjin_2);
                }else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.huangjin_1);
                }
                break;
            case  3:
                headImageLayout.setBackgroundResource(R.drawable.face_bj);
                if(UserProfile.rank1v1 <= 8) {
                    ladder1v1Icon.setBackgroundResource(R.drawable.baijin_4);
                }else
                if(UserProfile.rank1v1 <= 25){
                    ladder1v1Icon.setBackgroundResource(R.drawable.baijin_3);
                } else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.baijin_2);
                }else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.baijin_1);
                }
                break;
            case  4:
                headImageLayout.setBackgroundResource(R.drawable.face_zs);
                if(UserProfile.rank1v1 <= 8) {
                    ladder1v1Icon.setBackgroundResource(R.drawable.zuanshi_4);
                }else
                if(UserProfile.rank1v1 <= 25){
                    ladder1v1Icon.setBackgroundResource(R.drawable.zuanshi_3);
                } else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.zuanshi_2);
                }else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.zuanshi_1);
                }
                break;
            case  5:
                headImageLayout.setBackgroundResource(R.drawable.face_mster);
                if(UserProfile.rank1v1 <= 8) {
                    ladder1v1Icon.setBackgroundResource(R.drawable.dashi_4);
                }else
                if(UserProfile.rank1v1 <= 25){
                    ladder1v1Icon.setBackgroundResource(R.drawable.dashi_3);
                } else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.dashi_2);
                }else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.dashi_1);
                }
                break;
            // Case 6 uses wider bands than cases 0 to 5: 16 or less gives _4, 50 or less _3, 100
            // or less _2, and 200 or less _1. For example, rank 60 gives _2, and rank 250 leaves
            // the icon unchanged.
            case  6:
                headImageLayout.setBackgroundResource(R.drawable.face_zhs);
                if(UserProfile.rank1v1 <= 16) {
                    ladder1v1Icon.setBackgroundResource(R.drawable.zongshi_4);
                }else
                if(UserProfile.rank1v1 <= 50){
                    ladder1v1Icon.setBackgroundResource(R.drawable.zongshi_3);
                } else
                if(UserProfile.rank1v1 <= 100){
                    ladder1v1Icon.setBackgroundResource(R.drawable.zongshi_2);
                }else
                if(UserProfile.rank1v1 <= 200){
                    ladder1v1Icon.setBackgroundResource(R.drawable.zongshi_1);
                }
                break;
        }

        // The 2v2 switch sets only the ladder icon and handles -1 to 5 with the same 8, 25, 50 and
        // 100 bands as 1v1 cases 0 to 5; any other league value, 6 included, leaves ladder2v2Icon
        // unchanged.
        switch (UserProfile.league2v2){
            case  -1:
                ladder2v2Icon.setBackgroundResource(R.drawable.notladder);
                break;
            case  0:
                if(UserProfile.rank2v2 <= 8){
                    ladder2v2Icon.setBackgroundResource(R.drawable.qingtong_4);
                }else
                if(UserProfile.rank2v2 <= 25){
                    ladder2v2Icon.setBackgroundResource(R.drawable.qingtong_3);
                } else
                if(UserProfile.rank2v2 <= 50){
                    ladder2v2Icon.setBackgroundResource(R.drawable.qingtong_2);
                }else
                if(UserProfile.rank2v2 <= 100){
                        ladder2v2Icon.setBackgroundResource(R.drawable.qingtong_1);
                }
                break;
            case  1:
                if(UserProfile.rank2v2 <= 8) {
                        ladder2v2Icon.setBackgroundResource(R.drawable.baiyin_4);
                }else
                if(UserProfile.rank2v2 <= 25){
                    ladder2v2Icon.setBackgroundResource(R.drawable.baiyin_3);
                } else
                if(UserProfile.rank2v2 <= 50){
                    ladder2v2Icon.setBackgroundResource(R.drawable.baiyin_2);
                }else
                if(UserProfile.rank2v2 <= 100){
                     ladder2v2Icon.setBackgroundResource(R.drawable.baiyin_1);
                }
                break;
            case  2:
                if(UserProfile.rank2v2 <= 8) {
                    ladder2v2Icon.setBackgroundResource(R.drawable.huangjin_4);
                }else
                if(UserProfile.rank2v2 <= 25){
                    ladder2v2Icon.setBackgroundResource(R.drawable.huangjin_3);
                } else
                if(UserProfile.rank2v2 <= 50){
                    ladder2v2Icon.setBackgroundResource(R.drawable.huangjin_2);
                }else
                if(UserProfile.rank2v2 <= 100){
                    ladder2v2Icon.setBackgroundResource(R.drawable.huangjin_1);
                }
                break;
            case  3:
                if(UserProfile.rank2v2 <= 8) {
                    ladder2v2Icon.setBackgroundResource(R.drawable.baijin_4);
                }else
                if(UserProfile.rank2v2 <= 25){
                    ladder2v2Icon.setBackgroundResource(R.drawable.baijin_3);
                } else
                if(UserProfile.rank2v2 <= 50){
                    ladder2v2Icon.setBackgroundResource(R.drawable.baijin_2);
                }else
                if(UserProfile.rank2v2 <= 100){
                    ladder2v2Icon.setBackgroundResource(R.drawable.baijin_1);
                }
                break;
            case  4:
                if(UserProfile.rank2v2 <= 8) {
                    ladder2v2Icon.setBackgroundResource(R.drawable.zuanshi_4);
                }else
                if(UserProfile.rank2v2 <= 25){
                    ladder2v2Icon.setBackgroundResource(R.drawable.zuanshi_3);
                } else
                if(UserProfile.rank2v2 <= 50){
                    ladder2v2Icon.setBackgroundResource(R.drawable.zuanshi_2);
                }else
                if(UserProfile.rank2v2 <= 100){
                    ladder2v2Icon.setBackgroundResource(R.drawable.zuanshi_1);
                }
                break;
            case  5:
                if(UserProfile.rank2v2 <= 8) {
                    ladder2v2Icon.setBackgroundResource(R.drawable.dashi_4);
                }else
                if(UserProfile.rank2v2 <= 25){
                    ladder2v2Icon.setBackgroundResource(R.drawable.dashi_3);
                } else
                if(UserProfile.rank2v2 <= 50){
                    ladder2v2Icon.setBackgroundResource(R.drawable.dashi_2);
                }else
                if(UserProfile.rank2v2 <= 100){
                    ladder2v2Icon.setBackgroundResource(R.drawable.dashi_1);
                }
                break;
        }

        // Same mapping as the 2v2 switch, applied to league3v3 and rank3v3 and setting only
        // ladder3v3Icon.
        switch (UserProfile.league3v3){
            case  -1:
                ladder3v3Icon.setBackgroundResource(R.drawable.notladder);
                break;
            case  0:
                if(UserProfile.rank3v3 <= 8){
                    ladder3v3Icon.setBackgroundResource(R.drawable.qingtong_4);
                }else
                if(UserProfile.rank3v3 <= 25){
                    ladder3v3Icon.setBackgroundResource(R.drawable.qingtong_3);
                } else
                if(UserProfile.rank3v3 <= 50){
                    ladder3v3Icon.setBackgroundResource(R.drawable.qingtong_2);
                }else
                if(UserProfile.rank3v3 <= 100){
                    ladder3v3Icon.setBackgroundResource(R.drawable.qingtong_1);
                }
                break;
            case  1:
                if(UserProfile.rank3v3 <= 8) {
                    ladder3v3Icon.setBackgroundResource(R.drawable.baiyin_4);
                }else
                if(UserProfile.rank3v3 <= 25){
                    ladder3v3Icon.setBackgroundResource(R.drawable.baiyin_3);
                } else
                if(UserProfile.rank3v3 <= 50){
                    ladder3v3Icon.setBackgroundResource(R.drawable.baiyin_2);
                }else
                if(UserProfile.rank3v3 <= 100){
                    ladder3v3Icon.setBackgroundResource(R.drawable.baiyin_1);
                }
                break;
            case  2:
                if(UserProfile.rank3v3 <= 8) {
                    ladder3v3Icon.setBackgroundResource(R.drawable.huangjin_4);
                }else
                if(UserProfile.rank3v3 <= 25){
                    ladder3v3Icon.setBackgroundResource(R.drawable.huangjin_3);
                } else
                if(UserProfile.rank3v3 <= 50){
                    ladder3v3Icon.setBackgroundResource(R.drawable.huangjin_2);
                }else
                if(UserProfile.rank3v3 <= 100){
                    ladder3v3Icon.setBackgroundResource(R.drawable.huangjin_1);
                }
                break;
            case  3:
                if(UserProfile.rank3v3 <= 8) {
                    ladder3v3Icon.setBackgroundResource(R.drawable.baijin_4);
                }else
                if(UserProfile.rank3v3 <= 25){
                    ladder3v3Icon.setBackgroundResource(R.drawable.baijin_3);
                } else
                if(UserProfile.rank3v3 <= 50){
                    ladder3v3Icon.setBackgroundResource(R.drawable.baijin_2);
                }else
                if(UserProfile.rank3v3 <= 100){
                    ladder3v3Icon.setBackgroundResource(R.drawable.baijin_1);
                }
                break;
            case  4:
                if(UserProfile.rank3v3 <= 8) {
                    ladder3v3Icon.setBackgroundResource(R.drawable.zuanshi_4);
                }else
                if(UserProfile.rank3v3 <= 25){
                    ladder3v3Icon.setBackgroundResource(R.drawable.zuanshi_3);
                } else
                if(UserProfile.rank3v3 <= 50){
                    ladder3v3Icon.setBackgroundResource(R.drawable.zuanshi_2);
                }else
                if(UserProfile.rank3v3 <= 100){
                    ladder3v3Icon.setBackgroundResource(R.drawable.zuanshi_1);
                }
                break;
            case  5:
                if(UserProfile.rank3v3 <= 8) {
                    ladder3v3Icon.setBackgroundResource(R.drawable.dashi_4);
                }else
                if(UserProfile.rank3v3 <= 25){
                    ladder3v3Icon.setBackgroundResource(R.drawable.dashi_3);
                } else
                if(UserProfile.rank3v3 <= 50){
                    ladder3v3Icon.setBackgroundResource(R.drawable.dashi_2);
                }else
                if(UserProfile.rank3v3 <= 100){
                    ladder3v3Icon.setBackgroundResource(R.drawable.dashi_1);
                }
                break;
        }

        // Same mapping as the 2v2 switch, applied to league4v4 and rank4v4 and setting only
        // ladder4v4Icon.
        switch (UserProfile.league4v4){
            case  -1:
                ladder4v4Icon.setBackgroundResource(R.drawable.notladder);
                break;
            case  0:
                if(UserProfile.rank4v4 <= 8){
                        ladder4v4Icon.setBackgroundResource(R.drawable.qingtong_4);
                }else
                if(UserProfile.rank4v4 <= 25){
                    ladder4v4Icon.setBackgroundResource(R.drawable.qingtong_3);
                } else
                if(UserProfile.rank4v4 <= 50){
                    ladder4v4Icon.setBackgroundResource(R.drawable.qingtong_2);
                }else
                if(UserProfile.rank4v4 <= 100){
                    ladder4v4Icon.setBackgroundResource(R.drawable.qingtong_1);
                }
                break;
            case  1:
                if(UserProfile.rank4v4 <= 8) {
                    ladder4v4Icon.setBackgroundResource(R.drawable.baiyin_4);
                }else
                if(UserProfile.rank4v4 <= 25){
                    ladder4v4Icon.setBackgroundResource(R.drawable.baiyin_3);
                } else
                if(UserProfile.rank4v4 <= 50){
                    ladder4v4Icon.setBackgroundResource(R.drawable.baiyin_2);
                }else
                if(UserProfile.rank4v4 <= 100){
                    ladder4v4Icon.setBackgroundResource(R.drawable.baiyin_1);
                }
                break;
            case  2:
                if(UserProfile.rank4v4 <= 8) {
                    ladder4v4Icon.setBackgroundResource(R.drawable.huangjin_4);
                }else
                if(UserProfile.rank4v4 <= 25){
                    ladder4v4Icon.setBackgroundResource(R.drawable.huangjin_3);
                } else
                if(UserProfile.rank4v4 <= 50){
                    ladder4v4Icon.setBackgroundResource(R.drawable.huangjin_2);
                }else
                if(UserProfile.rank4v4 <= 100){
                    ladder4v4Icon.setBackgroundResource(R.drawable.huangjin_1);
                }
                break;
            case  3:
                if(UserProfile.rank4v4 <= 8) {
                    ladder4v4Icon.setBackgroundResource(R.drawable.baijin_4);
                }else
                if(UserProfile.rank4v4 <= 25){
                    ladder4v4Icon.setBackgroundResource(R.drawable.baijin_3);
                } else
                if(UserProfile.rank4v4 <= 50){
                    ladder4v4Icon.setBackgroundResource(R.drawable.baijin_2);
                }else
                if(UserProfile.rank4v4 <= 100){
                    ladder4v4Icon.setBackgroundResource(R.drawable.baijin_1);
                }
                break;
            case  4:
                if(UserProfile.rank4v4 <= 8) {
                    ladder4v4Icon.setBackgroundResource(R.drawable.zuanshi_4);
                }else
                if(UserProfile.rank4v4 <= 25){
                    ladder4v4Icon.setBackgroundResource(R.drawable.zuanshi_3);
                } else
                if(UserProfile.rank4v4 <= 50){
                    ladder4v4Icon.setBackgroundResource(R.drawable.zuanshi_2);
                }else
                if(UserProfile.rank4v4 <= 100){
                    ladder4v4Icon.setBackgroundResource(R.drawable.zuanshi_1);
                }
                break;
            case  5:
                if(UserProfile.rank4v4 <= 8) {
                    ladder4v4Icon.setBackgroundResource(R.drawable.dashi_4);
                }else
                if(UserProfile.rank4v4 <= 25){
                    ladder4v4Icon.setBackgroundResource(R.drawable.dashi_3);
                } else
                if(UserProfile.rank4v4 <= 50){
                    ladder4v4Icon.setBackgroundResource(R.drawable.dashi_2);
                }else
                if(UserProfile.rank4v4 <= 100){
                    ladder4v4Icon.setBackgroundResource(R.drawable.dashi_1);
                }
                break;
        }
    }


    /**
     * Inflates the layout anew on each call, so every view reference, the profile values and all
     * listeners are rebuilt; onCreate and onActivityResult both call it. It shows whatever
     * UserProfile holds at that moment, since it does not run loadUserData itself.
     */
    public void initLayout() {
        // Initialize interface appearance
        setContentView(R.layout.xml_personalcenter);
        // The loading views are looked up here rather than in bindViews, and they start hidden on
        // every rebuild.
        loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        loadingSpinner = (ImageView) findViewById(R.id.add_loading_turn);
        loadingLayout.setVisibility(View.GONE);
        bindViews();
        logoutButton.setVisibility(View.VISIBLE);
        // Forces the middle and bottom sections visible whatever their state in the layout.
        middlePart.setVisibility(View.VISIBLE);
        bottomPart.setVisibility(View.VISIBLE);

        // Must follow bindViews, because updateProfile writes into the view fields bindViews has
        // just assigned.
        updateProfile();


        // Loads the avatar asynchronously from UserProfile.portraitUrl, which holds the stored
        // "url" value, into avatarView.
        imageLoader.displayImage(UserProfile.portraitUrl, avatarView, imageOptions);

        // Button setup
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without changing the login state.
                finish();
            }
        });
        // The logout button does not log out directly: each click builds a confirmation dialog,
        // and only its positive button calls logout.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogContext is this activity, set in onCreate; AlertDialog needs an Activity
                // context to show its window.
                logoutDialogBuilder = new AlertDialog.Builder(
                        dialogContext);
                logoutDialogBuilder.setMessage("小伙伴，确定要退出战网么？");
                logoutDialogBuilder.setTitle("确认提示");
                logoutDialogBuilder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                logout();
                            }
                        });
                // The cancel listener does nothing itself; an AlertDialog button press dismisses
                // the dialog on its own.
                logoutDialogBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

                logoutDialogBuilder.create().show();
            }
        });
        // Tapping the title also closes the screen, the same as the back button.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode,
            Intent data) {
        // Rebuild the screen for these request codes
        if (requestCode == 1 || requestCode == 3 || requestCode == 4 || requestCode == 5) {
            // resultCode and data are not read, and any other request code leaves the screen as it
            // is; the rebuild reads UserProfile, not PreferenceStore.
            initLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before content is added, and setContentView only happens
        // later in initLayout at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Built before initLayout because its displayImage call uses these options. The face
        // drawable stands in while loading, for an empty URI and on failure, and decoded images
        // are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.face)
                .showImageForEmptyUri(R.drawable.face)
                .showImageOnFail(R.drawable.face)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        // Runs before initLayout so updateProfile finds the UserProfile fields filled; a stored
        // league or rank that is not an integer throws from here.
        loadUserData();
        // Both static preference fields are reopened on the same private file each time onCreate
        // runs.
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only densityDpi decides the tier and bar width below.
        densityDpi = dm.densityDpi;

        // Bands: 240 to 319 dpi gives TIER_1 and a 48 px bar, 320 to 479 TIER_2 and 75, 480 and
        // above TIER_3 and 108. Below 240 nothing changes, leaving tier 0 and width 75; for
        // example, 420 dpi falls in the second band.
        if(densityDpi >= 240 && densityDpi < 320){
            densityTier = TIER_1;
            barWidth = 48;
        }else if(densityDpi >= 320 && densityDpi <480){
            densityTier = TIER_2;
            barWidth = 75;
        }else if(densityDpi >= 480){
            densityTier = TIER_3;
            barWidth = 108;
        }

        // Both assignments come before initLayout, whose logout handler builds its dialog on
        // dialogContext.
        dialogContext = this;
        instance = this;

        // This must be the last step, because it needs the UserProfile values, barWidth,
        // densityTier, imageOptions and dialogContext all set above.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer activity's reference when an older one is destroyed
        // after it was created; super.onDestroy then runs as usual.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
