/*
 * Shows an update notice built from intent extras and records the offered version under
 * "versionNum" in PreferenceStore. "Change now" stores it and opens the download address with
 * ACTION_VIEW; "later" stores it only when the checkmark row has been ticked. Both buttons close
 * the screen.
 */
package ne.sc.scadj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.PreferenceStore;
import app.common.ScreenMetrics;

public class VersionNotificationActivity extends Activity{
	TextView notificationText;
	Button changeNowButton,laterUpdateButton;
	RelativeLayout noneNeedNotifyLayout;
	ImageView checkmark;
	String verMsg,downloadUrl,version;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The layout is picked by ScreenMetrics.densityLevel 1, 2 or 3; the view lookups below
		// depend on one of them having been set.
		switch(ScreenMetrics.densityLevel){
		case 1:
			setContentView(R.layout.xml_versionnotification);
			break;
		case 2:
			setContentView(R.layout.xml_versionnotification_720);
			break;
		case 3:
			setContentView(R.layout.xml_versionnotification_1080);
			break;
		}
		
		changeNowButton=(Button)findViewById(R.id.changenow);
		laterUpdateButton=(Button)findViewById(R.id.laterupdate);
		noneNeedNotifyLayout=(RelativeLayout)findViewById(R.id.noneednotify);
		checkmark=(ImageView)findViewById(R.id.checkmark);
		notificationText=(TextView)findViewById(R.id.notificationText);
		
		
		// The launching intent must carry extras; getString yields null for any of the three keys
		// it lacks.
		Bundle b = getIntent().getExtras();
		verMsg = b.getString("ver_msg");
		downloadUrl = b.getString("loaddownurl");
		version = b.getString("version");
		
		// Each '|' becomes a line break, so "a|b" shows on two lines.
		notificationText.setText(verMsg.replace("|", "\n"));
		
		changeNowButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				PreferenceStore.putValue("versionNum", version);
				Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse(downloadUrl));
				startActivity(it);
				finish();
			}
		});
		
		noneNeedNotifyLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The checkmark's visibility is the only record of the choice; laterUpdateButton
				// reads it back.
				if(checkmark.getVisibility()==View.VISIBLE){
					checkmark.setVisibility(View.GONE);
				}
				else{
					checkmark.setVisibility(View.VISIBLE);
				}
			}
		});
		
		laterUpdateButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(checkmark.getVisibility()==View.VISIBLE){
					PreferenceStore.putValue("versionNum", version);
				}
				finish();
			}
		});
	}
}
