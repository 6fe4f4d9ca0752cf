/*
 * Comment screen for one entry picked by the "position" extra, where ComboTable's current listMode
 * selects which name and key arrays that index reads. initViews builds the comment ListView in
 * code with a CommentAdapter, wires the login, send, share and back buttons to their listener
 * classes, and posts message 3 to the CommentHandler. EndlessScrollListener starts a background
 * LoadMoreCommentsTask when the list reaches its end, gated by the activity's loading flag. A
 * result for request code 2 saves the profile when ProfileState reports a login.
 */
package ne.sc.scadj.SCSList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.logintest.LoginMainActivity;
import com.netease.a.a_2;

import common.app.config.DisplayConfig;
import ne.sdk.config.SdkConfig;
import ne.sc.scadj.ProfileState;
import ne.sc.scadj.R;
import ne.sc.scadj.data.ContentLoader;
import ne.sc.scadj.util.ActivityUtil;

import java.util.HashMap;

public class ContentActivity extends Activity{
	
    TextView detailNameView;
    
    ListView commentListView;
    Button sendButton;
    
    Button backButton;
    Button shareButton;
    
    LayoutInflater layoutInflater;
    public int timeout;
    int delayMs;	
    String commentTitle;
    EditText commentEdit;  
    RelativeLayout loginLayout;
    
    RelativeLayout commentListLayout;
    RelativeLayout wholeContentLayout;
    TextView loadingText;
    ProgressBar loadingBar;
    
    Button loginSinaButton;
    Button loginTencentButton;
    Button loginBattelButton;
    Animation downAnimation;
    Animation upAnimation;
    
    String commentName;
    String commentId;
    Context context;
    
    View footerView;    
    View headerView;
    View maskView;
    ImageView iconImage;
    boolean ready;	
    
    public final Handler uiHandler;
    CommentAdapter commentAdapter;
    ContentLoader contentLoader;    
    
    EndlessScrollListener scrollListener;
    
    int savedPosition;
    boolean pending;
    String approveKey = "approvelmer";
    String trapleKey = "traplemer";  
    String dateKey = "datedate";    
    
    int position;
    boolean loading;
    /**
     * onActivityResult handles this request code by matching the literal case 2, so the two values
     * must change together.
     */
    private final int loginRequestCode;
    public int currentPage;
    public boolean isPosting;
    
    public String commentText;
	public String bgName;
	public String keyword;    
    
    TextView titleText;
    TextView authorText;
    TextView timeText;
    TextView contentText;
    TextView replyText;
    TextView approveText;
    TextView trapleText;
    TextView pageText;
    TextView tipText;
    
    /**
     * Field defaults are set here, before onCreate runs. commentText is reset again in onCreate.
     */
    public ContentActivity() {
        loginRequestCode = 2;
        this.uiHandler = new CommentHandler(this);    	
        loading = false;
        commentText = "";
    	bgName = "4bg";
    	keyword = "";
    	delayMs = 500;
    	currentPage = 0;
    	isPosting = false;
    }	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		a_2.a(this, SdkConfig.appKey, ActivityUtil.getChannel(this), SdkConfig.channel);
		downAnimation = AnimationUtils.loadAnimation(this, R.anim.down);
		upAnimation = AnimationUtils.loadAnimation(this, R.anim.up);
		
		context = this;
		
		Intent intent = getIntent();
		// The extra is a string, not an int. A missing or non-numeric value makes parseInt throw
		// NumberFormatException, and the activity fails to start.
		position = Integer.parseInt(intent.getStringExtra("position"));		
		pending = false;
		commentText = "";
		savedPosition = Integer.parseInt(intent.getStringExtra("position"));	
        // Level 1 uses xml_comment, and every other level, unknown ones included, uses
        // xml_comment_1280. Both layouts must provide every id that initViews looks up.
        switch(DisplayConfig.level){
        case 1:
    	    setContentView(R.layout.xml_comment);        	
            break;
        case 2:
    	    setContentView(R.layout.xml_comment_1280);
    	    break;
        case 3:
    	    setContentView(R.layout.xml_comment_1280);        	
    	    break;
        default:
    	    setContentView(R.layout.xml_comment_1280);
       	    break;       	      	
        }
     
		// initViews fills commentName through loadCommentData, so it must run before the map below
		// is keyed with that name.
		initViews();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("评论"+commentName, "评论"+commentName);
		a_2.b().a("评论"+commentName, map);				
	}	
	
	void initViews(){
		layoutInflater = LayoutInflater.from(this);
		loginTencentButton =  (Button)this.findViewById(R.id.login_tencent);
		loginBattelButton =  (Button)this.findViewById(R.id.login_battelTag);
		loginSinaButton = (Button)this.findViewById(R.id.login_sina);
		wholeContentLayout = (RelativeLayout)this.findViewById(R.id.whole_content);		
		commentListLayout = (RelativeLayout)this.findViewById(R.id.commentlist);
		
		loginLayout = (RelativeLayout)this.findViewById(R.id.loginR);
		detailNameView = (TextView)this.findViewById(R.id.commentdetail_name);
		loadingBar = (ProgressBar)this.findViewById(R.id.loading);
		loadingText = (TextView)this.findViewById(R.id.loadingtext);
		
		loadingBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		
		commentEdit = (EditText)this.findViewById(R.id.commentMode);
		sendButton = (Button)this.findViewById(R.id.send);			
		// The list is created in code and added to the commentlist layout, not inflated from XML.
		commentListView = new ListView(this);
		commentListView.setCacheColorHint(0);
		commentListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.background_dark)));

     	// This must run before the name view is set below, because that reads commentName.
     	loadCommentData();
		footerView =  (LinearLayout) layoutInflater.inflate(R.layout.footer, null);
		commentAdapter = new CommentAdapter(this);

		scrollListener =new EndlessScrollListener(commentListView, footerView);
		commentListView.setOnScrollListener(scrollListener);
		// The footer is added before setAdapter and removed once the list is in the layout, so it
		// is hidden at first. EndlessScrollListener adds it back while a page loads.
		commentListView.addFooterView(footerView);
		commentListView.setAdapter(commentAdapter);	
		
		detailNameView.setText(commentName);
			
		commentListLayout.addView(commentListView);
		commentListView.removeFooterView(footerView);
		
		backButton = (Button)this.findViewById(R.id.commentbtn_detail_back);
		shareButton = (Button)this.findViewById(R.id.commentbtn_detail_share);		
		
		// The message is queued, not handled now, so CommentHandler processes code 3 only after
		// onCreate returns and the views above exist.
		Message msg = uiHandler.obtainMessage();
		msg.what = 3;
		uiHandler.sendMessage(msg);
		
		hideKeyboard(context, commentEdit);	
		
		backButton.setOnClickListener(new CommentBackClickListener(this));
		loginLayout.setOnClickListener(new LoginLayoutClickListener(this));
		shareButton.setOnClickListener(new CommentShareClickListener(this));
		
		loginBattelButton.setOnClickListener(new BattleTagLoginClickListener(this));
		loginSinaButton.setOnClickListener(new SinaLoginClickListener(this));
		loginTencentButton.setOnClickListener(new TencentLoginClickListener(this));

		
		commentListView.setOnItemClickListener(new CommentItemClickListener(this));
        
		commentEdit.setOnClickListener(new CommentEditClickListener(this));	
        sendButton.setOnClickListener(new CommentSendClickListener(this)); 
		
		
	}
	void loadCommentData(){
		
		// position indexes the arrays of the chosen mode. Mode 2 and any unexpected mode both read
		// the C arrays. A position past an array's end throws ArrayIndexOutOfBoundsException.
		switch(ComboTable.listMode){
			case 0:
				commentName = ComboTable.namesA[position];
				bgName = ComboTable.keysA[position];
				break;
				
			case 1:
				commentName = ComboTable.namesB[position];
				bgName = ComboTable.keysB[position];			
				break;
				
			case 2:
				commentName = ComboTable.namesC[position];
				bgName = ComboTable.keysC[position];				
				break;
			default:
				commentName = ComboTable.namesC[position];
				bgName = ComboTable.keysC[position];					
		}

	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
		case 2:
			// Only the login flag decides whether the profile is saved; resultCode and data are
			// not consulted.
			if(ProfileState.loggedIn){
				LoginMainActivity.savedataPersonInfo();
			}
			break;
		}
		
	}	
	
	/**
	 * Starts a load of further comments when the list's last row comes into view.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener{
		
    	int visibleThreshold = 10;
    	int pageSize = 5; 	  
    	int pageIndex = 0; 
    	boolean hasMore = true;    	    	      
        
		ListView listView;
		View footerView;
		EndlessScrollListener(ListView listView, View footerView){
			this.listView = listView;
			this.footerView = footerView;
		}	
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	    	
	     	// The check passes when the last row, footer included, is on screen. For example, with
	     	// 20 rows and last visible position 19, 19 + 1 == 20. The condition totalItemCount > 0
	     	// keeps an empty list from triggering a load.
	     	if (listView.getLastVisiblePosition()+1  == totalItemCount && totalItemCount>0){  		  
	     		if(hasMore && !loading ){
					// hasMore is cleared before the thread starts, so later scroll callbacks
					// during the same load start nothing. No further load starts from this
					// listener until hasMore becomes true again.
					this.hasMore = false;						  
	        		listView.addFooterView(footerView);	 
	        		new Thread(new  LoadMoreCommentsTask(this)).start();
	     		}
	     	}				
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
	}

    
	/**
	 * Hides the soft keyboard for whichever window holds the given view, found through that view's
	 * window token.
	 */
	public static void hideKeyboard(Context context, View view){
		InputMethodManager imppp = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imppp.hideSoftInputFromWindow(view.getWindowToken(), 0 );		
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
