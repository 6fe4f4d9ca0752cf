/*
 * Builds the service-centre page: a login-dependent profile header, fixed column entries and
 * campus-hire rows loaded over the network. onCreateView inflates and wires the views, then posts
 * VIEW_READY. ColumnHandler then calls loadCampusHires, which runs ColumnLoaderTask on a new
 * thread, or posts the error code when offline. A LOADED reply fills campusHires, and
 * showCampusHires draws one row per entry. ThirdItemClickListener maps a tapped row's id back into
 * that same list. onResume picks the header on every return and, when logged in, refreshUserInfo
 * copies the static UserProfile fields into it.
 */
package ne.sc.scadj.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.PreferenceStore;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.UserProfile;
import ne.sc.scadj.R;
import ne.sc.scadj.bean.CampusHire;
import ne.sc.scadj.util.ViewUtil;
import ne.sc.scadj.login.PersonalCenterActivity;

public class ServiceFragment extends Fragment{

	/**
	 * Written into the title bar in onCreateView.
	 */
	private String title = "服务中心";
	private TextView ladderText;
	private RelativeLayout headImageLayout;//外框
	private RelativeLayout campusHireLayout;
	private ImageView headImage,ladderBadgeImage;
	private TextView levelText,titleText,primaryText,secondaryText;
	/**
	 * Built in onCreateView and used only for the portrait in refreshUserInfo, so pc_notlogin
	 * shows while it loads, for an empty URI and on failure.
	 */
	private DisplayImageOptions displayOptions;
	Intent intent;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private RelativeLayout loggedInLayout;
	private RelativeLayout loggedOutLayout;
	private RelativeLayout infoCenterLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout shopCenterLayout;
	private TextView teamLadderText;
	private ImageView teamBadgeImage;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PersonalCenterActivity.loadUserData();	
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.part4_infocenter, container,false);
        displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pc_notlogin)
        .showImageForEmptyUri(R.drawable.pc_notlogin)
        .showImageOnFail(R.drawable.pc_notlogin)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)        
        .build();
        headImageLayout = (RelativeLayout) view.findViewById(R.id.headImageRe_head);
        levelText = (TextView) view.findViewById(R.id.level_head);
        headImage = (ImageView) view.findViewById(R.id.imageView_head);
        
        titleText = (TextView) view.findViewById(R.id.ivTitleName);
        // The title view must exist in this layout before setText, or this line throws.
        titleText.setText(title);
        
        loggedInLayout = (RelativeLayout) view.findViewById(R.id.psInfo_load_r);
        loggedOutLayout = (RelativeLayout) view.findViewById(R.id.psInfo_unload_r);
        ladderBadgeImage = (ImageView) view.findViewById(R.id.a1v1pic);
        teamBadgeImage = (ImageView) view.findViewById(R.id.a2v2pic);
        ladderText = (TextView) view.findViewById(R.id.a1v1text);
        teamLadderText = (TextView) view.findViewById(R.id.teamtext);
        primaryText = (TextView)view.findViewById(R.id.text_title1);
        secondaryText = (TextView)view.findViewById(R.id.text_title2);
        infoCenterLayout = (RelativeLayout) view.findViewById(R.id.info_center_r);
        shopCenterLayout = (RelativeLayout) view.findViewById(R.id.shop_center_r);
        aboutUsLayout = (RelativeLayout) view.findViewById(R.id.about_us_r);
        this.campusHireLayout = (RelativeLayout) view.findViewById(R.id.campus_hire);
        // One shared listener serves all five entries, and it tells them apart by view id.
        aboutUsLayout.setOnClickListener(clickListener);
        loggedInLayout.setOnClickListener(clickListener);
        loggedOutLayout.setOnClickListener(clickListener);
        infoCenterLayout.setOnClickListener(clickListener);
        shopCenterLayout.setOnClickListener(clickListener);    
        // Queued rather than handled inline, so it runs only after this view is returned.
        handler.sendEmptyMessage(ColumnHandler.VIEW_READY);
        return view;
    }
	
	/**
	 * Message codes for handler; the offline path in loadCampusHires posts stateError.
	 */
	private final int stateLoaded = 1;
	private final int stateLoading = 2;
	private final int stateError = 3;

	/**
	 * Changed only by ColumnHandler on the UI thread. Read by index in showCampusHires, and by
	 * ThirdItemClickListener through a row's id minus one.
	 */
	List<CampusHire> campusHires = new ArrayList<CampusHire>();
	
	/**
	 * Without a network, no loader thread starts and only stateError is posted.
	 */
	final void loadCampusHires(){
		if(NetworkUtils.isNetworkConnected(this.getActivity())){
			// Each call starts a new thread, so every VIEW_READY, that is every onCreateView,
			// fetches the list again.
			new Thread(new ColumnLoaderTask(this)).start();
		}
		else{
			Message msg2 = Message.obtain();
			// stateError is 3, the same value as ColumnHandler.LOAD_FAILED, so being offline takes
			// the same path as a failed fetch.
			msg2.what = stateError;
			handler.sendMessage(msg2);
		}
	}
	
	/**
	 * Adds one row per entry in campusHires. Rows are stacked by top margin inside
	 * campusHireLayout rather than by layout rules.
	 */
	final void showCampusHires(){
		// Shown once the LOADED message arrives, before the rows are added.
		campusHireLayout.setVisibility(View.VISIBLE);
		int size = campusHires.size();
		for(int i=0;i<size;i++){
			final CampusHire campusHire = campusHires.get(i);
            // Each row is built in code, with a box background, an icon on the left and an arrow
            // on the right.
            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.setBackgroundResource(R.drawable.information_box);         
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Row i sits 86dp below row i-1. For example, index 2 starts at 172dp from the top.
            layoutParams1.setMargins(0,ViewUtil.dpToPx(86)*i,0,0);
            rl.setLayoutParams(layoutParams1);
            // Ids start at 1, so ThirdItemClickListener subtracts 1 to get the index. For example,
            // the third row has i = 2 and id 3, and tapping it opens campusHires.get(2).
            rl.setId(i + 1); 
            ImageView iv1 = new ImageView(getActivity());
            // The icon is fixed at 170x33dp, inset 10dp from the left and vertically centred in
            // its row.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(170),ViewUtil.dpToPx(33));
            layoutParams2.setMargins(ViewUtil.dpToPx(10),0,0,0);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            iv1.setLayoutParams(layoutParams2);
            rl.addView(iv1);
            
			// Uses the loader's default options, so unlike the portrait it sets no placeholder
			// images here.
			ImageLoader.getInstance().displayImage(campusHire.getIcon(), iv1);
            ImageView iv2 = new ImageView(getActivity());
            iv2.setBackgroundResource(R.drawable.information_nextpage);       
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.setMargins(0,0,ViewUtil.dpToPx(10),0);
            // The arrow pins to the right edge with a 10dp inset, opposite the icon.
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            iv2.setLayoutParams(layoutParams3);
            rl.addView(iv2);
            
            // Each row gets its own listener over the same fragment. The row is identified only
            // through the id set above.
            rl.setOnClickListener(new ThirdItemClickListener(this));
            // Rows are added as children of campusHireLayout, which keeps any children it already
            // has.
            this.campusHireLayout.addView(rl);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a login or logout done in another screen shows when the user
        // returns. Only "1" selects the logged-in layout and refreshes its data; any other value
        // shows the logged-out layout.
        if(PreferenceStore.getStoredValue("LogOut").equals("1")){
        	loggedInLayout.setVisibility(View.VISIBLE);
        	loggedOutLayout.setVisibility(View.GONE);
        	// Called only after the logged-in layout is made visible, so its fields are filled
        	// while it is on screen.
        	this.refreshUserInfo();
        }
        else{
        	// The logged-out layout shows and the profile fields are left as they were.
        	loggedInLayout.setVisibility(View.GONE);
        	loggedOutLayout.setVisibility(View.VISIBLE);
        }
    }  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);  
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
 
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Field initializers run at construction, so this exists before onCreateView attaches it, even
     * though it is declared further down.
     */
    View.OnClickListener clickListener = new ColumnClickListener(this);

    /**
     * Created as a field initializer, like clickListener, so it exists before onCreateView posts
     * VIEW_READY to it.
     */
    Handler handler = new ColumnHandler(this);

    
    /**
     * Reads only static UserProfile fields and is called only from onResume in the logged-in
     * branch.
     */
    void refreshUserInfo(){
        // The primary title shows only when it is non-null, not the literal text "null", and not
        // empty. Otherwise its view is hidden.
        if(!(UserProfile.clanTag == null||(UserProfile.clanTag != null&&UserProfile.clanTag.equals("null")) || (UserProfile.clanTag != null&&UserProfile.clanTag.equals("")))){
        	primaryText.setVisibility(View.VISIBLE);
        	primaryText.setText(UserProfile.clanTag);
        }

        else{
        	primaryText.setVisibility(View.GONE);
        }
    	
    	// The display name and level are set without any null check.
    	secondaryText.setText(UserProfile.displayName);
    	levelText.setText(UserProfile.totalLevel);
        // Uses displayOptions, so a missing or failing portrait URL shows the pc_notlogin image.
        imageLoader.displayImage(UserProfile.portraitUrl, headImage, displayOptions);
        //加载等级外框
        switch (UserProfile.league1v1) {
        case -1:
        	headImageLayout.setBackgroundResource(R.drawable.face_none);
        	break;
        case 0:
        	headImageLayout.setBackgroundResource(R.drawable.face_qt);
        	break;
        case 1:
        	headImageLayout.setBackgroundResource(R.drawable.face_by);
        	break;
        case 2:
        	headImageLayout.setBackgroundResource(R.drawable.face_gold);
        	break;
        case 3:
        	headImageLayout.setBackgroundResource(R.drawable.face_bj);
        	break;
        case 4:
        	headImageLayout.setBackgroundResource(R.drawable.face_zs);
        	break;
        case 5:
        	headImageLayout.setBackgroundResource(R.drawable.face_mster);
        	break;
        case 6:
        	headImageLayout.setBackgroundResource(R.drawable.face_zhs);
        	break;                        	        
		}
        // The literal text "null" means no solo ladder record. A league name not listed below
        // leaves the earlier text and badge unchanged.
        if(!UserProfile.highest1v1Rank.equals("null")){
        	if(UserProfile.highest1v1Rank.equals("BRONZE")){
        		ladderText.setText("青铜（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.qingtong_1);
        	}
        		
        	else if(UserProfile.highest1v1Rank.equals("SILVER")){
        		ladderText.setText("白银（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.baiyin_1);}
        	else if(UserProfile.highest1v1Rank.equals("GOLD")){
        		ladderText.setText("黄金（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.huangjin_1);}
        	else if(UserProfile.highest1v1Rank.equals("PLATINUM")){
        		ladderText.setText("白金（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.baijin_1);}
        	else if(UserProfile.highest1v1Rank.equals("DIAMOND")){
        		ladderText.setText("钻石（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.zuanshi_1);}
        	else if(UserProfile.highest1v1Rank.equals("MASTER")){
        		ladderText.setText("大师（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.dashi_1);}
        	else if(UserProfile.highest1v1Rank.equals("GRANDMASTER")){
        		ladderText.setText("宗师（生涯最高）");
        		ladderBadgeImage.setBackgroundResource(R.drawable.zongshi_1);}
        }
        else{
        	// No solo record shows the notladder badge together with the no-record text.
        	ladderText.setText("无赛场生涯纪录");
        	ladderBadgeImage.setBackgroundResource(R.drawable.notladder);
        }
        // Same rule for the team ladder: "null" means no record, and an unlisted league changes
        // nothing.
        if(!UserProfile.highestTeamRank.equals("null")){
        	if(UserProfile.highestTeamRank.equals("BRONZE")){
        		teamLadderText.setText("青铜（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.qingtong_1);
        	}
        	else if(UserProfile.highestTeamRank.equals("SILVER")){
        		teamLadderText.setText("白银（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.baiyin_1);}
        	else if(UserProfile.highestTeamRank.equals("GOLD")){
        		teamLadderText.setText("黄金（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.huangjin_1);}
        	else if(UserProfile.highestTeamRank.equals("PLATINUM")){
        		teamLadderText.setText("白金（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.baijin_1);}
        	else if(UserProfile.highestTeamRank.equals("MASTER")){
        		teamLadderText.setText("大师（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.dashi_1);}
        	else if(UserProfile.highestTeamRank.equals("DIAMOND")){
        		teamLadderText.setText("钻石（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.zuanshi_1);}
        	else if(UserProfile.highestTeamRank.equals("GRANDMASTER")){
        		teamLadderText.setText("宗师（生涯最高）");
        		teamBadgeImage.setBackgroundResource(R.drawable.zongshi_1);}
        }
        else{
        	// The team ladder falls back the same way, to notladder and the same no-record text.
        	teamLadderText.setText("无赛场生涯纪录");
        	teamBadgeImage.setBackgroundResource(R.drawable.notladder);
        }
    }
    
}
