/*
 * Detail screen for one entry chosen by the "position" and "race" intent extras. onCreate builds a
 * ComboTable, and initViews loads the entry into it, copies its texts, race name and logo into the
 * views, and attaches listener classes to the share, speed, show-now and back buttons. Each of the
 * three kz texts gets a click listener only when its linkFlags entry is 1, and updateLinkFlags
 * underlines it unless the entry is -1. An SCSListLoader for this activity is created after the
 * views are set up.
 */
package ne.sc.scadj.SCSList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.a.a_2;

import java.util.HashMap;

import ne.sdk.config.SdkConfig;
import ne.sc.scadj.R;
import ne.sc.scadj.data.SCSListLoader;
import ne.sc.scadj.util.ActivityUtil;

public class SCSListDetail extends Activity {

	int positionIndex;
	int raceIndex;
	int baseSize = 7;
	int maxSize = 10;
	
	SCSListLoader detailLoader;
	
	ImageView topIcon;
	ImageView bottomIcon;
	ImageView leftIcon;
	ImageView rightIcon;
	
	ImageView badgeIcon;
	ImageView flagIcon;

	TextView summaryText;    
	TextView infoText;    
	TextView extraText;
	TextView extraText2;    
	ImageView coverImage;
	ImageView raceLogo;
	
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	RelativeLayout bodyLayout;
	RelativeLayout sideLayout;   
	 
	RelativeLayout detailLayout;	
	RelativeLayout textWordsLayout;	
	
	TextView zsText;
	TextView ydText;
	TextView kz1Text;
	TextView kz2Text;
	TextView kz3Text;
	
	Button fastButton;

	Button shareButton;//共享
	Button fasterButton;
	Button noMoralButton;
	Button showNowButton;//지금보기
	
	Button backButton;
    Button topButton;
    Button bottomButton;
    Button prevButton;
    Button nextButton;
    Button playButton;
    Button stopButton;
    Button refreshButton;
    Button helpButton;
    Button homeButton;
    Button menuButton;
    Button closeButton;
    Button settingsButton;
    
	TextView detailName;
	
	AlertDialog.Builder dialogBuilder;
	
	Animation fadeIn;
	Animation fadeOut;
	Animation slideIn;
	Animation slideOut;
	Animation scaleIn;
	Animation scaleOut;
	
	/**
	 * This is created by the field initialisers, so it already exists when onCreate and the
	 * listeners run.
	 */
	public final Handler uiHandler = new DetailHandler(this);	
	public HashMap<String, String> extraParams = new HashMap<String, String>();	
	
	static boolean firstOpen = true;
	
	public ComboTable comboTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a_2.a(this, SdkConfig.appKey, ActivityUtil.getChannel(this), SdkConfig.channel);
		
		// The table must exist before initViews, which calls comboTable.load on it.
		comboTable = new ComboTable();

		Intent intent = getIntent();
		// Both extras are strings parsed to int. A missing or non-numeric one throws
		// NumberFormatException in onCreate.
		positionIndex = Integer.parseInt(intent.getStringExtra("position"));
		raceIndex = Integer.parseInt(intent.getStringExtra("race"));	
		
		initViews();	
		// The loader is built after initViews, so every view field is already assigned when its
		// constructor runs.
		detailLoader = new SCSListLoader(this);
					
	}

	void initViews(){	
        setContentView(R.layout.xml_textdetail_new);
		
		// The entry is loaded here, before any comboTable text is read below, using the indexes
		// parsed from the intent in onCreate.
		comboTable.load(positionIndex, raceIndex);

		
		textWordsLayout = (RelativeLayout) findViewById(R.id.textwords);
		zsText = (TextView) findViewById(R.id.content_zs);
		ydText = (TextView) findViewById(R.id.content_yd);
		kz1Text = (TextView) findViewById(R.id.content_kz1);
		kz2Text = (TextView) findViewById(R.id.content_kz2);
		kz3Text = (TextView) findViewById(R.id.content_kz3);
		
		detailName = (TextView) findViewById(R.id.detail_name);
		raceLogo = (ImageView) findViewById(R.id.race_logo);
		
	
		fastButton = (Button) findViewById(R.id.btn_fast);
				
		shareButton = (Button) findViewById(R.id.commentshare_btn);
		fasterButton = (Button) findViewById(R.id.btn_faster);
		noMoralButton = (Button) findViewById(R.id.btn_nomoral);
		backButton = (Button) findViewById(R.id.btn_detail_back);
		showNowButton = (Button) findViewById(R.id.btn_shownow);
		coverImage = (ImageView) findViewById(R.id.cover) ;
		detailLayout = (RelativeLayout) findViewById(R.id.scroll_detail);
		
		// Two full-width spaces are prepended to the two main paragraphs, which indents their
		// first lines. The kz texts are set without them.
		zsText.setText("　　" + comboTable.zsText);
		ydText.setText("　　" + comboTable.ydText);
		kz1Text.setText(comboTable.kz1Text);
		kz2Text.setText(comboTable.kz2Text);
		kz3Text.setText(comboTable.kz3Text);
		// raceName is a static ComboTable field, so it is read from the class rather than from
		// this instance.
		detailName.setText(ComboTable.raceName);
		updateLinkFlags();
		raceLogo.setBackgroundResource(comboTable.logoRes);
       	// baseSize and maxSize go back to 7 and 10 each time the views are built.
       	baseSize  = 7;
    	maxSize  = 10;
		
        OnClickListener onShare = new DetailShareClickListener(this);
        shareButton.setOnClickListener(onShare);
        
        OnClickListener onFast = new TextWordsClickListener(this);
        textWordsLayout.setOnClickListener(onFast); 

        // Only a flag of exactly 1 attaches a listener. A flag of 1 gives an underlined link that
        // responds to clicks. A flag of -1 gives plain text with no listener. Any other value is
        // underlined by updateLinkFlags but has no listener.
        if(comboTable.linkFlags[0] == 1){
        	OnClickListener onFast1 = new FirstLinkClickListener(this);
        	kz1Text.setOnClickListener(onFast1); 
        }
        if(comboTable.linkFlags[1] == 1){
        	OnClickListener onFast2 = new SecondLinkClickListener(this);
        	kz2Text.setOnClickListener(onFast2);         
        }
        if(comboTable.linkFlags[2] == 1){
        	OnClickListener onFast3 = new ThirdLinkClickListener(this);
        	kz3Text.setOnClickListener(onFast3);   
        }
        
        OnClickListener onFaster = new FastClickListener(this);
        fastButton.setOnClickListener(onFaster);        
        
        OnClickListener onshare = new FasterClickListener(this);
        fasterButton.setOnClickListener(onshare); 
        
        OnClickListener onNoMoral = new NoMoralClickListener(this);
        noMoralButton.setOnClickListener(onNoMoral);       
        
        //지금보기를 눌렀을때
        OnClickListener onShowNow = new ShowNowClickListener(this);
        showNowButton.setOnClickListener(onShowNow); 

        OnClickListener onback = new DetailBackClickListener(this);
        backButton.setOnClickListener(onback); 
   }  
	
	/**
	 * For each of the three kz texts, -1 clears the paint flags and any other value sets 8|1,
	 * which are Paint's underline and anti-alias flags. Both branches set clickable to true, so
	 * only the decoration differs.
	 */
	void updateLinkFlags(){
		if(comboTable.linkFlags[0] == -1){
			kz1Text.setClickable(true);
			kz1Text.getPaint().setFlags(0);
		}else{
			kz1Text.setClickable(true);
			kz1Text.getPaint().setFlags(8|1);			
		}	
		
		if(comboTable.linkFlags[1] == -1){
			kz2Text.setClickable(true);
			kz2Text.getPaint().setFlags(0);			
		}else{
			kz2Text.setClickable(true);
			kz2Text.getPaint().setFlags(8|1);	
		}	
		
		if(comboTable.linkFlags[2] == -1){
			kz3Text.setClickable(true);
			kz3Text.getPaint().setFlags(0);			
		}else{
			kz3Text.setClickable(true);
			kz3Text.getPaint().setFlags(8|1);
		}			
	}	
	@Override
	protected void onResume() {
		super.onResume();
		a_2.b().c();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		a_2.b().d();
	}	
}
