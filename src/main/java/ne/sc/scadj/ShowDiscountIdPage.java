/*
 * A screen that shows the stored device id with a copy button, a promotional line with a tappable
 * link, and a slide-down share panel held in ticketLayout. The copy button reads the id from
 * PreferenceStore again at click time and puts it, trimmed, on the clipboard. Share targets close
 * the panel, re-enable the back button and call one of three helpers; unlike the discount screen
 * they set no flag. onCreate loads the animations, sets the layout and makes the helpers before
 * setupViews starts the fade and binds the views.
 */
package ne.sc.scadj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.PreferenceStore;
import ne.share.shareUtil.EvernoteShare;
import ne.share.shareUtil.TencentShare;
import ne.share.shareUtil.WeiboShare;

public class ShowDiscountIdPage extends Activity{
	LayoutInflater layoutInflater;
	
	/**
	 * Static: it holds the handle opened by the latest onCreate of this class.
	 */
	static SharedPreferences prefs;
	String approveKey = "approvelmer";
	String prefsName = "traplemer";//用来存储各种key的文件
	String dateKey = "datedate";
	String spareText1, spareText2, spareText3, spareText4;		//备用字符串
	
	View rootView;
	Animation fadeAnimation;
	Animation spareAnimation1,spareAnimation2;		//备用动画
	Animation upAnimation;
	Animation spareAnimation3;
	Animation downAnimation;
	
	/**
	 * Built in bindViews with a link span and a colour span over the same range.
	 */
	SpannableString discountSpan;
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btncopy:
					// Copies the value in the store at the moment of the click, not the text shown
					// in deviceIdText.
					copyToClipboard(PreferenceStore.getStoredValue("deviceId"), ShowDiscountIdPage.this);
					break;
				case R.id.btnsharetofriends:
					// While the panel is open the back button is unclickable, so this toggle, a
					// share target or a tap on belowLayout must close it first.
					if (ticketLayout.getVisibility()==View.GONE){
						ticketLayout.startAnimation(downAnimation);
						ticketLayout.setVisibility(View.VISIBLE);
						backButton.setClickable(false);
					}
					else{
						ticketLayout.startAnimation(upAnimation);
						ticketLayout.setVisibility(View.GONE);
						backButton.setClickable(true);
					}
					break;
				case R.id.discountidshow_back:
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finish();
					break;
				// Each share target hides the panel before the call, so it is already closed when
				// the share flow returns.
				case R.id.show_sinashare:
					ticketLayout.startAnimation(upAnimation);
					ticketLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					weiboShare.shareText("sharedStr + sharedUrl");
					break;
				case R.id.show_YxFshare:
					ticketLayout.startAnimation(upAnimation);
					ticketLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					evernoteShare.shareToCircle("shareTitle", "sharedStr", R.drawable.uf1, "sharedUrl");
					break;
				case R.id.show_Yxshare:
					ticketLayout.startAnimation(upAnimation);
					ticketLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					evernoteShare.shareToFriend("shareTitle", "sharedStr", R.drawable.uf1, "sharedUrl");
					break;
				case R.id.show_tencentshare:
					ticketLayout.startAnimation(upAnimation);
					ticketLayout.setVisibility(View.GONE);
					backButton.setClickable(true);
					tencentShare.shareText("sharedStr + sharedUrl");
					break;
				// Only an open panel is closed; a tap below a hidden panel does nothing.
				case R.id.showbelow:
					if (ticketLayout.getVisibility() == View.VISIBLE)		{
						ticketLayout.startAnimation(upAnimation);
						ticketLayout.setVisibility(View.GONE);
						backButton.setClickable(true);
					}
					break;
			}
		}
	};
	
	TextView deviceIdText, discountText;
	Button copyButton,shareToFriendsButton,backButton, yxFShareButton, yxShareButton, sinaShareButton, tencentShareButton;
	RelativeLayout ticketLayout, belowLayout;
	private EvernoteShare evernoteShare;
	private WeiboShare weiboShare;
	private TencentShare tencentShare;
	
	private void initShareHelpers(){
		if (evernoteShare == null)			evernoteShare = new EvernoteShare(this);
		if (weiboShare == null)				weiboShare = new WeiboShare(this);
		if (tencentShare == null)			tencentShare = new TencentShare(this);
	}

	private void bindViews(){
		deviceIdText = (TextView)findViewById(R.id.sdtextline2);
		discountText = (TextView)findViewById(R.id.sdtextline3);
		copyButton = (Button) findViewById(R.id.btncopy);
		yxFShareButton = (Button) findViewById(R.id.show_YxFshare);
		yxShareButton = (Button) findViewById(R.id.show_Yxshare);
		sinaShareButton = (Button) findViewById(R.id.show_sinashare);
		tencentShareButton = (Button) findViewById(R.id.show_tencentshare);
		// The layout must contain this id: the text is set without the null check that setupViews
		// uses for listeners.
		deviceIdText.setText(PreferenceStore.getStoredValue("deviceId"));	
		shareToFriendsButton = (Button)findViewById(R.id.btnsharetofriends);
		backButton = (Button)findViewById(R.id.discountidshow_back);
		ticketLayout = (RelativeLayout) findViewById(R.id.showticketshare_door);
		belowLayout = (RelativeLayout) findViewById(R.id.showbelow);
		// The offsets 5 and 34 are char indices into this string, start inclusive and end
		// exclusive, and must cover exactly the link text; editing the string means recounting
		// both setSpan ranges.
		discountSpan = new SpannableString("\u60a8\u53ef\u4ee5\u524d\u5f80http://ecard.battlenet.com.cn\u4eab\u53d7\u6298\u6263");
		discountSpan.setSpan(new URLSpan("http://ecard.battlenet.com.cn"), 5, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// EXCLUSIVE_INCLUSIVE lets text inserted right at the end of the range take the colour,
		// while the EXCLUSIVE_EXCLUSIVE link span does not grow.
		discountSpan.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 34, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		discountText.setText(discountSpan);
		// Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
		discountText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Trims leading and trailing whitespace before copying, so " abc " lands on the clipboard as
	 * "abc", then shows a confirmation toast.
	 */
	public void copyToClipboard(String str, Context context){
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(str.trim());
		Toast.makeText(context, "\u590d\u5236\u6210\u529f", 1000).show();
	}

	public void setupViews(){
		// rootView is the content view set in onCreate, which bindViews also searches.
		rootView = findViewById(android.R.id.content);
		rootView.startAnimation(fadeAnimation);
		bindViews();
		// Attached without a null check, so the layout must contain this button.
		shareToFriendsButton.setOnClickListener(clickListener);
		if (copyButton != null)	copyButton.setOnClickListener(clickListener);
		if (copyButton != null)	copyButton.setOnClickListener(clickListener);
		if (backButton != null)	backButton.setOnClickListener(clickListener);
		if (yxFShareButton != null)	yxFShareButton.setOnClickListener(clickListener);
		if (yxShareButton != null)	yxShareButton.setOnClickListener(clickListener);
		if (sinaShareButton != null)	sinaShareButton.setOnClickListener(clickListener);
		if (tencentShareButton != null)	tencentShareButton.setOnClickListener(clickListener);
		if (belowLayout != null)	belowLayout.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Application app = getApplication();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		layoutInflater = LayoutInflater.from(this);
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.transparent_view);		//淡入淡出动画  整屏
		upAnimation = AnimationUtils.loadAnimation(this, R.anim.up);		//上浮动画
		downAnimation = AnimationUtils.loadAnimation(this, R.anim.down);		//下浮动画
		prefs = getSharedPreferences(prefsName,MODE_PRIVATE);

		// bindViews looks every view up in this layout, so it must be set before setupViews.
		setContentView(R.layout.xml_showdiscountidpage_854);
		initShareHelpers();
		setupViews();
	}
}
