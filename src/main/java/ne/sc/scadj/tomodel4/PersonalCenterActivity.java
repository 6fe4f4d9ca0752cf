/*
 * Shows the signed-in player's profile screen and handles logging out and the return from the
 * login flow. onCreate first copies saved values from LocalStorage into the shared static
 * ProfileState through loadProfileFromPrefs, then picks bar sizes from the screen density, then
 * calls setupView. setupView inflates the layout, binds the view fields in bindViews and draws
 * ProfileState in updateProfileViews, so ProfileState must be filled before the first draw. The
 * right title button loads a logout page in an embedded WebView and rebuilds the screen when the
 * page finishes. After a successful login, AvatarLoadTask downloads the avatar on a worker thread,
 * caches it, writes it to external storage and shows it.
 */
package ne.sc.scadj.tomodel4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import ne.sc.scadj.ProfileState;
import ne.sc.scadj.SCSList.ComboTable;
import ne.sc.scadj.util.ActivityUtil;
import ne.sdk.config.SdkConfig;
import com.netease.stats.StatsAgent;
import data.local.store.LocalStorage;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PersonalCenterActivity extends Activity {
    /**
     * Request codes that onActivityResult switches on. Codes 1, 3, 4 and 5 only redraw the screen,
     * and REQUEST_LOGIN runs the login follow-up. Code 2 has no case, so a result returned with it
     * changes nothing.
     */
    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;
    public static final int REQUEST_CODE_4 = 4;
    public static final int REQUEST_CODE_5 = 5;
    public static final int REQUEST_LOGIN = 6;
    
    /**
     * This section and middlePart are made visible in setupView and again after a successful
     * login.
     */
    public RelativeLayout bottomPart;  
    public RelativeLayout middlePart;
    
    public ImageView avatarImage;
    
    public TextView rightTitleButton;   
    /**
     * Filled from the default display in onCreate, which reads only densityDpi from it.
     */
    public DisplayMetrics displayMetrics = null;
    
    int densityDpi;
    /**
     * Full width in pixels that the three race XP bars in updateProfileViews scale to. It keeps 75
     * when densityDpi is below 240, because no density branch in onCreate matches.
     */
    public int avatarSizePx= 75;
    /**
     * Density bucket from 0 to 3 set in onCreate. Only bucket 1 changes anything: it gives the XP
     * bars a height of 7 px instead of 11.
     */
    public int densityLevel = 0;
    
    /**
     * Base file name that AvatarLoadTask passes to saveBitmap.
     */
    public String savedImageName="PersonImage";
    
    /**
     * Decoded avatars keyed by ProfileState.avatarUrl. Soft references let the garbage collector
     * free the bitmaps under memory pressure. The map is created in onCreate, so an AvatarLoadTask
     * must not run before that.
     */
    public HashMap<String, SoftReference<Bitmap>> bitmapCache = null;
	 
    /**
     * Shared singleton fetched in the constructor and used by setupView to show the avatar from
     * its URL.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Shows the face drawable while loading, for an empty URL and on failure. Images are cached in
     * memory and on disk, and RGB_565 stores two bytes per pixel.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    
    PersonalCenterActivity activityRef;
    
 // member variables    
    LayoutInflater inflater;  
    AlertDialog.Builder alertBuilder;
    WebView logoutWebView;
    ProgressDialog loadingDialog;
    /**
     * Static, so every instance shares the most recently opened preferences. Both prefs and
     * prefsEditor are assigned in onCreate.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editorCache,prefsEditor;
    /**
     * prefsFileName names the SharedPreferences file that onCreate opens in private mode.
     */
    String unusedStringO,unusedKeyP="approvelmer",prefsFileName="traplemer",unusedKeyR="datedate",unusedStringS,unusedStringT,unusedStringU;
    View placeholderView;
    
    ImageView ladder1v1Badge,ladderTeamBadge,terranLevelIcon,protossLevelIcon,zergLevelIcon,rank1v1Image,rank2v2Image,rank3v3Image,rank4v4Image;

    TextView leftTitleButton, titleText, personName,achievementNumText,ladder1v1Text,ladderTeamText,terranLevelText,protossLevelText,zergLevelText,terranWinsText,careerGamesText,protossWinsText,seasonGamesText,zergWinsText,totalLevelText,seasonText;
    Animation transitionAnimA, transitionAnimB, fadeAnim, slideUpAnim,transitionAnimC,slideDownAnim;
    String playerTitle;
    RelativeLayout headImageLayout;
    
    /**
     * Points at the most recently created instance. onDestroy clears it only if it still points at
     * that instance, so destroying an older instance leaves a newer one in place.
     */
    static PersonalCenterActivity personalCenterActivity=null;
    
	/**
	 * Setup order matters here: fill ProfileState, load animations and preferences, create the
	 * dialog and cache, measure density, then build the views last so that every field they read
	 * is ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the stats agent before any UI work, using the device id and the app key and
		// channel from SdkConfig; onPause and onResume report to it later.
		StatsAgent.init(this, SdkConfig.appKey, ActivityUtil.getDeviceId(this), SdkConfig.channel);
		// Must run before setContentView, which happens in setupView. Android rejects a window
		// feature requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()  
		.showImageOnLoading(ne.sc.scadj.R.drawable.face)
		.showImageForEmptyUri(ne.sc.scadj.R.drawable.face)   
		.showImageOnFail(ne.sc.scadj.R.drawable.face)  
		.cacheInMemory(true)  
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build(); 
		
		// Parses eight stored ladder values with Integer.parseInt, so the stored level_ and rank_
		// entries must hold integer text or onCreate throws NumberFormatException.
		loadProfileFromPrefs();
		inflater = LayoutInflater.from(this);
		fadeAnim = AnimationUtils.loadAnimation(this,ne.sc.scadj.R.anim.transparent_view);
		slideUpAnim = AnimationUtils.loadAnimation(this,ne.sc.scadj.R.anim.up);
		slideDownAnim = AnimationUtils.loadAnimation(this,ne.sc.scadj.R.anim.down);
		prefs = getSharedPreferences(prefsFileName, Activity.MODE_PRIVATE);
		// The editor is taken from the same private preferences file that prefs reads.
		prefsEditor = getSharedPreferences(prefsFileName, Activity.MODE_PRIVATE).edit();
		bitmapCache=new HashMap<String, SoftReference<Bitmap>>();
		// Shown by AvatarLoadTask.onPreExecute and dismissed in showAvatar once the download ends,
		// whether or not it succeeded.
		loadingDialog=new ProgressDialog(PersonalCenterActivity.this);
		loadingDialog.setTitle("请稍后");
		loadingDialog.setMessage("玩命加载中。。。");
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Worked mapping: 240 dpi gives bucket 1 and a 48 px bar; 320 or 400 dpi gives bucket 2
		// and 75 px; 480 dpi or more gives bucket 3 and 108 px; below 240 keeps bucket 0 and 75
		// px.
		densityDpi=displayMetrics.densityDpi;
		if(densityDpi>=240&&densityDpi<320){
			densityLevel= 1;
			avatarSizePx=48;
		}
		else if(densityDpi>=320&&densityDpi<480){
			avatarSizePx=75;
			densityLevel=2;
		}
		else if(densityDpi>=480){
			avatarSizePx=108;
			densityLevel=3;
		}
		
		// activityRef and the static personalCenterActivity both hold this instance; only the
		// static one is released, in onDestroy.
		activityRef =this;
		personalCenterActivity=this;
		setupView();
	}


	/**
	 * Rebuilds the whole screen. It is called from onCreate, from onActivityResult and when the
	 * logout page finishes. setContentView replaces the view tree, so the view fields must be
	 * bound again and the listeners attached again every time.
	 */
	public void setupView(){
		setContentView(ne.sc.scadj.R.layout.xml_personalcenter);

		// Must follow setContentView. Before that, findViewById finds none of these ids and the
		// fields would be null.
		bindViews();

		// Makes these visible again on every rebuild, whatever state they were in before.
		rightTitleButton.setVisibility(View.VISIBLE);
		middlePart.setVisibility(View.VISIBLE);
		bottomPart.setVisibility(View.VISIBLE);
		// Draws the text, bars and badges from ProfileState as it stands now; nothing is reloaded
		// from storage here.
		updateProfileViews();

		// Loads the avatar asynchronously from the saved URL. Through displayOptions, the face
		// placeholder covers the loading, empty and failed cases.
		imageLoader.displayImage(ProfileState.avatarUrl,avatarImage,displayOptions);
        // left title button		
		leftTitleButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// finish() ends this screen without setting a result; the title text below does
				// the same.
				finish();				
			}
		});
		// Tapping logout loads the logout URL in the embedded WebView, and the screen is rebuilt
		// when that page finishes.
		rightTitleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadLogoutPage();
			}
		});

		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Looks up every view the screen uses and stores it in a field. It also sets the fixed title
	 * text, the logout button background and the initial visibility of both title buttons.
	 */
	void bindViews() {
		leftTitleButton = (TextView) findViewById(ne.sc.scadj.R.id.ivTitleBtnLeft);
		leftTitleButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(ne.sc.scadj.R.id.ivTitleName);
		titleText.setText("个人中心");
		
        rightTitleButton = (TextView) findViewById(ne.sc.scadj.R.id.ivTitleBtnRight);
        rightTitleButton.setBackgroundResource(ne.sc.scadj.R.drawable.btn_logout);
        rightTitleButton.setVisibility(View.VISIBLE);
		bottomPart = (RelativeLayout) findViewById(ne.sc.scadj.R.id.bottom_part);
		middlePart = (RelativeLayout) findViewById(ne.sc.scadj.R.id.middle_part);

        personName = (TextView) findViewById(ne.sc.scadj.R.id.person_name);
        achievementNumText=(TextView) findViewById(ne.sc.scadj.R.id.achievementNum);
        ladder1v1Text=(TextView) findViewById(ne.sc.scadj.R.id.a1v1text);
        ladderTeamText=(TextView) findViewById(ne.sc.scadj.R.id.teamtext);
        terranLevelText=(TextView) findViewById(ne.sc.scadj.R.id.leveltext_t);
        protossLevelText=(TextView) findViewById(ne.sc.scadj.R.id.leveltext_p);
        zergLevelText=(TextView) findViewById(ne.sc.scadj.R.id.leveltext_z);
        terranWinsText=(TextView) findViewById(ne.sc.scadj.R.id.line1text2);
        careerGamesText=(TextView) findViewById(ne.sc.scadj.R.id.line1text4);
        protossWinsText=(TextView) findViewById(ne.sc.scadj.R.id.line2text2);
        seasonGamesText=(TextView) findViewById(ne.sc.scadj.R.id.line2text4);
        zergWinsText=(TextView) findViewById(ne.sc.scadj.R.id.line3text2);
        totalLevelText=(TextView) findViewById(ne.sc.scadj.R.id.level);
        seasonText=(TextView) findViewById(ne.sc.scadj.R.id.season1);
        avatarImage =(ImageView) findViewById(ne.sc.scadj.R.id.imageView1);
        ladder1v1Badge=(ImageView)findViewById(ne.sc.scadj.R.id.a1v1pic);
        ladderTeamBadge=(ImageView)findViewById(ne.sc.scadj.R.id.teampic);
        terranLevelIcon=(ImageView)findViewById(ne.sc.scadj.R.id.level_t);
        protossLevelIcon=(ImageView)findViewById(ne.sc.scadj.R.id.level_p);
        zergLevelIcon=(ImageView)findViewById(ne.sc.scadj.R.id.level_z);
        rank1v1Image=(ImageView)findViewById(ne.sc.scadj.R.id.a1v1showpic);
        rank2v2Image=(ImageView)findViewById(ne.sc.scadj.R.id.a2v2showpic);
        rank3v3Image=(ImageView)findViewById(ne.sc.scadj.R.id.a3v3showpic);
        rank4v4Image=(ImageView)findViewById(ne.sc.scadj.R.id.a4v4showpic);
        headImageLayout=(RelativeLayout)findViewById(ne.sc.scadj.R.id.headImageRe);
        // This WebView is used only by loadLogoutPage. It is bound again on every rebuild, so
        // later loads use the new view.
        logoutWebView= (WebView) findViewById(ne.sc.scadj.R.id.webView_logout);
	}
	
	/**
	 * Renders ProfileState in three parts: the title and season labels, the per-race XP bar
	 * widths, and the career and ladder badges. Every field it reads must be filled first; several
	 * XP and rank strings are dereferenced without a null check.
	 */
	public void updateProfileViews(){
		//判断战队是否存在返回相应字符串
		if(ProfileState.clanTag==null||ProfileState.clanTag.equals("null")||ProfileState.clanTag.equals("")){
			playerTitle=ProfileState.displayName;
		}else{
			// A real clan tag goes in brackets before the name, so tag ABC and name Foo give
			// [ABC]Foo. A null tag, the text "null" or an empty tag leave the name alone.
			playerTitle="["+ProfileState.clanTag+"]"+ProfileState.displayName;
		}
		
		// Builds year + 年 + 第 + number + 赛季 from two raw strings; whatever text they hold is shown
		// as it is.
		String seasonLabel=ProfileState.seasonYear+"年"+"第"+ProfileState.seasonNumber+"赛季";
		
		personName.setText(playerTitle);
        seasonText.setText(seasonLabel);
        //设置等级栏条柱状	
		ViewGroup.LayoutParams layoutParams =terranLevelIcon.getLayoutParams();
		// getLayoutParams returns the view's own params object. It is changed in place, then
		// passed back with setLayoutParams so the view lays itself out again.
		switch(densityLevel){
		case 1: layoutParams.height=7;
		 break;
		case 2:layoutParams.height=11;
		break;
		case 3:layoutParams.height=11;
		break;
		default:
			layoutParams.height=11;
		}
		
		// Width is current*full/total in integer math, multiplying first to keep precision. For
		// example, current 300, total 1000 and full 75 give 22500/1000 = 22 px. A current of "-1"
		// or null draws 73 px, and a total of "0" throws ArithmeticException.
		if(ProfileState.terranCurrentXp!=null&&!ProfileState.terranCurrentXp.equals("-1")){
		layoutParams.width=Integer.parseInt(ProfileState.terranCurrentXp)*avatarSizePx/(Integer.parseInt(ProfileState.terranTotalXp));
		}else{
			layoutParams.width=(avatarSizePx-2)+0;
		}
		
			// Caps the bar when current exceeds total: for example 1200/1000 at 75 gives 90, which
			// becomes 73. A width exactly equal to avatarSizePx is kept.
			if(layoutParams.width>avatarSizePx){
				layoutParams.width=(avatarSizePx-2)+0;
			}
		terranLevelIcon.setLayoutParams(layoutParams);
		
		ViewGroup.LayoutParams layoutParams2 =protossLevelIcon.getLayoutParams();
		switch(densityLevel){
		case 1: layoutParams2.height=7;
		 break;
		case 2:layoutParams2.height=11;
		break;
		case 3:layoutParams2.height=11;
		break;
		default:
			layoutParams2.height=11;
		}
		// Same scaling as the terran bar, but protossCurrentXp has no null check, so it must be
		// non-null here.
		if(!ProfileState.protossCurrentXp.equals("-1"))
		{layoutParams2.width=Integer.parseInt(ProfileState.protossCurrentXp)*avatarSizePx/(Integer.parseInt(ProfileState.protossTotalXp));
		}
		else
		{layoutParams2.width=(avatarSizePx-2)+0;
		}
		if(layoutParams2.width>avatarSizePx)
		{layoutParams2.width=(avatarSizePx-2)+0;
		}
		protossLevelIcon.setLayoutParams(layoutParams2);
		
		ViewGroup.LayoutParams layoutParams3 =zergLevelIcon.getLayoutParams();
		switch(densityLevel){
		case 1: layoutParams3.height=7;
		 break;
		case 2:layoutParams3.height=11;
		break;
		case 3:layoutParams3.height=11;
		break;
		default:
			layoutParams3.height=11;
		}
	
		// Zerg bar uses the same formula, cap and non-null precondition as the protoss bar.
		if(!ProfileState.zergCurrentXp.equals("-1"))
		{layoutParams3.width=Integer.parseInt(ProfileState.zergCurrentXp)*avatarSizePx/(Integer.parseInt(ProfileState.zergTotalXp));
		}
		else
		{layoutParams3.width=(avatarSizePx-2)+0;
		}
		if(layoutParams3.width>avatarSizePx)
		{layoutParams3.width=(avatarSizePx-2)+0;
		}
		zergLevelIcon.setLayoutParams(layoutParams3);
       
        // The text "null" marks missing points; the label then keeps whatever text the layout gave
        // it.
        if(!ProfileState.totalPoints.equals("null")){
        	achievementNumText.setText(ProfileState.totalPoints);
        }
        // Matches the stored rank name exactly and shows its label and tier-1 badge. The text
        // "null" shows the no-record badge; any other unmatched text leaves both views as they
        // were.
        if(!ProfileState.highest1v1Rank.equals("null")){
        	if(ProfileState.highest1v1Rank.equals("BRONZE")){
        		ladder1v1Text.setText("青铜（生涯最高）");
        		ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_1);
        		}
        		else if(ProfileState.highest1v1Rank.equals("SILVER")){
        			ladder1v1Text.setText("白银（生涯最高）");
        			ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_1);
        		}
        		else if(ProfileState.highest1v1Rank.equals("GOLD")){
        			ladder1v1Text.setText("黄金（生涯最高）");
        			ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_1);
        		}
        		else if(ProfileState.highest1v1Rank.equals("PLATINUM")){
        			ladder1v1Text.setText("白金（生涯最高）");
        			ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_1);
        		}
        		else if(ProfileState.highest1v1Rank.equals("DIAMOND")){
        			ladder1v1Text.setText("钻石（生涯最高）");
        			ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_1);
        		}
        		else if(ProfileState.highest1v1Rank.equals("MASTER")){
        			ladder1v1Text.setText("大师（生涯最高）");
        			ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_1);
        		}
        		else if(ProfileState.highest1v1Rank.equals("GRANDMASTER")){
        			ladder1v1Text.setText("宗师（生涯最高）");
        			ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.zongshi_1);
        		}
		}else{
			ladder1v1Text.setText("无赛场生涯纪录");ladder1v1Badge.setBackgroundResource(ne.sc.scadj.R.drawable.notladder);
		}

		// Team rank uses the same exact-match table as the 1v1 rank; the order of the branches has
		// no effect because every comparison is an equality test.
		if(!ProfileState.highestTeamRank.equals("null")){
			if(ProfileState.highestTeamRank.equals("BRONZE")){
				ladderTeamText.setText("青铜（生涯最高）");
				ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_1);
				}
				else if(ProfileState.highestTeamRank.equals("SILVER")){
					ladderTeamText.setText("白银（生涯最高）");
					ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_1);
				}
				else if(ProfileState.highestTeamRank.equals("GOLD")){
					ladderTeamText.setText("黄金（生涯最高）");
					ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_1);
				}
				else if(ProfileState.highestTeamRank.equals("PLATINUM")){
					ladderTeamText.setText("白金（生涯最高）");
					ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_1);
				}
				else if(ProfileState.highestTeamRank.equals("MASTER")){
					ladderTeamText.setText("大师（生涯最高）");
					ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_1);
				}

				else if(ProfileState.highestTeamRank.equals("DIAMOND")){
					ladderTeamText.setText("钻石（生涯最高）");
					ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_1);
				}
				else if(ProfileState.highestTeamRank.equals("GRANDMASTER")){
        			ladderTeamText.setText("宗师（生涯最高）");
        			ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.zongshi_1);
        		}
		}else{
			ladderTeamText.setText("无赛场生涯纪录");ladderTeamBadge.setBackgroundResource(ne.sc.scadj.R.drawable.notladder);
		}
		
		
		// The race levels are shown after the word 等级 and a space, with the stored strings used as
		// they are.
		terranLevelText.setText("等级"+" "+ProfileState.terranLevel);
		
		protossLevelText.setText("等级"+" "+ProfileState.protossLevel);
		zergLevelText.setText("等级"+" "+ProfileState.zergLevel);
		// Win and game counts are passed straight to setText as strings; setText's int overload
		// would treat a number as a resource id.
		terranWinsText.setText(ProfileState.terranWins);
		careerGamesText.setText(ProfileState.careerTotalGames);
		protossWinsText.setText(ProfileState.protossWins);
		seasonGamesText.setText(ProfileState.seasonTotalGames);
		zergWinsText.setText(ProfileState.zergWins);
		
		totalLevelText.setText(ProfileState.totalLevel);

		// Level -1 shows the no-ladder badge and the plain avatar frame. Levels 0 to 5 pick a
		// league frame, then a badge tier from the rank: 8 or less gives _4, 25 or less _3, 50 or
		// less _2 and 100 or less _1. For example, level 2 with rank 30 gives huangjin_2. A rank
		// above 100 leaves the badge unchanged.
		switch(ProfileState.ladder1v1Level){
		case -1:rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.notladder);headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_none);
		break;
		case 0:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_qt);
			if(ProfileState.ladder1v1Rank<=8)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_4);
			}
		else if(ProfileState.ladder1v1Rank<=25)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_3);
		}
		else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_2);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_1);
		}
		break;
		case 1:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_by);
			if(ProfileState.ladder1v1Rank<=8)
			
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_4);
			}else
		if(ProfileState.ladder1v1Rank<=25)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_3);
		}
		else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_2);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_1);
		}
		break;
		case 2:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_gold);
			if(ProfileState.ladder1v1Rank<=8)
			
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_4);
			}
		else if(ProfileState.ladder1v1Rank<=25)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_3);
		}
		else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_2);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_1);
		}
		break;
		case 3:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_bj);
		
			if(ProfileState.ladder1v1Rank<=8)
			
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_4);
			}
			else if(ProfileState.ladder1v1Rank<=25)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_3);
		}
		else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_2);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_1);
		}
		break;
		case 4:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_zs);
			
			if(ProfileState.ladder1v1Rank<=8)
			
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_4);
			}
			else if(ProfileState.ladder1v1Rank<=25)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_3);
		}
		else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_2);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_1);
		}
		break;
		case 5:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_mster);
					if(ProfileState.ladder1v1Rank<=8)
			
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_4);
			}
			else if(ProfileState.ladder1v1Rank<=25)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_3);
		}
		else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_2);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_1);
		}
		break;
		// Level 6 uses wider tier limits of 16, 50, 100 and 200. For example, rank 120 gives
		// zongshi_1, and a rank above 200 leaves the badge unchanged.
		case 6:headImageLayout.setBackgroundResource(ne.sc.scadj.R.drawable.face_zhs);
					if(ProfileState.ladder1v1Rank<=16)
			
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zongshi_4);
			}
			else if(ProfileState.ladder1v1Rank<=50)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zongshi_3);
		}
		else if(ProfileState.ladder1v1Rank<=100)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zongshi_2);
		}
		else if(ProfileState.ladder1v1Rank<=200)
		{rank1v1Image.setBackgroundResource(ne.sc.scadj.R.drawable.zongshi_1);
		}
		break;
		default:break;
		}
		// The team ladders use the same tier limits as 1v1 but do not change the avatar frame.
		// Only levels -1 to 5 are handled, so level 6 falls to default and leaves the badge
		// unchanged.
		switch(ProfileState.ladder2v2Level){
		case -1:rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.notladder);
		break;
		case 0:
					if(ProfileState.ladder2v2Rank<=8)
			
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_4);
			}
			else if(ProfileState.ladder2v2Rank<=25)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_3);
		}
		else if(ProfileState.ladder2v2Rank<=50)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_2);
		}
		else if(ProfileState.ladder2v2Rank<=100)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_1);
		}
		break;
		case 1:
					if(ProfileState.ladder2v2Rank<=8)
			
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_4);
			}
			else if(ProfileState.ladder2v2Rank<=25)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_3);
		}
		else if(ProfileState.ladder2v2Rank<=50)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_2);
		}
		else if(ProfileState.ladder2v2Rank<=100)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_1);
		}
		break;
		case 2:
					if(ProfileState.ladder2v2Rank<=8)
			
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_4);
			}
			else if(ProfileState.ladder2v2Rank<=25)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_3);
		}
		else if(ProfileState.ladder2v2Rank<=50)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_2);
		}
		else if(ProfileState.ladder2v2Rank<=100)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_1);
		}
		break;
		case 3:
					if(ProfileState.ladder2v2Rank<=8)
			
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_4);
			}
			else if(ProfileState.ladder2v2Rank<=25)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_3);
		}
		else if(ProfileState.ladder2v2Rank<=50)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_2);
		}
		else if(ProfileState.ladder2v2Rank<=100)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_1);
		}
		break;
		case 4:
					if(ProfileState.ladder2v2Rank<=8)
			
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_4);
			}
			else if(ProfileState.ladder2v2Rank<=25)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_3);
		}
		else if(ProfileState.ladder2v2Rank<=50)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_2);
		}
		else if(ProfileState.ladder2v2Rank<=100)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_1);
		}
		break;
		case 5:
					if(ProfileState.ladder2v2Rank<=8)
			
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_4);
			}
			else if(ProfileState.ladder2v2Rank<=25)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_3);
		}
		else if(ProfileState.ladder2v2Rank<=50)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_2);
		}
		else if(ProfileState.ladder2v2Rank<=100)
		{rank2v2Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_1);
		}
		break;
		default:break;
		}
		// The 3v3 badge uses exactly the same mapping as the 2v2 one.
		switch(ProfileState.ladder3v3Level){
		case -1:rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.notladder);
		break;
		case 0:
					if(ProfileState.ladder3v3Rank<=8)
			
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_4);
			}
			else if(ProfileState.ladder3v3Rank<=25)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_3);
		}
		else if(ProfileState.ladder3v3Rank<=50)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_2);
		}
		else if(ProfileState.ladder3v3Rank<=100)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_1);
		}
		break;
		case 1:
					if(ProfileState.ladder3v3Rank<=8)
			
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_4);
			}
			else if(ProfileState.ladder3v3Rank<=25)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_3);
		}
		else if(ProfileState.ladder3v3Rank<=50)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_2);
		}
		else if(ProfileState.ladder3v3Rank<=100)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_1);
		}
		break;
		case 2:
					if(ProfileState.ladder3v3Rank<=8)
			
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_4);
			}
			else if(ProfileState.ladder3v3Rank<=25)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_3);
		}
		else if(ProfileState.ladder3v3Rank<=50)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_2);
		}
		else if(ProfileState.ladder3v3Rank<=100)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_1);
		}
		break;
		case 3:
					if(ProfileState.ladder3v3Rank<=8)
			
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_4);
			}
			else if(ProfileState.ladder3v3Rank<=25)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_3);
		}
		else if(ProfileState.ladder3v3Rank<=50)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_2);
		}
		else if(ProfileState.ladder3v3Rank<=100)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_1);
		}
		break;
		case 4:
					if(ProfileState.ladder3v3Rank<=8)
			
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_4);
			}
			else if(ProfileState.ladder3v3Rank<=25)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_3);
		}
		else if(ProfileState.ladder3v3Rank<=50)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_2);
		}
		else if(ProfileState.ladder3v3Rank<=100)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_1);
		}
		break;
		case 5:
					if(ProfileState.ladder3v3Rank<=8)
			
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_4);
			}
			else if(ProfileState.ladder3v3Rank<=25)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_3);
		}
		else if(ProfileState.ladder3v3Rank<=50)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_2);
		}
		else if(ProfileState.ladder3v3Rank<=100)
		{rank3v3Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_1);
		}
		break;
		default:break;
		}
		// The 4v4 badge uses exactly the same mapping as the 2v2 one.
		switch(ProfileState.ladder4v4Level){
		case -1:rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.notladder);
		break;
		case 0:
			if(ProfileState.ladder4v4Rank<=8)
			
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_4);
			}
			else if(ProfileState.ladder4v4Rank<=25)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_3);
		}
		else if(ProfileState.ladder4v4Rank<=50)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_2);
		}
		else if(ProfileState.ladder4v4Rank<=100)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.qingtong_1);
		}
		break;
		case 1:
			if(ProfileState.ladder4v4Rank<=8)
			
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_4);
			}
			else if(ProfileState.ladder4v4Rank<=25)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_3);
		}
		else if(ProfileState.ladder4v4Rank<=50)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_2);
		}
		else if(ProfileState.ladder4v4Rank<=100)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baiyin_1);
		}
		break;
		case 2:
			if(ProfileState.ladder4v4Rank<=8)
			
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_4);
			}
			else if(ProfileState.ladder4v4Rank<=25)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_3);
		}
		else if(ProfileState.ladder4v4Rank<=50)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_2);
		}
		else if(ProfileState.ladder4v4Rank<=100)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.huangjin_1);
		}
		break;
		case 3:
			if(ProfileState.ladder4v4Rank<=8)
			
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_4);
			}
			else if(ProfileState.ladder4v4Rank<=25)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_3);
		}
		else if(ProfileState.ladder4v4Rank<=50)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_2);
		}
		else if(ProfileState.ladder4v4Rank<=100)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.baijin_1);
		}
		break;
		case 4:
			if(ProfileState.ladder4v4Rank<=8)
			
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_4);
			}
			else if(ProfileState.ladder4v4Rank<=25)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_3);
		}
		else if(ProfileState.ladder4v4Rank<=50)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_2);
		}
		else if(ProfileState.ladder4v4Rank<=100)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.zuanshi_1);
		}
		break;
		case 5:
			if(ProfileState.ladder4v4Rank<=8)
			
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_4);
			}
			else if(ProfileState.ladder4v4Rank<=25)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_3);
		}
		else if(ProfileState.ladder4v4Rank<=50)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_2);
		}
		else if(ProfileState.ladder4v4Rank<=100)
		{rank4v4Image.setBackgroundResource(ne.sc.scadj.R.drawable.dashi_1);
		}
		break;
		default:break;
		}
	}

	
	/**
	 * resultCode and data are never read. The login branch depends only on the ProfileState flags
	 * loginSuccess and noProfile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_CODE_1:
		case REQUEST_CODE_3:	
		case REQUEST_CODE_4:
		case REQUEST_CODE_5:
			// Rebuilds the screen from the current ProfileState after one of these screens
			// returns.
			setupView();
			break;

		case REQUEST_LOGIN:
			if (ProfileState.loginSuccess) {
				// execute receives the String[] itself as its varargs array, so doInBackground can
				// cast params back to String[] without error.
				new AvatarLoadTask().execute(new String[]{ProfileState.avatarUrl});
				rightTitleButton.setVisibility(View.VISIBLE);
				middlePart.setVisibility(View.VISIBLE);
				bottomPart.setVisibility(View.VISIBLE);
				// Keeps the logged-in name on ComboTable and also stores it in LocalStorage under
				// login_name_profileName.
				ComboTable.loginName=ProfileState.displayName;
				LocalStorage.put("login_name_profileName",ComboTable.loginName);
				// Redraws from ProfileState as it is in memory; nothing is reloaded from storage
				// on this path.
				updateProfileViews();
			}
			else if(ProfileState.noProfile) {
				// Shown only when the login did not succeed and no playable profile exists. If
				// neither flag is set, the login result changes nothing.
				alertBuilder=new AlertDialog.Builder(PersonalCenterActivity.this);
				alertBuilder.setMessage("无可用角色，请先在星际争霸中创建角色");
				alertBuilder.setTitle("提示");
				alertBuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();	
							}
						});
                AlertDialog alertDialog=alertBuilder.create();
				alertDialog.show();
			}
			break;
		}
				
	}

	/**
	 * Loads ProfileState.logoutUrl in the embedded WebView. The client set next rebuilds the whole
	 * screen each time a page finishes loading in that view.
	 */
	final void loadLogoutPage(){  
		logoutWebView.loadUrl(ProfileState.logoutUrl);
		logoutWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				setupView();
			}
		});
	} 
  
	 /**
	  * Inner, non-static task, so it uses the activity's dialog, cache and views. onPreExecute and
	  * onPostExecute run on the UI thread, and doInBackground runs on a worker thread.
	  */
	 public class AvatarLoadTask extends AsyncTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			// result is whatever downloadBitmap returned, which may be null.
			Bitmap image=(Bitmap)result;
			showAvatar(image);			
		}

		@Override
		protected Object doInBackground(Object... params) {
			return downloadBitmap((String[])params);
		}

  /**
   * Sends a GET to url[0]. A status other than 200 returns null, and a body that does not decode
   * also returns null. On success it caches the bitmap, writes a copy to storage and returns the
   * original. Protocol and I/O errors are only printed, and the method then returns the bitmap
   * decoded so far, or null.
   */
  protected Bitmap downloadBitmap(String... url) {  

	  // A new client is made for each call, and its connection manager is shut down in finally on
	  // every path.
	  HttpClient httpClient = new DefaultHttpClient();  
	  HttpGet httpGet = new HttpGet(url[0]);  
	 
	  Bitmap bitmap = null;
	  try {
		  HttpResponse httpResponse = httpClient.execute(httpGet);  
		  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
			  // Reads the whole response body into memory before decoding it.
			  byte[] imgByte = EntityUtils.toByteArray(httpResponse.getEntity());  
			  bitmap = BitmapFactory.decodeByteArray(imgByte,0,imgByte.length);  
			  if (bitmap == null) {
				  return null;
			  }
			  // The cache key is the current ProfileState.avatarUrl rather than url[0]; the login
			  // caller passes that same URL.
			  bitmapCache.put(ProfileState.avatarUrl, new SoftReference<Bitmap>(bitmap));
			  
			  //保存头像到缓存
			  //将图片转换为字节流
			  ByteArrayOutputStream baos=new ByteArrayOutputStream();
			
			  //调用compress()将图片压缩成PNG字节流，100表示不压缩
			  bitmap.compress(CompressFormat.PNG, 100, baos);
			  //返回字节流数组
			  byte[] bitmapByte =baos.toByteArray();
			
			  
			  // A second bitmap is decoded from the PNG bytes and only that copy is saved; the
			  // caller gets the first bitmap.
			  Bitmap imageBitmap = BitmapFactory.decodeByteArray(bitmapByte,  0, bitmapByte.length); 
			  
			  
			  saveBitmap(savedImageName, imageBitmap);
				
		  }  
	  } catch (ClientProtocolException e) {  
		  e.printStackTrace();  
	  } catch (IOException e) {  
		  e.printStackTrace();  
	  } finally {
		  httpClient.getConnectionManager().shutdown();
	  }
	  // Null unless a 200 response decoded into an image.
	  return bitmap; 
  }  
  /**
   * Writes bm as PNG bytes to external storage at /sdcard/ followed by the name and the .jpg
   * ending, replacing any earlier file.
   */
  public void saveBitmap(String name,Bitmap bm) {   
      File f = new File("/sdcard/"+name+".jpg");
      // Failing to create the file is only logged. Whether anything gets written is decided when
      // the stream is opened below.
      if (!f.exists()) {
       try {
        f.createNewFile();
       } catch (IOException e) {
        e.printStackTrace();
       }
      
      }
      try {
       f.createNewFile();
      } catch (IOException e) {
       // ignored
      }
      FileOutputStream out;
      try {
       // Opening the stream truncates an existing file, so each save replaces the previous avatar.
       out = new FileOutputStream(f);
      } catch (Exception e) {
       e.printStackTrace();
       out = null;
      }
      // If the file could not be opened, nothing is written and no error reaches the caller.
      if (out == null) {
       return;
      }
      // Any quality value is ignored because PNG is lossless.
      bm.compress(CompressFormat.PNG, 100, out);
      try {
       out.flush();
      } catch (IOException e) {
       e.printStackTrace();
      }
      // Flush and close failures are each only printed, so the method always returns normally.
      try {
       out.close();
      } catch (IOException e) {
       e.printStackTrace();
      }
     }

	
  /**
   * Runs on the UI thread from onPostExecute. A null bitmap clears the avatar view, and the
   * loading dialog is dismissed in every case.
   */
  protected void showAvatar(Bitmap bitmap) {  
	  if(avatarImage!=null)
	  {
		  avatarImage.setImageBitmap(bitmap); 
	  }
		  
	  loadingDialog.dismiss();
	  // The toast appears only when the stored LogOut value is "0". LocalStorage.get must return
	  // non-null here, or equals throws.
	  if(LocalStorage.get("LogOut").equals("0"))
	  {
		  Toast.makeText(getApplicationContext(), "登陆成功",Toast.LENGTH_SHORT).show();
	  }
  }
		
		
	}
	
	/**
	 * Static, so it can run before any view exists. It copies the LocalStorage values into the
	 * static ProfileState fields, most as raw strings. The eight ladder level and rank values are
	 * parsed to int, so each must hold integer text or NumberFormatException is thrown.
	 */
	public static void loadProfileFromPrefs() {


		// updateProfileViews treats the text "null" as missing for points and ranks, so stored
		// values are kept as strings here, not converted.
		ProfileState.totalPoints = LocalStorage.get("totalPoints");
		ProfileState.highest1v1Rank = LocalStorage.get("highest1v1Rank");
		ProfileState.highestTeamRank = LocalStorage.get("highestTeamRank");
		ProfileState.terranLevel = LocalStorage.get("terran_Level");
		ProfileState.protossLevel = LocalStorage.get("protoss_Level");
		ProfileState.zergLevel = LocalStorage.get("zerg_Level");
		ProfileState.terranWins = LocalStorage.get("terranWins");
		ProfileState.careerTotalGames = LocalStorage.get("careerTotalGames");
		ProfileState.protossWins = LocalStorage.get("protossWins");
		ProfileState.seasonTotalGames = LocalStorage.get("seasonTotalGames");
		ProfileState.zergWins = LocalStorage.get("zergWins");
		ProfileState.totalLevel = LocalStorage.get("total_level");
		// Ladder levels run from -1 for unranked up to 6 as handled in updateProfileViews; ranks
		// are compared against tier limits there.
		ProfileState.ladder1v1Level = Integer.parseInt(LocalStorage.get("level_11"));
		ProfileState.ladder1v1Rank = Integer.parseInt(LocalStorage.get("rank_1v1"));
		ProfileState.ladder2v2Level = Integer.parseInt(LocalStorage.get("level_22"));
		ProfileState.ladder2v2Rank = Integer.parseInt(LocalStorage.get("rank_2v2"));
		ProfileState.ladder3v3Level = Integer.parseInt(LocalStorage.get("level_33"));
		ProfileState.ladder3v3Rank = Integer.parseInt(LocalStorage.get("rank_3v3"));
		ProfileState.ladder4v4Level = Integer.parseInt(LocalStorage.get("level_44"));
		ProfileState.ladder4v4Rank = Integer.parseInt(LocalStorage.get("rank_4v4"));
		ProfileState.zergTotalXp = LocalStorage.get("zTXP");
		ProfileState.zergCurrentXp = LocalStorage.get("zCXP");
		ProfileState.terranTotalXp = LocalStorage.get("tTXP");
		ProfileState.terranCurrentXp = LocalStorage.get("tCXP");
		ProfileState.protossTotalXp = LocalStorage.get("pTXP");
		ProfileState.protossCurrentXp = LocalStorage.get("pCXP");
		ProfileState.clanTag = LocalStorage.get("clanTag");
		ProfileState.displayName = LocalStorage.get("displayName");
		ProfileState.seasonYear = LocalStorage.get("seasonYear");
		ProfileState.seasonNumber = LocalStorage.get("seasonNumber");
		ProfileState.profileId = LocalStorage.get("profileId");
		// The key battalTag is read as it stands; a different spelling would read another entry.
		ProfileState.battleTag = LocalStorage.get("battalTag");
		// This is the URL that setupView's image loader displays and the login path downloads.
		ProfileState.avatarUrl = LocalStorage.get("url");
	}
        
/**
 * Runs before onCreate, so imageLoader is ready for setupView. The library requires
 * ImageLoader.init with a configuration before displayImage, or it throws IllegalStateException.
 */
public PersonalCenterActivity() {  
  
		imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();  
    } 

@Override
protected void onPause() {
	super.onPause();
	// Each pause is reported to the stats agent, matching the resume report below.
	StatsAgent.getInstance().onPause();
}

@Override
protected void onResume() {
	super.onResume();
	StatsAgent.getInstance().onResume();
}

@Override
protected void onDestroy() {
	// Clears the static reference only when it still points at this instance, leaving a newer
	// instance in place.
	if(personalCenterActivity==this){
		personalCenterActivity=null;
	}
	super.onDestroy();
}

}
