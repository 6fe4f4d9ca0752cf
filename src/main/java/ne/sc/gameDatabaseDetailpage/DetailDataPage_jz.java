/*
 * Shows the detail page for one building, picked by a race index and an item index from the
 * launching Intent. onCreate reads both indices, passes the building's name and a map holding it
 * to a_2.b().a, then calls initViews. initViews creates the BuildingDataTable if needed, sets the
 * layout, looks up every view and fills it from buildingData arrays indexed [raceType][itemIndex].
 * Two switches on raceType add race-specific content: one chooses the race's specials list and
 * shows as many of the five special lines as it has entries, the other sets six icon drawables.
 * onResume and onPause forward to a_2.b().c() and d() after the superclass calls.
 */
package ne.sc.gameDatabaseDetailpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import com.netease.a.a_2;
import ne.stats.config.SdkConfig;
import ne.sc.scadj.R;
import ne.sc.scadj.util.ActivityUtil;

public class DetailDataPage_jz extends Activity {
	TextView titleText;
	Button backButton;
	ImageView buildingImage;
	TextView buildingName;
	TextView hpText;
	TextView energyText;
	TextView fireRateText;
	ImageView attackImage;
	ImageView defenseImage;
	ImageView speedImage;
	TextView attackText;
	TextView scoreText;
	TextView productionText;
	TextView upkeepText;
	TextView specialText1;
	TextView specialText2;
	TextView specialText3;
	TextView specialText4;
	TextView specialText5;
	ImageView frameImage;
	ImageView sideImage;
	ImageView mainImage;
	TextView statNumText1;
	TextView statNumText2;
	TextView statNumText3;
	TextView noteText;
	TextView descText1;
	TextView descText2;
	TextView availableText;
	/**
	 * Read from the "race_datacenter" extra; 0, 1 and 2 select the terranSpecials, protossSpecials
	 * and zergSpecials lists and the race icons, and it is the first index into every
	 * two-dimensional array of buildingData.
	 */
	int raceType;
	/**
	 * Read from the "item" extra; second index into buildingData's two-dimensional arrays and row
	 * index into the race's specials list.
	 */
	int itemIndex;
	/**
	 * Holds every name, number, text and image id shown on the page; created in initViews only
	 * while still null.
	 */
	BuildingDataTable buildingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a_2.a(this, SdkConfig.APP_KEY, ActivityUtil.getVersionName(this), SdkConfig.CHANNEL);
		Intent intent = getIntent();
		// Both extras default to 0 when absent, so an Intent without them shows item 0 of race 0.
		raceType = intent.getIntExtra("race_datacenter", 0);
		itemIndex = intent.getIntExtra("item", 0);
		// The map holds a single entry whose key and value are both the building name.
		HashMap map = new HashMap();
		map.put(buildingData.names[raceType][itemIndex],
				buildingData.names[raceType][itemIndex]);
		a_2.b().a(buildingData.names[raceType][itemIndex], map);
		initViews();
	}

	public void initViews() {
		if (buildingData == null) {
			buildingData = new BuildingDataTable();
		}
		// The content view has to be set before the findViewById calls below, since they search
		// this layout.
		setContentView(R.layout.xml_jianzhudet);
		titleText = (TextView) findViewById(R.id.bbzd_name);
		backButton = (Button) findViewById(R.id.bbzd_back);
		buildingImage = (ImageView) findViewById(R.id.build_pic);
		buildingName = (TextView) findViewById(R.id.build_name);
		hpText = (TextView) findViewById(R.id.bhp_ct);
		energyText = (TextView) findViewById(R.id.benge_ct);
		fireRateText = (TextView) findViewById(R.id.hudu_ct);
		attackImage = (ImageView) findViewById(R.id.batt_pic);
		defenseImage = (ImageView) findViewById(R.id.bdef_pic);
		speedImage = (ImageView) findViewById(R.id.bsp_pic);
		attackText = (TextView) findViewById(R.id.batt_ct);
		scoreText = (TextView) findViewById(R.id.bsc_ct);
		productionText = (TextView) findViewById(R.id.bgj_ct);
		upkeepText = (TextView) findViewById(R.id.bfy_ct);
		specialText1 = (TextView) findViewById(R.id.sp_ct1);
		specialText2 = (TextView) findViewById(R.id.sp_ct2);
		specialText3 = (TextView) findViewById(R.id.sp_ct3);
		specialText4 = (TextView) findViewById(R.id.sp_ct4);
		specialText5 = (TextView) findViewById(R.id.sp_ct5);
		specialText1.setVisibility(View.GONE);
		specialText2.setVisibility(View.GONE);
		specialText3.setVisibility(View.GONE);
		specialText4.setVisibility(View.GONE);
		specialText5.setVisibility(View.GONE);
		frameImage = (ImageView) findViewById(R.id.bjtx_pic);
		sideImage = (ImageView) findViewById(R.id.bqw_pic);
		mainImage = (ImageView) findViewById(R.id.bjzsj_pic);
		statNumText1 = (TextView) findViewById(R.id.bjtk_num);
		statNumText2 = (TextView) findViewById(R.id.bqw_num);
		statNumText3 = (TextView) findViewById(R.id.bjzsj_num);
		noteText = (TextView) findViewById(R.id.bby_text);
		descText1 = (TextView) findViewById(R.id.bjn1_text);
		descText2 = (TextView) findViewById(R.id.bjn2_text);
		availableText = (TextView) findViewById(R.id.keguazai_text1);

		// Each array read here and below needs an entry at [raceType][itemIndex], otherwise the
		// lookup throws ArrayIndexOutOfBoundsException.
		buildingName.setText(buildingData.names[raceType][itemIndex]);
		attackText.setText(buildingData.attackValues[raceType][itemIndex]);
		scoreText.setText(buildingData.scoreValues[raceType][itemIndex]);
		productionText.setText(buildingData.productionValues[raceType][itemIndex]);
		upkeepText.setText(buildingData.upkeepValues[raceType][itemIndex]);
		// Show one special line per entry of the race's special list
		switch (raceType) {
		case 0:
			// Case n fills specialText1 to specialText n from entries 0 to n-1, so a length of 3
			// shows entries 0, 1 and 2; a length of 0 or above 5 falls to default and no special
			// line appears.
			switch (buildingData.terranSpecials[itemIndex].length) {
			case 1:
				specialText1.setText(buildingData.terranSpecials[itemIndex][0]);
				specialText1.setVisibility(View.VISIBLE);
				break;
			case 2:
				specialText1.setText(buildingData.terranSpecials[itemIndex][0]);
				specialText2.setText(buildingData.terranSpecials[itemIndex][1]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				break;
			case 3:
				specialText1.setText(buildingData.terranSpecials[itemIndex][0]);
				specialText2.setText(buildingData.terranSpecials[itemIndex][1]);
				specialText3.setText(buildingData.terranSpecials[itemIndex][2]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				break;
			case 4:
				specialText1.setText(buildingData.terranSpecials[itemIndex][0]);
				specialText2.setText(buildingData.terranSpecials[itemIndex][1]);
				specialText3.setText(buildingData.terranSpecials[itemIndex][2]);
				specialText4.setText(buildingData.terranSpecials[itemIndex][3]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				specialText4.setVisibility(View.VISIBLE);
				break;
			case 5:
				specialText1.setText(buildingData.terranSpecials[itemIndex][0]);
				specialText2.setText(buildingData.terranSpecials[itemIndex][1]);
				specialText3.setText(buildingData.terranSpecials[itemIndex][2]);
				specialText4.setText(buildingData.terranSpecials[itemIndex][3]);
				specialText5.setText(buildingData.terranSpecials[itemIndex][4]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				specialText4.setVisibility(View.VISIBLE);
				specialText5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			break;
		case 1:
			// Same length dispatch as the race 0 branch, reading protossSpecials for race 1.
			switch (buildingData.protossSpecials[itemIndex].length) {
			case 1:
				specialText1.setText(buildingData.protossSpecials[itemIndex][0]);
				specialText1.setVisibility(View.VISIBLE);
				break;
			case 2:
				specialText1.setText(buildingData.protossSpecials[itemIndex][0]);
				specialText2.setText(buildingData.protossSpecials[itemIndex][1]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				break;
			case 3:
				specialText1.setText(buildingData.protossSpecials[itemIndex][0]);
				specialText2.setText(buildingData.protossSpecials[itemIndex][1]);
				specialText3.setText(buildingData.protossSpecials[itemIndex][2]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				break;
			case 4:
				specialText1.setText(buildingData.protossSpecials[itemIndex][0]);
				specialText2.setText(buildingData.protossSpecials[itemIndex][1]);
				specialText3.setText(buildingData.protossSpecials[itemIndex][2]);
				specialText4.setText(buildingData.protossSpecials[itemIndex][3]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				specialText4.setVisibility(View.VISIBLE);
				break;
			case 5:
				specialText1.setText(buildingData.protossSpecials[itemIndex][0]);
				specialText2.setText(buildingData.protossSpecials[itemIndex][1]);
				specialText3.setText(buildingData.protossSpecials[itemIndex][2]);
				specialText4.setText(buildingData.protossSpecials[itemIndex][3]);
				specialText5.setText(buildingData.protossSpecials[itemIndex][4]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				specialText4.setVisibility(View.VISIBLE);
				specialText5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			break;
		case 2:
			// Same length dispatch, reading zergSpecials for race 2; a raceType other than 0, 1 or
			// 2 matches no case, so all special lines stay hidden.
			switch (buildingData.zergSpecials[itemIndex].length) {
			case 1:
				specialText1.setText(buildingData.zergSpecials[itemIndex][0]);
				specialText1.setVisibility(View.VISIBLE);
				break;
			case 2:
				specialText1.setText(buildingData.zergSpecials[itemIndex][0]);
				specialText2.setText(buildingData.zergSpecials[itemIndex][1]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				break;
			case 3:
				specialText1.setText(buildingData.zergSpecials[itemIndex][0]);
				specialText2.setText(buildingData.zergSpecials[itemIndex][1]);
				specialText3.setText(buildingData.zergSpecials[itemIndex][2]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				break;
			case 4:
				specialText1.setText(buildingData.zergSpecials[itemIndex][0]);
				specialText2.setText(buildingData.zergSpecials[itemIndex][1]);
				specialText3.setText(buildingData.zergSpecials[itemIndex][2]);
				specialText4.setText(buildingData.zergSpecials[itemIndex][3]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				specialText4.setVisibility(View.VISIBLE);
				break;
			case 5:
				specialText1.setText(buildingData.zergSpecials[itemIndex][0]);
				specialText2.setText(buildingData.zergSpecials[itemIndex][1]);
				specialText3.setText(buildingData.zergSpecials[itemIndex][2]);
				specialText4.setText(buildingData.zergSpecials[itemIndex][3]);
				specialText5.setText(buildingData.zergSpecials[itemIndex][4]);
				specialText1.setVisibility(View.VISIBLE);
				specialText2.setVisibility(View.VISIBLE);
				specialText3.setVisibility(View.VISIBLE);
				specialText4.setVisibility(View.VISIBLE);
				specialText5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			break;
		}

		buildingImage.setBackgroundResource(buildingData.imageIds[raceType][itemIndex]);
		// Combines name and note, so name "A" with note "B" gives the title "A(B)"; the same note
		// is shown again in noteText further down.
		titleText.setText(buildingData.names[raceType][itemIndex] + "("
				+ buildingData.notes[raceType][itemIndex] + ")");
		hpText.setText(buildingData.hpValues[raceType][itemIndex]);
		energyText.setText(buildingData.energyValues[raceType][itemIndex]);
		fireRateText.setText(buildingData.fireRateValues[raceType][itemIndex]);
		// These icons depend only on the race, not the item: frameImage gets the same drawable in
		// all three cases, the other five differ per race, and a raceType outside 0 to 2 sets none
		// of them.
		switch (raceType) {
		case 0:
			frameImage.setBackgroundResource(R.drawable.jingtikuang);
			sideImage.setBackgroundResource(R.drawable.wasi_t);
			mainImage.setBackgroundResource(R.drawable.time_t);
			speedImage.setBackgroundResource(R.drawable.tzsjbdj);
			attackImage.setBackgroundResource(R.drawable.tvae3);
			defenseImage.setBackgroundResource(R.drawable.tbeb);
			break;
		case 1:
			frameImage.setBackgroundResource(R.drawable.jingtikuang);
			sideImage.setBackgroundResource(R.drawable.ws_p);
			mainImage.setBackgroundResource(R.drawable.time_p);
			speedImage.setBackgroundResource(R.drawable.pjyhd);
			attackImage.setBackgroundResource(R.drawable.pbye3);
			defenseImage.setBackgroundResource(R.drawable.pbfa3);
			break;
		case 2:
			frameImage.setBackgroundResource(R.drawable.jingtikuang);
			sideImage.setBackgroundResource(R.drawable.ws_z);
			mainImage.setBackgroundResource(R.drawable.time_z);
			speedImage.setBackgroundResource(R.drawable.zfh);
			attackImage.setBackgroundResource(R.drawable.zbva3);
			defenseImage.setBackgroundResource(R.drawable.zbvc3);
			break;
		}

		// The three number lines take mineral cost, gas cost and build time, in that order, from
		// the same [raceType][itemIndex] position as the name.
		statNumText1.setText(buildingData.mineralCosts[raceType][itemIndex]);
		statNumText2.setText(buildingData.gasCosts[raceType][itemIndex]);
		statNumText3.setText(buildingData.buildTimes[raceType][itemIndex]);
		noteText.setText(buildingData.notes[raceType][itemIndex]);
		descText1.setText(buildingData.firstDescriptions[raceType][itemIndex]);
		descText2.setText(buildingData.secondDescriptions[raceType][itemIndex]);
		availableText.setText(buildingData.availableTexts[raceType][itemIndex]);

		// The listener receives this activity and is attached only after all content is filled.
		backButton.setOnClickListener(new BackButtonListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded after super.onResume; onPause below does the same with d().
		a_2.b().c();
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.b().d();
	}

}
