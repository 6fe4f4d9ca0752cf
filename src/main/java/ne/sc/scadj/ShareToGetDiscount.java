/*
 * A screen that lets the user share through three helper objects and records that a share
 * happened. The share button slides a panel (doorLayout) down or up, and while it is open the back
 * button is unclickable, so the panel must be closed by the share button, by a share target or by
 * a tap on belowLayout. Each share target sets the static discountShared flag before handing off
 * to its helper. The discount button and two text lines are static so the static
 * resetDiscountButton can restyle them while a screen is alive, and onDestroy clears them.
 */
package ne.sc.scadj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.PreferenceStore;
import ne.share.shareUtil.EvernoteShare;
import ne.share.shareUtil.TencentShare;
import ne.share.shareUtil.WeiboShare;

public class ShareToGetDiscount extends Activity{
	LayoutInflater layoutInflater;
	
	/**
	 * Static, so it holds the handle opened by the most recent onCreate of this class.
	 */
	static SharedPreferences prefs;
	String approveKey = "approvelmer";
	String prefsName = "traplemer";//用来存储各种key的文件
	String dateKey = "datedate";
	String spareText1, spareText2, spareText3, spareText4;		//备用字符串
	
	/**
	 * Public and static, so it outlives the activity and other classes can read it; each of the
	 * four share targets sets it to true, and nothing here sets it back to false.
	 */
	public static boolean discountShared=false;		//是否分享过
	
	View rootView;
	Animation fadeAnimation;
	Animation spareAnimation1,spareAnimation2;		//备用动画
	Animation upAnimation;
	Animation spareAnimation3;
	Animation downAnimation;
	
	/**
	 * One listener serves every clickable view; the view id picks the branch, and an id with no
	 * case does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.discount_back:
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finish();
					break;
				case R.id.btndiscountshare:
					// A hidden panel slides down and locks the back button; a visible one slides
					// up and unlocks it. Visibility changes right after startAnimation, so the
					// animation plays with the new state already set.
					if (doorLayout.getVisibility()==View.GONE){
						doorLayout.startAnimation(downAnimation);
						doorLayout.setVisibility(View.VISIBLE);
						backButton.setClickable(false);
					}
					else{
						doorLayout.startAnimation(upAnimation);
						doorLayout.setVisibility(View.GONE);
						backButton.setClickable(true);
					}
					break;
				case R.id.getdiscount_sinashare:
					// The flag is set before the share call, so it stays true whatever the helper
					// then does; the panel is closed and back re-enabled first.
					discountShared = true;
					doorLayout.startAnimation(upAnimation);
					doorLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					weiboShare.shareText("sharedStr + sharedUrl");
					break;
				case R.id.getdiscount_YxFshare:
					discountShared = true;
					doorLayout.startAnimation(upAnimation);
					doorLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					evernoteShare.shareToCircle("shareTitle", "sharedStr", R.drawable.uf1, "sharedUrl");
					break;
				case R.id.getdiscount_Yxshare:
					discountShared = true;
					doorLayout.startAnimation(upAnimation);
					doorLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					evernoteShare.shareToFriend("shareTitle", "sharedStr", R.drawable.uf1, "sharedUrl");
					break;
				case R.id.getdiscount_tencentshare:
					discountShared = true;
					doorLayout.startAnimation(upAnimation);
					doorLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					tencentShare.shareText("sharedStr + sharedUrl");
					break;
				// Only an open panel is closed, so a tap below a hidden panel does not replay
				// upAnimation.
				case R.id.getdisBelow:
					if (doorLayout.getVisibility() == View.VISIBLE)		{
						doorLayout.startAnimation(upAnimation);
						doorLayout.setVisibility(View.GONE);
						backButton.setClickable(true);
					}
					break;
			}
		}
	};
	
	Button backButton, shareButton, yxFShareButton, yxShareButton, sinaShareButton, tencentShareButton;
	/**
	 * Static so the static resetDiscountButton can reach it; bindViews sets, and onDestroy clears,
	 * these three fields together.
	 */
	static Button getDiscountButton;
	static TextView textLine1, textLine2;
	RelativeLayout doorLayout, belowLayout;
	
	/**
	 * Makes the get-discount button clickable again and shows the prompt on the second line.
	 * Returns quietly when no screen has bound the views or after the owning screen was destroyed;
	 * it assumes the text lines were bound with the button.
	 */
	public static void resetDiscountButton(){
		if (getDiscountButton == null)		return;
		textLine2.setText("\u70b9\u51fb\u6309\u94ae\u9886\u53d6\u4f18\u60e0\u5238");
		textLine1.setVisibility(View.GONE);
		getDiscountButton.setBackgroundResource(R.drawable.btnget_0);
		getDiscountButton.setClickable(true);
	}
	
	private EvernoteShare evernoteShare;
	private WeiboShare weiboShare;
	private TencentShare tencentShare;
	
	void bindViews(){
		textLine1 = (TextView)findViewById(R.id.distextline1);
		textLine2 = (TextView)findViewById(R.id.distextline2);
		backButton = (Button) findViewById(R.id.discount_back);
		shareButton = (Button) findViewById(R.id.btndiscountshare);
		getDiscountButton = (Button)findViewById(R.id.btngetdiscount);
		doorLayout = (RelativeLayout) findViewById(R.id.getdiscountshare_door);
		belowLayout = (RelativeLayout) findViewById(R.id.getdisBelow);
		yxFShareButton = (Button) findViewById(R.id.getdiscount_YxFshare);
		yxShareButton = (Button) findViewById(R.id.getdiscount_Yxshare);
		sinaShareButton = (Button) findViewById(R.id.getdiscount_sinashare);
		tencentShareButton = (Button) findViewById(R.id.getdiscount_tencentshare);
		// Any stored value other than "-1" resets the button as soon as the views are bound.
		if (!PreferenceStore.getStoredValue("haveRightToGetDiscount").equals("-1"))		resetDiscountButton();
	}

	public void setupViews(){
		rootView = findViewById(android.R.id.content);
		rootView.startAnimation(fadeAnimation);
		bindViews();
		if (shareButton != null)				shareButton.setOnClickListener(clickListener);
		if (getDiscountButton != null)				getDiscountButton.setOnClickListener(clickListener);
		if (backButton != null)				backButton.setOnClickListener(clickListener);
		if (yxFShareButton != null)			yxFShareButton.setOnClickListener(clickListener);
		if (yxShareButton != null)			yxShareButton.setOnClickListener(clickListener);
		if (sinaShareButton != null)		sinaShareButton.setOnClickListener(clickListener);
		if (tencentShareButton != null)		tencentShareButton.setOnClickListener(clickListener);
		if (belowLayout != null)			belowLayout.setOnClickListener(clickListener);
	}

	private void initShareHelpers(){
		// Helpers are made only when missing, so a repeated call keeps the existing ones.
		if (evernoteShare == null)				evernoteShare = new EvernoteShare(this);
		if (weiboShare == null)					weiboShare = new WeiboShare(this);
		if (tencentShare == null)				tencentShare = new TencentShare(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Application app = getApplication();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		layoutInflater = LayoutInflater.from(this);

		// Loaded before setupViews, which starts fadeAnimation on the content root at once.
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.transparent_view);		//淡入淡出动画  整屏
		upAnimation = AnimationUtils.loadAnimation(this, R.anim.up);		//上浮动画
		downAnimation = AnimationUtils.loadAnimation(this, R.anim.down);		//下浮动画
		
		prefs = getSharedPreferences(prefsName,MODE_PRIVATE);

		// Must come before setupViews, because bindViews finds every view in this layout.
		setContentView(R.layout.xml_sharetogetdiscount_1280);
		initShareHelpers();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while they still point at this instance's button; if a newer instance has
		// already rebound them, its references stay in place.
		if (getDiscountButton != null && getDiscountButton.getContext() == this) {
			getDiscountButton = null;
			textLine1 = null;
			textLine2 = null;
		}
	}
}
