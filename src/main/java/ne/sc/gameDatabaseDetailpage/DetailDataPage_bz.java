/*
 * Shows one entry of BuildingDataTable, picked by a race index and an item index taken from the
 * launching Intent. onCreate starts StatsAgent, reads both indexes and calls initViews. initViews
 * chooses a layout by screen type, looks up each view and fills it from the table's arrays, which
 * are indexed [race][item] or, for per-race arrays, [item]. The six jn rows and the frame4 block
 * start hidden, and only as many rows are shown as the race's pics row for the item has entries.
 * After initViews, onCreate logs a StatsAgent event named after the entry. onResume and onPause
 * pass those lifecycle steps on to StatsAgent.
 */
package ne.sc.gameDatabaseDetailpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import com.netease.stats.StatsAgent;
import device.screen.info.ScreenInfo;
import ne.sdk.config.SdkConfig;
import ne.sc.scadj.GameDataStore;
import ne.sc.scadj.R;
import ne.sc.scadj.util.ActivityUtil;

/**
 * Holds every view of the page in package-visible fields; initViews assigns them all, and
 * releaseViews sets most of them back to null.
 */
public class DetailDataPage_bz extends Activity{
	ImageView jtxPic,qwPic,jzsjPic;
	TextView jtkNum,qwNum,byText,jzsjNum,jzkjjCt;
	ImageView jn1Pic,jn2Pic,jn3Pic,jn4Pic,jn5Pic,jn6Pic;
	TextView jnText,jn1Name,jn2Name,jn3Name,jn4Name,jn5Name,jn6Name;
	TextView extraText,jn1Text,jn2Text,jn3Text,jn4Text;
	TextView jn5Text,jn6Text,bzdName;
	/**
	 * Created in initViews only while null, so the table is built once per activity instance; each
	 * array lookup in this class reads from this table.
	 */
	BuildingDataTable data;
	ScrollView scroll;
	Button backButton;
	/**
	 * Both indexes default to 0 when the extra is missing. They are used as array indexes without
	 * range checks, so a value outside the table's bounds throws ArrayIndexOutOfBoundsException
	 * during initViews.
	 */
	int raceIndex;
	int itemIndex;
	/**
	 * Created lazily in initViews and used only to call smoothScroll on the page's ScrollView.
	 */
	private GameDataStore scrollAnimator;
	ImageView attPic,defPic,spPic,solderPic;
	RelativeLayout frame4Layout,jn1Layout,jn2Layout,jn3Layout,jn4Layout,jn5Layout,jn6Layout;
	TextView attCt,scCt,gjCt,fyCt,dfAdCt,spCt,spAdCt,syCt,solderName,
	hpCt,protectCt,engeCt,suxingCt,zyrkCt,zycwCt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StatsAgent is initialised before any other call to it in this class, because onEvent,
        // onResume and onPause all go through its getInstance().
        StatsAgent.init(this, SdkConfig.appId,ActivityUtil.getIdentifier(this), SdkConfig.channel);
        Intent intent = getIntent();
    	// Reads the indexes before initViews, since every lookup in initViews uses raceIndex and
    	// itemIndex.
    	raceIndex = intent.getIntExtra("race_datacenter", 0);
    	itemIndex = intent.getIntExtra("item", 0);
    	// Must run before the event below: data is null until initViews creates it, so reading
    	// solderNames any earlier would throw NullPointerException.
    	initViews();
    	// A raw HashMap whose key and value are the same name string, so the event carries a
    	// single entry, for example {"A"="A"} for an entry named A.
    	HashMap map = new HashMap();
    	//兵种名称作为统计参数
    	map.put(data.solderNames[raceIndex][itemIndex],data.solderNames[raceIndex][itemIndex]);
    	// The event id is the same name that is used as the map key, so each entry is counted
    	// under its own event id.
    	StatsAgent.getInstance().onEvent( data.solderNames[raceIndex][itemIndex],map);
    }
    /**
     * Builds the whole page in a fixed order: create the table, set the content view, find views,
     * hide the optional blocks, fill the fixed fields, then show only the jn rows that have data,
     * and finally hook up scrolling and the back button. findViewById only returns views after
     * setContentView has run, so that step has to come first.
     */
    public void initViews()
    {
    	if (data==null)
        {
        	data = new BuildingDataTable();
        }
    	// screen type 3 uses the 1920 layout
    	switch(ScreenInfo.screenType){
    	case 3:setContentView(R.layout.xml_bingzhongdet_1920);break;
    	default:setContentView(R.layout.xml_bingzhongdet);break;
    	}
        // Creating this only when null means a second call to initViews reuses the existing
        // instance.
        if(scrollAnimator==null)
        {
        	scrollAnimator = new GameDataStore();
        }
        
        solderPic=(ImageView)findViewById(R.id.solder_pic);
        solderName=(TextView)findViewById(R.id.solder_name);
        hpCt=(TextView)findViewById(R.id.hp_ct);
        protectCt=(TextView)findViewById(R.id.protect_ct);
        engeCt=(TextView)findViewById(R.id.enge_ct);
        suxingCt=(TextView)findViewById(R.id.suxing_ct);
        zyrkCt=(TextView)findViewById(R.id.zyrk_ct);
        zycwCt=(TextView)findViewById(R.id.zycw_ct);
        attPic=(ImageView)findViewById(R.id.att_pic);
        defPic=(ImageView)findViewById(R.id.def_pic);
        spPic=(ImageView)findViewById(R.id.sp_pic);
        attCt=(TextView)findViewById(R.id.att_ct);
        scCt=(TextView)findViewById(R.id.sc_ct);
        gjCt=(TextView)findViewById(R.id.gj_ct);
        fyCt=(TextView)findViewById(R.id.fy_ct);
        dfAdCt=(TextView)findViewById(R.id.df_adct);
        spCt=(TextView)findViewById(R.id.sp_ct);
        spAdCt=(TextView)findViewById(R.id.sp_adct);
        syCt=(TextView)findViewById(R.id.sy_ct);
        frame4Layout=(RelativeLayout)findViewById(R.id.frame4);
        jn1Layout=(RelativeLayout)findViewById(R.id.jn1);
        jn2Layout=(RelativeLayout)findViewById(R.id.jn2);
        jn3Layout=(RelativeLayout)findViewById(R.id.jn3);
        jn4Layout=(RelativeLayout)findViewById(R.id.jn4);
        jn5Layout=(RelativeLayout)findViewById(R.id.jn5);
        jn6Layout=(RelativeLayout)findViewById(R.id.jn6);
        // Hides all six jn rows and frame4 before filling them. The switch further down only ever
        // sets views to VISIBLE, so an entry with fewer rows keeps the unused ones hidden.
        jn1Layout.setVisibility(View.GONE);
        jn2Layout.setVisibility(View.GONE);
        jn3Layout.setVisibility(View.GONE);
        jn4Layout.setVisibility(View.GONE);
        jn5Layout.setVisibility(View.GONE);
        jn6Layout.setVisibility(View.GONE);
        frame4Layout.setVisibility(View.GONE);
        
        
        jtxPic=(ImageView)findViewById(R.id.jtx_pic);
        qwPic=(ImageView)findViewById(R.id.qw_pic);
        jzsjPic=(ImageView)findViewById(R.id.jzsj_pic);
        jtkNum=(TextView)findViewById(R.id.jtk_num);
        qwNum=(TextView)findViewById(R.id.qw_num);
        byText=(TextView)findViewById(R.id.by_text);
        jzsjNum=(TextView)findViewById(R.id.jzsj_num);
        jzkjjCt=(TextView)findViewById(R.id.jzkjj_ct);
        jn1Pic=(ImageView)findViewById(R.id.jn1_pic);
        jn2Pic=(ImageView)findViewById(R.id.jn2_pic);
        jn3Pic=(ImageView)findViewById(R.id.jn3_pic);
        jn4Pic=(ImageView)findViewById(R.id.jn4_pic);
        jn5Pic=(ImageView)findViewById(R.id.jn5_pic);
        jn6Pic=(ImageView)findViewById(R.id.jn6_pic);
        
        jnText=(TextView)findViewById(R.id.jn_text);
        jn1Name=(TextView)findViewById(R.id.jn1_name);
        jn2Name=(TextView)findViewById(R.id.jn2_name);
        jn3Name=(TextView)findViewById(R.id.jn3_name);
        jn4Name=(TextView)findViewById(R.id.jn4_name);
        jn5Name=(TextView)findViewById(R.id.jn5_name); 
        jn6Name=(TextView)findViewById(R.id.jn6_name); 
        
        jn1Text=(TextView)findViewById(R.id.jn1_text);
        jn2Text=(TextView)findViewById(R.id.jn2_text);
        jn3Text=(TextView)findViewById(R.id.jn3_text);
        jn4Text=(TextView)findViewById(R.id.jn4_text);
        jn5Text=(TextView)findViewById(R.id.jn5_text); 
        jn6Text=(TextView)findViewById(R.id.jn6_text); 
        bzdName=(TextView)findViewById(R.id.bzd_name);
        // Joins the entry's name and its byTexts value with parentheses. For example, a name "A"
        // and a byTexts value "B" give "A(B)". The same byTexts value is also shown on its own in
        // byText further down.
        bzdName.setText(data.solderNames[raceIndex][itemIndex]+"("+data.byTexts[raceIndex][itemIndex]+")");
        // Stored in a local, not a field, so releaseViews does not touch it; it is filled near the
        // end of this method from jqTexts.
        TextView jqText=(TextView)findViewById(R.id.jq_text);
        
    	// Each of these arrays has to hold at least itemIndex+1 entries in row raceIndex, or the
    	// lookup throws.
    	solderPic.setBackgroundResource(data.solderPics[raceIndex][itemIndex]); 
    	solderName.setText(data.solderNames[raceIndex][itemIndex]);
    	hpCt.setText(data.hpTexts[raceIndex][itemIndex]);
    	protectCt.setText(data.protectTexts[raceIndex][itemIndex]);
    	engeCt.setText(data.engeTexts[raceIndex][itemIndex]);
    	suxingCt.setText(data.suxingTexts[raceIndex][itemIndex]);
    	zyrkCt.setText(data.zyrkTexts[raceIndex][itemIndex]);
    	zycwCt.setText(data.zycwTexts[raceIndex][itemIndex]);
    	
    	// The upgrade pics are per-race tables indexed [itemIndex][slot]. Slot 0 goes to attPic, 1
    	// to defPic and 2 to spPic, so each item row needs at least three entries. A raceIndex
    	// other than 0, 1 or 2 matches no case, and these three images are left unset.
    	switch(raceIndex){
    		case 0:attPic.setBackgroundResource(data.terranUpgradePics[itemIndex][0]);
    			defPic.setBackgroundResource(data.terranUpgradePics[itemIndex][1]);
    			spPic.setBackgroundResource(data.terranUpgradePics[itemIndex][2]);
    			break;
    		case 1:attPic.setBackgroundResource(data.protossUpgradePics[itemIndex][0]);
    			defPic.setBackgroundResource(data.protossUpgradePics[itemIndex][1]);
    			spPic.setBackgroundResource(data.protossUpgradePics[itemIndex][2]);
    			break;
    		case 2:attPic.setBackgroundResource(data.zergUpgradePics[itemIndex][0]);
				defPic.setBackgroundResource(data.zergUpgradePics[itemIndex][1]);
				spPic.setBackgroundResource(data.zergUpgradePics[itemIndex][2]);
				break;
    	}
    	
    	
    	
    	// These texts use the same [raceIndex][itemIndex] indexing as the fields above, so they
    	// stay in step with the name shown in bzdName.
    	attCt.setText(data.attTexts[raceIndex][itemIndex]);
    	scCt.setText(data.scTexts[raceIndex][itemIndex]);
    	gjCt.setText(data.gjTexts[raceIndex][itemIndex]);
    	fyCt.setText(data.fyTexts[raceIndex][itemIndex]);
    	dfAdCt.setText(data.dfAdTexts[raceIndex][itemIndex]);
    	spCt.setText(data.spTexts[raceIndex][itemIndex]);
    	spAdCt.setText(data.spAdTexts[raceIndex][itemIndex]);
    	syCt.setText(data.syTexts[raceIndex][itemIndex]);
    	// jtxPic gets the same drawable for every race; only qwPic and jzsjPic change by race. Any
    	// other raceIndex leaves all three unset.
    	switch(raceIndex){
			case 0:jtxPic.setBackgroundResource(R.drawable.jingtikuang);
				qwPic.setBackgroundResource(R.drawable.wasi_t);
				jzsjPic.setBackgroundResource(R.drawable.time_t);
				break;
			case 1:jtxPic.setBackgroundResource(R.drawable.jingtikuang);
				qwPic.setBackgroundResource(R.drawable.ws_p);
				jzsjPic.setBackgroundResource(R.drawable.time_p);
				break;
			case 2:jtxPic.setBackgroundResource(R.drawable.jingtikuang);
				qwPic.setBackgroundResource(R.drawable.ws_z);
				jzsjPic.setBackgroundResource(R.drawable.time_z);
				break;
    	}
    	
    	
    	
    	
    	
    	jtkNum.setText(data.jtkNums[raceIndex][itemIndex]);
    	qwNum.setText(data.qwNums[raceIndex][itemIndex]);
		byText.setText(data.byTexts[raceIndex][itemIndex]);
		jzsjNum.setText(data.jzsjNums[raceIndex][itemIndex]);
		jzkjjCt.setText(data.jzkjjTexts[raceIndex][itemIndex]);
		
		// Picks the per-race skill tables, then switches on the length of the pics row for this
		// item. A length from 1 to 6 shows that many jn rows, each filled with the matching pic,
		// name and text at the same position. The Names and Texts rows must be at least as long as
		// the Pics row, or the lookups throw.
		switch(raceIndex){
		case 0: 
			// A length of 0 or more than 6 matches no case. frame4 and all jn rows then stay
			// hidden, while jnText stays visible because only the -1 case hides it.
			switch(data.terranSkillPics[itemIndex].length){
				case 1:
					// A one-element row holding -1 marks an item with nothing to list. It is
					// checked before the value could be passed to setBackgroundResource as a
					// resource id.
					if(data.terranSkillPics[itemIndex][0]==-1)
					{
						jnText.setVisibility(View.GONE);
						frame4Layout.setVisibility(View.GONE);
						// This break leaves the inner length switch, not the outer race switch.
						// Control then reaches the break after the inner switch, so the jn1 lines
						// below are skipped.
						break;
					}
					// frame4 is made visible in every non-empty case, so any shown jn row sits in
					// a visible container.
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.terranSkillPics[itemIndex][0]);
					jn1Name.setText(data.terranSkillNames[itemIndex][0]);
					jn1Text.setText(data.terranSkillTexts[itemIndex][0]);
					jn1Layout.setVisibility(View.VISIBLE);
					break;
				// From here on each case extends the one before it: case n fills positions 0 to
				// n-1 and shows jn1 to jn n. For example, a row of length 3 fills jn1, jn2 and jn3
				// and leaves jn4 to jn6 hidden.
				case 2:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.terranSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.terranSkillPics[itemIndex][1]);
					jn1Name.setText(data.terranSkillNames[itemIndex][0]);
					jn2Name.setText(data.terranSkillNames[itemIndex][1]);
					jn1Text.setText(data.terranSkillTexts[itemIndex][0]);
					jn2Text.setText(data.terranSkillTexts[itemIndex][1]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					break;
				case 3:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.terranSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.terranSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.terranSkillPics[itemIndex][2]);
					jn1Name.setText(data.terranSkillNames[itemIndex][0]);
					jn2Name.setText(data.terranSkillNames[itemIndex][1]);
					jn3Name.setText(data.terranSkillNames[itemIndex][2]);
					jn1Text.setText(data.terranSkillTexts[itemIndex][0]);
					jn2Text.setText(data.terranSkillTexts[itemIndex][1]);
					jn3Text.setText(data.terranSkillTexts[itemIndex][2]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					break;
				case 4:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.terranSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.terranSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.terranSkillPics[itemIndex][2]);
					jn4Pic.setBackgroundResource(data.terranSkillPics[itemIndex][3]);
					jn1Name.setText(data.terranSkillNames[itemIndex][0]);
					jn2Name.setText(data.terranSkillNames[itemIndex][1]);
					jn3Name.setText(data.terranSkillNames[itemIndex][2]);
					jn4Name.setText(data.terranSkillNames[itemIndex][3]);
					jn1Text.setText(data.terranSkillTexts[itemIndex][0]);
					jn2Text.setText(data.terranSkillTexts[itemIndex][1]);
					jn3Text.setText(data.terranSkillTexts[itemIndex][2]);
					jn4Text.setText(data.terranSkillTexts[itemIndex][3]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					jn4Layout.setVisibility(View.VISIBLE);
					break;
				case 5:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.terranSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.terranSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.terranSkillPics[itemIndex][2]);
					jn4Pic.setBackgroundResource(data.terranSkillPics[itemIndex][3]);
					jn5Pic.setBackgroundResource(data.terranSkillPics[itemIndex][4]);
					jn1Name.setText(data.terranSkillNames[itemIndex][0]);
					jn2Name.setText(data.terranSkillNames[itemIndex][1]);
					jn3Name.setText(data.terranSkillNames[itemIndex][2]);
					jn4Name.setText(data.terranSkillNames[itemIndex][3]);
					jn5Name.setText(data.terranSkillNames[itemIndex][4]);
					jn1Text.setText(data.terranSkillTexts[itemIndex][0]);
					jn2Text.setText(data.terranSkillTexts[itemIndex][1]);
					jn3Text.setText(data.terranSkillTexts[itemIndex][2]);
					jn4Text.setText(data.terranSkillTexts[itemIndex][3]);
					jn5Text.setText(data.terranSkillTexts[itemIndex][4]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					jn4Layout.setVisibility(View.VISIBLE);
					jn5Layout.setVisibility(View.VISIBLE);
					break;
				// Six is the largest length handled, matching the six jn slots found in the
				// layout.
				case 6:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.terranSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.terranSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.terranSkillPics[itemIndex][2]);
					jn4Pic.setBackgroundResource(data.terranSkillPics[itemIndex][3]);
					jn5Pic.setBackgroundResource(data.terranSkillPics[itemIndex][4]);
					jn6Pic.setBackgroundResource(data.terranSkillPics[itemIndex][5]);
					jn1Name.setText(data.terranSkillNames[itemIndex][0]);
					jn2Name.setText(data.terranSkillNames[itemIndex][1]);
					jn3Name.setText(data.terranSkillNames[itemIndex][2]);
					jn4Name.setText(data.terranSkillNames[itemIndex][3]);
					jn5Name.setText(data.terranSkillNames[itemIndex][4]);
					jn6Name.setText(data.terranSkillNames[itemIndex][5]);
					jn1Text.setText(data.terranSkillTexts[itemIndex][0]);
					jn2Text.setText(data.terranSkillTexts[itemIndex][1]);
					jn3Text.setText(data.terranSkillTexts[itemIndex][2]);
					jn4Text.setText(data.terranSkillTexts[itemIndex][3]);
					jn5Text.setText(data.terranSkillTexts[itemIndex][4]);
					jn6Text.setText(data.terranSkillTexts[itemIndex][5]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					jn4Layout.setVisibility(View.VISIBLE);
					jn5Layout.setVisibility(View.VISIBLE);
					jn6Layout.setVisibility(View.VISIBLE);
					break;
			}
			break;
		// Same length-based filling as the first race, reading the protoss tables and checking the
		// same -1 marker.
		case 1: 
			switch(data.protossSkillPics[itemIndex].length){
				case 1:
					if(data.protossSkillPics[itemIndex][0]==-1)
					{
						jnText.setVisibility(View.GONE);
						frame4Layout.setVisibility(View.GONE);
						break;
					}
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.protossSkillPics[itemIndex][0]);
					jn1Name.setText(data.protossSkillNames[itemIndex][0]);
					jn1Text.setText(data.protossSkillTexts[itemIndex][0]);
					jn1Layout.setVisibility(View.VISIBLE);
					break;
				case 2:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.protossSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.protossSkillPics[itemIndex][1]);
					jn1Name.setText(data.protossSkillNames[itemIndex][0]);
					jn2Name.setText(data.protossSkillNames[itemIndex][1]);
					jn1Text.setText(data.protossSkillTexts[itemIndex][0]);
					jn2Text.setText(data.protossSkillTexts[itemIndex][1]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					break;
				case 3:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.protossSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.protossSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.protossSkillPics[itemIndex][2]);
					jn1Name.setText(data.protossSkillNames[itemIndex][0]);
					jn2Name.setText(data.protossSkillNames[itemIndex][1]);
					jn3Name.setText(data.protossSkillNames[itemIndex][2]);
					jn1Text.setText(data.protossSkillTexts[itemIndex][0]);
					jn2Text.setText(data.protossSkillTexts[itemIndex][1]);
					jn3Text.setText(data.protossSkillTexts[itemIndex][2]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					break;
				case 4:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.protossSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.protossSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.protossSkillPics[itemIndex][2]);
					jn4Pic.setBackgroundResource(data.protossSkillPics[itemIndex][3]);
					jn1Name.setText(data.protossSkillNames[itemIndex][0]);
					jn2Name.setText(data.protossSkillNames[itemIndex][1]);
					jn3Name.setText(data.protossSkillNames[itemIndex][2]);
					jn4Name.setText(data.protossSkillNames[itemIndex][3]);
					jn1Text.setText(data.protossSkillTexts[itemIndex][0]);
					jn2Text.setText(data.protossSkillTexts[itemIndex][1]);
					jn3Text.setText(data.protossSkillTexts[itemIndex][2]);
					jn4Text.setText(data.protossSkillTexts[itemIndex][3]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					jn4Layout.setVisibility(View.VISIBLE);
					break;
				case 5:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.protossSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.protossSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.protossSkillPics[itemIndex][2]);
					jn4Pic.setBackgroundResource(data.protossSkillPics[itemIndex][3]);
					jn5Pic.setBackgroundResource(data.protossSkillPics[itemIndex][4]);
					jn1Name.setText(data.protossSkillNames[itemIndex][0]);
					jn2Name.setText(data.protossSkillNames[itemIndex][1]);
					jn3Name.setText(data.protossSkillNames[itemIndex][2]);
					jn4Name.setText(data.protossSkillNames[itemIndex][3]);
					jn5Name.setText(data.protossSkillNames[itemIndex][4]);
					jn1Text.setText(data.protossSkillTexts[itemIndex][0]);
					jn2Text.setText(data.protossSkillTexts[itemIndex][1]);
					jn3Text.setText(data.protossSkillTexts[itemIndex][2]);
					jn4Text.setText(data.protossSkillTexts[itemIndex][3]);
					jn5Text.setText(data.protossSkillTexts[itemIndex][4]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					jn4Layout.setVisibility(View.VISIBLE);
					jn5Layout.setVisibility(View.VISIBLE);
					break;
				case 6:
					frame4Layout.setVisibility(View.VISIBLE);
					jn1Pic.setBackgroundResource(data.protossSkillPics[itemIndex][0]);
					jn2Pic.setBackgroundResource(data.protossSkillPics[itemIndex][1]);
					jn3Pic.setBackgroundResource(data.protossSkillPics[itemIndex][2]);
					jn4Pic.setBackgroundResource(data.protossSkillPics[itemIndex][3]);
					jn5Pic.setBackgroundResource(data.protossSkillPics[itemIndex][4]);
					jn6Pic.setBackgroundResource(data.protossSkillPics[itemIndex][5]);
					jn1Name.setText(data.protossSkillNames[itemIndex][0]);
					jn2Name.setText(data.protossSkillNames[itemIndex][1]);
					jn3Name.setText(data.protossSkillNames[itemIndex][2]);
					jn4Name.setText(data.protossSkillNames[itemIndex][3]);
					jn5Name.setText(data.protossSkillNames[itemIndex][4]);
					jn6Name.setText(data.protossSkillNames[itemIndex][5]);
					jn1Text.setText(data.protossSkillTexts[itemIndex][0]);
					jn2Text.setText(data.protossSkillTexts[itemIndex][1]);
					jn3Text.setText(data.protossSkillTexts[itemIndex][2]);
					jn4Text.setText(data.protossSkillTexts[itemIndex][3]);
					jn5Text.setText(data.protossSkillTexts[itemIndex][4]);
					jn6Text.setText(data.protossSkillTexts[itemIndex][5]);
					jn1Layout.setVisibility(View.VISIBLE);
					jn2Layout.setVisibility(View.VISIBLE);
					jn3Layout.setVisibility(View.VISIBLE);
					jn4Layout.setVisibility(View.VISIBLE);
					jn5Layout.setVisibility(View.VISIBLE);
					jn6Layout.setVisibility(View.VISIBLE);
					break;
			}
			break;
		// Same length-based filling again, using the zerg tables; the -1 break here also exits
		// only this inner switch.
		case 2: switch(data.zergSkillPics[itemIndex].length){
			case 1:
				if(data.zergSkillPics[itemIndex][0]==-1)
				{
					jnText.setVisibility(View.GONE);
					frame4Layout.setVisibility(View.GONE);
					break;
				}
				frame4Layout.setVisibility(View.VISIBLE);
				jn1Pic.setBackgroundResource(data.zergSkillPics[itemIndex][0]);
				jn1Name.setText(data.zergSkillNames[itemIndex][0]);
				jn1Text.setText(data.zergSkillTexts[itemIndex][0]);
				jn1Layout.setVisibility(View.VISIBLE);
				break;
			case 2:
				frame4Layout.setVisibility(View.VISIBLE);
				jn1Pic.setBackgroundResource(data.zergSkillPics[itemIndex][0]);
				jn2Pic.setBackgroundResource(data.zergSkillPics[itemIndex][1]);
				jn1Name.setText(data.zergSkillNames[itemIndex][0]);
				jn2Name.setText(data.zergSkillNames[itemIndex][1]);
				jn1Text.setText(data.zergSkillTexts[itemIndex][0]);
				jn2Text.setText(data.zergSkillTexts[itemIndex][1]);
				jn1Layout.setVisibility(View.VISIBLE);
				jn2Layout.setVisibility(View.VISIBLE);
				break;
			case 3:
				frame4Layout.setVisibility(View.VISIBLE);
				jn1Pic.setBackgroundResource(data.zergSkillPics[itemIndex][0]);
				jn2Pic.setBackgroundResource(data.zergSkillPics[itemIndex][1]);
				jn3Pic.setBackgroundResource(data.zergSkillPics[itemIndex][2]);
				jn1Name.setText(data.zergSkillNames[itemIndex][0]);
				jn2Name.setText(data.zergSkillNames[itemIndex][1]);
				jn3Name.setText(data.zergSkillNames[itemIndex][2]);
				jn1Text.setText(data.zergSkillTexts[itemIndex][0]);
				jn2Text.setText(data.zergSkillTexts[itemIndex][1]);
				jn3Text.setText(data.zergSkillTexts[itemIndex][2]);
				jn1Layout.setVisibility(View.VISIBLE);
				jn2Layout.setVisibility(View.VISIBLE);
				jn3Layout.setVisibility(View.VISIBLE);
				break;
			case 4:
				frame4Layout.setVisibility(View.VISIBLE);
				jn1Pic.setBackgroundResource(data.zergSkillPics[itemIndex][0]);
				jn2Pic.setBackgroundResource(data.zergSkillPics[itemIndex][1]);
				jn3Pic.setBackgroundResource(data.zergSkillPics[itemIndex][2]);
				jn4Pic.setBackgroundResource(data.zergSkillPics[itemIndex][3]);
				jn1Name.setText(data.zergSkillNames[itemIndex][0]);
				jn2Name.setText(data.zergSkillNames[itemIndex][1]);
				jn3Name.setText(data.zergSkillNames[itemIndex][2]);
				jn4Name.setText(data.zergSkillNames[itemIndex][3]);
				jn1Text.setText(data.zergSkillTexts[itemIndex][0]);
				jn2Text.setText(data.zergSkillTexts[itemIndex][1]);
				jn3Text.setText(data.zergSkillTexts[itemIndex][2]);
				jn4Text.setText(data.zergSkillTexts[itemIndex][3]);
				jn1Layout.setVisibility(View.VISIBLE);
				jn2Layout.setVisibility(View.VISIBLE);
				jn3Layout.setVisibility(View.VISIBLE);
				jn4Layout.setVisibility(View.VISIBLE);
				break;
			case 5:
				frame4Layout.setVisibility(View.VISIBLE);
				jn1Pic.setBackgroundResource(data.zergSkillPics[itemIndex][0]);
				jn2Pic.setBackgroundResource(data.zergSkillPics[itemIndex][1]);
				jn3Pic.setBackgroundResource(data.zergSkillPics[itemIndex][2]);
				jn4Pic.setBackgroundResource(data.zergSkillPics[itemIndex][3]);
				jn5Pic.setBackgroundResource(data.zergSkillPics[itemIndex][4]);
				jn1Name.setText(data.zergSkillNames[itemIndex][0]);
				jn2Name.setText(data.zergSkillNames[itemIndex][1]);
				jn3Name.setText(data.zergSkillNames[itemIndex][2]);
				jn4Name.setText(data.zergSkillNames[itemIndex][3]);
				jn5Name.setText(data.zergSkillNames[itemIndex][4]);
				jn1Text.setText(data.zergSkillTexts[itemIndex][0]);
				jn2Text.setText(data.zergSkillTexts[itemIndex][1]);
				jn3Text.setText(data.zergSkillTexts[itemIndex][2]);
				jn4Text.setText(data.zergSkillTexts[itemIndex][3]);
				jn5Text.setText(data.zergSkillTexts[itemIndex][4]);
				jn1Layout.setVisibility(View.VISIBLE);
				jn2Layout.setVisibility(View.VISIBLE);
				jn3Layout.setVisibility(View.VISIBLE);
				jn4Layout.setVisibility(View.VISIBLE);
				jn5Layout.setVisibility(View.VISIBLE);
				break;
			case 6:
				frame4Layout.setVisibility(View.VISIBLE);
				jn1Pic.setBackgroundResource(data.zergSkillPics[itemIndex][0]);
				jn2Pic.setBackgroundResource(data.zergSkillPics[itemIndex][1]);
				jn3Pic.setBackgroundResource(data.zergSkillPics[itemIndex][2]);
				jn4Pic.setBackgroundResource(data.zergSkillPics[itemIndex][3]);
				jn5Pic.setBackgroundResource(data.zergSkillPics[itemIndex][4]);
				jn6Pic.setBackgroundResource(data.zergSkillPics[itemIndex][5]);
				jn1Name.setText(data.zergSkillNames[itemIndex][0]);
				jn2Name.setText(data.zergSkillNames[itemIndex][1]);
				jn3Name.setText(data.zergSkillNames[itemIndex][2]);
				jn4Name.setText(data.zergSkillNames[itemIndex][3]);
				jn5Name.setText(data.zergSkillNames[itemIndex][4]);
				jn6Name.setText(data.zergSkillNames[itemIndex][5]);
				jn1Text.setText(data.zergSkillTexts[itemIndex][0]);
				jn2Text.setText(data.zergSkillTexts[itemIndex][1]);
				jn3Text.setText(data.zergSkillTexts[itemIndex][2]);
				jn4Text.setText(data.zergSkillTexts[itemIndex][3]);
				jn5Text.setText(data.zergSkillTexts[itemIndex][4]);
				jn6Text.setText(data.zergSkillTexts[itemIndex][5]);
				
				jn1Layout.setVisibility(View.VISIBLE);
				jn2Layout.setVisibility(View.VISIBLE);
				jn3Layout.setVisibility(View.VISIBLE);
				jn4Layout.setVisibility(View.VISIBLE);
				jn5Layout.setVisibility(View.VISIBLE);
				jn6Layout.setVisibility(View.VISIBLE);
				break;
		}
		break;
		}
		
    	
		
        // Filled after the jn rows, but it depends only on the two indexes, so its place in the
        // order does not affect the rows above.
        jqText.setText(data.jqTexts[raceIndex][itemIndex]);
        
        backButton=(Button)findViewById(R.id.bzd_back);
        scroll=(ScrollView)findViewById(R.id.bzd_scroll);
        // The scroll view is looked up just before this call, because smoothScroll receives it as
        // an argument. The two long values are passed through unchanged.
        scrollAnimator.smoothScroll(scroll, 500L, 0L);
        // The listener is handed this activity, so what pressing back does is decided by
        // BackClickListener.
        backButton.setOnClickListener(new BackClickListener(this));
    }
    /**
     * Sets most view fields, and scroll, back to null, then calls System.gc(), which the VM treats
     * only as a request. After this runs, any code that reads these fields will throw
     * NullPointerException until initViews assigns them again.
     */
    void releaseViews()
	{
    	solderPic=null;
        solderName=null;
        hpCt=null;
        protectCt=null;
        engeCt=null;
        suxingCt=null;
        zyrkCt=null;
        zycwCt=null;
        attPic=null;
        defPic=null;
        spPic=null;
        attCt=null;
        scCt=null;
        gjCt=null;
        fyCt=null;
        dfAdCt=null;
        spCt=null;
        spAdCt=null;
        syCt=null;
        frame4Layout=null;
        jn1Layout=null;
        jn2Layout=null;
        jn3Layout=null;
        jn4Layout=null;
        jn5Layout=null;
        
        
        jtxPic=null;
        qwPic=null;
        jzsjPic=null;
        jtkNum=null;
        qwNum=null;
        byText=null;
        jzsjNum=null;
        jzkjjCt=null;
        jn1Pic=null;
        jn2Pic=null;
        jn3Pic=null;
        jn4Pic=null;
        jn5Pic=null;
        
        jnText=null;
        jn1Name=null;
        jn2Name=null;
        jn3Name=null;
        jn4Name=null;
        jn5Name=null; 
        
        jn1Text=null;
        jn2Text=null;
        jn3Text=null;
        jn4Text=null;
        jn5Text=null; 
        bzdName=null;
        extraText=null;
    	scroll=null;
    	
    	// System.gc() does not promise that a collection runs or that any memory is freed before
    	// it returns.
    	System.gc();
	}
	/**
	 * Together with onPause, this reports the activity's foreground time to StatsAgent. It relies
	 * on StatsAgent.init having run in onCreate.
	 */
	protected void onResume() {
	        super.onResume();
	        StatsAgent.getInstance().onResume();
	}
   
	/**
	 * Calls super first, then StatsAgent, in the same order as onResume, so both lifecycle reports
	 * follow the framework's own handling.
	 */
	protected void onPause() {
	        super.onPause();
	        StatsAgent.getInstance().onPause();
	}
}
