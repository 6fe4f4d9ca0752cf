/*
 * Shows a unit-counter screen: the user picks up to four units of one race from an icon grid, sets
 * the two sides' races on a pair of wheels, and sees each pick's icon with up to three counter
 * icons, plus a recommended combination when the picks match a stored combo. onCreate builds
 * shared helpers and calls initViews, which resets the selection, inflates the layout, binds
 * views, builds the tile grid for viewMode and wires the listeners. A tutorial mode locks the
 * controls until enableTiles releases them. The selection fields index1 to index4, category and
 * side are shared state read by updateResult, showPick, refreshMatchState, findMatch and
 * showCandidates. showCandidates indexes by matchIndex, so refreshMatchState must have found a
 * match before it runs.
 */
package ne.sc.scadj.tomodel2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.util.LocalStorage;
import app.common.util.ScreenInfo;
import ne.analytics.config.SdkConfig;
import ne.sc.scadj.AppConfig;
import ne.sc.scadj.ParallelAnimator;
import ne.sc.scadj.R;
import ne.sc.scadj.SCSList.ComboTable;
import ne.sc.scadj.util.ActivityUtil;

import wheel.WheelView;

public class SkipToModel2 extends Activity {
    private SkipToModel2 activity; // reference to this activity
	RelativeLayout maskLayout;
	public LayoutInflater inflater;
	public ImageView tutorialImage;
	public AppConfig gameData;
	private Animation transparentAnim;
	ParallelAnimator animator;
	private ComboTable comboTable;
	public int zeroCount =0;
	public DisplayMetrics metrics;
	/**
	 * Race whose icon array the picks index into (0 tbIcons, 1 pvIcons, 2 zbIcons); it also
	 * selects the combo and pick tables in refreshMatchState and showCandidates.
	 */
	int category;
	/**
	 * Second to fourth picks as indexes into the current icon array, -1 meaning empty.
	 * updateResult, updateResultBackground and findMatch check them in order and stop at the first
	 * -1, so a pick placed after an empty slot is not considered.
	 */
	int index2 =-1;
	int index3 =-1;
	int index4 =-1;
	/**
	 * Position in this array is the tile index handed to the tile listeners, and index1 to index4
	 * index into it; findMatch compares the drawable id at that position with combo entries, so
	 * combos hold these same drawable ids.
	 */
	private int[] tbIcons = new int[] {R.drawable.tbcs, R.drawable.tbba, R.drawable.tbbd, R.drawable.tbbr,R.drawable.tbbg, R.drawable.tvfe, R.drawable.tvfs, R.drawable.tvft,R.drawable.tvsv, R.drawable.tvsd, R.drawable.tvsr, R.drawable.tvse, R.drawable.tvsb, R.drawable.tvfr, R.drawable.tvfd}; // Terran unit icons
	private int[] pvIcons = new int[] { R.drawable.pbne,R.drawable.pbgz,R.drawable.pbgs,R.drawable.pbge, R.drawable.pvrb,R.drawable.pvri, R.drawable.pvra, R.drawable.pvrc,R.drawable.pvsx, R.drawable.pvsv,R.drawable.pbgt,R.drawable.pbgd, R.drawable.pbentc, R.drawable.pvsc,R.drawable.pbnmu,R.drawable.pbnm, R.drawable.pvse, R.drawable.pvst}; // Protoss unit icons
	private int[] zbIcons = new int[] {R.drawable.zbhsd,R.drawable.zbhsv,R.drawable.zbhsz,R.drawable.zbhq, R.drawable.zbhsh, R.drawable.zbhsze,R.drawable.zbhsvv,R.drawable.zbhsr, R.drawable.zbhsf, R.drawable.zbhst, R.drawable.zbhsc,R.drawable.zbhsu,R.drawable.zbhscb, R.drawable.zbhsa, R.drawable.zbhse}; // Zerg unit icons
	int index1 = -1; // player-selected unit type (-1 = none)
	int side;        // race index: 0=Terran, 1=Protoss, 2=Zerg
	int viewMode;    // current category: 0=Terran, 1=Protoss, 2=Zerg
	int stage = 0;
	private LinearLayout gridContainer;
	private LinearLayout[] rowLines;
	/**
	 * Rebuilt by buildTileGrid at the length of the current icon array; slot i shows icon i, with
	 * its overlay hidden and its frame drawn underneath.
	 */
	ImageView[] tileImages;  
	ImageView[] tileOverlays; 
	private ImageView[] tileFrames; 
	private RelativeLayout[] tileSlots; 
	private Button closeButton;
	int spare;
	
	
	int pickCount;
	/**
	 * Row of the combo table that findMatch last matched, or -1; showCandidates uses it to index
	 * the matching picks table.
	 */
	private int matchIndex;
	/**
	 * Result of the last refreshMatchState; updateResultBackground uses it to choose a taller
	 * result background.
	 */
	boolean matchFound = false;
	boolean hasPending;
	
	
	
	RelativeLayout recommendLayout;
	ImageView recommend1;
	ImageView recommend2;
	ImageView recommend3;
	ImageView plusSign;
	ImageView plusSign1;
	TextView recommendText;
	
	WheelView usWheel;
	WheelView enemyWheel;
	RelativeLayout resultLayout;
	int pageIndex;
	RelativeLayout instLayout;
	public boolean showTutorial;
	ScrollView scrollView;
	boolean hasSelection = false;
	private ImageView pick11;
	private ImageView pick12;
	private ImageView pick13;
	private ImageView pick14;
	private ImageView pick11Frame;
	private ImageView pick21;
	private ImageView pick22;
	private ImageView pick23;
	private ImageView pick24;
	private ImageView pick21Frame;
	private ImageView pick31;
	private ImageView pick32;
	private ImageView pick33;
	private ImageView pick34;
	private ImageView pick31Frame;
	private ImageView pick41;
	private ImageView pick42;
	private ImageView pick43;
	private ImageView pick44;
	private ImageView pick41Frame;
	TextView titleLeft;
	TextView titleText;
	Button confirmButton;
	/**
	 * When set, the next enableTiles call animates resultLayout and then clears it.
	 */
	public boolean autoMode = false;
	private RelativeLayout headLayout;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		 super.onCreate(savedInstanceState);  
		 // Passes the app id and key from SdkConfig and the channel from ActivityUtil to the
		 // library entry point; onResume and onPause make the matching c() and d() calls.
		 com.netease.a.a_2.a(this, SdkConfig.appId, ActivityUtil.getChannel(this), SdkConfig.appKey);
		 // requestWindowFeature has to run before setContentView, which happens inside initViews,
		 // so this order must be kept.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.getApplication();
		 WindowManager wm = (WindowManager)  getSystemService(Context.WINDOW_SERVICE);
		 activity = this;
		 gameData = new AppConfig();
		 inflater = LayoutInflater.from(this);
		 animator = new ParallelAnimator();
		 comboTable = new ComboTable();
		 transparentAnim = AnimationUtils.loadAnimation(this, R.anim.transparent_view);
		 initViews();
	}
		
	/**
	 * Resets the screen to its starting state: Terran grid, category, side and stage 0 and all
	 * four picks empty, then inflates the layout and wires every view and listener. Each call
	 * creates new tile views and listener objects.
	 */
	public void initViews() {

		try{
			viewMode = 0;
			category = 0;
			side = 0;
			stage = 0;
			index1 = -1;
			index2 =-1;
			index3 =-1;
			index4=-1;
			// Must come before every findViewById below, since all lookups resolve against this
			// layout.
			setContentView(R.layout.xml_bingzhongxiangke_1280);
			gridContainer = (LinearLayout) findViewById(R.id.totalLine);
		    scrollView =(ScrollView)findViewById(R.id.scroll);// 滚动布局
			titleLeft =(TextView)findViewById(R.id.ivTitleBtnLeft);//主页面头部左侧
			titleLeft.setVisibility(View.VISIBLE);
			titleText =(TextView)findViewById(R.id.ivTitleName);//主页面头部标题
			titleLeft.setOnClickListener(new BackClickListener(this));
			titleText.setText("兵种相克");
			maskLayout =(RelativeLayout) findViewById(R.id.mask_race);
			// Needs maskLayout, found on the line above.
			setupMask();
    
		    // bindViews must run before the listeners are attached below, because headLayout,
		    // closeButton and confirmButton stay null until it fills them; buildTileGrid fills
		    // tileImages, which the tutorial branch loops over.
		    bindViews();
		    buildTileGrid();
		    
		    usWheel = (WheelView)findViewById(R.id.us);
	        enemyWheel = (WheelView)findViewById(R.id.enemy);
		    // Both wheels show three rows and use the same three-entry adapter, so their positions
		    // run from 0 to 2.
		    usWheel.setVisibleItems(3);
	        usWheel.setViewAdapter(new RaceWheelAdapter(this));
	        usWheel.a(new UsWheelChangeListener(this));
	        enemyWheel.setVisibleItems(3);
	        enemyWheel.setViewAdapter(new RaceWheelAdapter(this));
	        enemyWheel.a(new EnemyWheelChangeListener(this));
	        

	        headLayout.setOnClickListener(new HeadClickListener(this));
	        closeButton.setOnClickListener(new CloseClickListener(this));
	        confirmButton.setOnClickListener(new ConfirmClickListener(this));
	        // In tutorial mode the confirm button and every tile stop taking clicks, the scroll
	        // view and wheels get tutorial touch listeners, and a tutorial image is laid over the
	        // inst layout; enableTiles undoes the lock.
	        if (showTutorial){
	        	 confirmButton.setClickable(false);
	        	 for (int i=0;i<tileImages.length;i++){
	             	tileImages[i].setClickable(false);
	             }
	        	 scrollView.setOnTouchListener(new TutorialScrollTouchListener(this));
	        	 usWheel.setOnTouchListener(new TutorialUsTouchListener(this));
	        	 enemyWheel.setOnTouchListener(new TutorialEnemyTouchListener(this));
	        	 instLayout = (RelativeLayout)findViewById(R.id.inst);
	        	 tutorialImage = new ImageView(this);
	        	 tutorialImage.setVisibility(View.VISIBLE);
	        	 tutorialImage.setBackgroundResource(R.drawable.jiaocheng_7);
	        	 instLayout.addView(tutorialImage);
	        	 tutorialImage.setOnClickListener(new TutorialClickListener(this));
	        	 
	        }
		}catch (Exception e) {  
  			// Any exception during setup is caught and passed to a(e) instead of ending the
  			// activity, so the screen keeps only the views set up before the failure.
  			com.netease.a.a_2.b().a(e);
		}

        
	}
	
	  /**
	   * Caches every view later methods touch: the close and confirm buttons, the result panel and
	   * header, the four result rows (unit icon, its frame and three counter slots each) and the
	   * recommendation views. It must run after setContentView, since lookups resolve against the
	   * current layout.
	   */
	  private void bindViews() {
	    	closeButton = (Button) findViewById(R.id.close);
	    	confirmButton = (Button) findViewById(R.id.yingdui);
	    	resultLayout = (RelativeLayout) findViewById(R.id.Result);
	    	headLayout= (RelativeLayout) findViewById(R.id.bzhead);
			pick11 = (ImageView)findViewById(R.id.pic11);
			pick12 = (ImageView)findViewById(R.id.pic12);
			pick13 = (ImageView)findViewById(R.id.pic13);
			pick14 = (ImageView)findViewById(R.id.pic14);
			pick11Frame =(ImageView)findViewById(R.id.pic11_kuang);
			
			pick21 = (ImageView)findViewById(R.id.pic21);
			pick22 = (ImageView)findViewById(R.id.pic22);
			pick23 = (ImageView)findViewById(R.id.pic23);
			pick24 = (ImageView)findViewById(R.id.pic24);
			pick21Frame =(ImageView)findViewById(R.id.pic21_kuang);
			
			pick31 = (ImageView)findViewById(R.id.pic31);
			pick32 = (ImageView)findViewById(R.id.pic32);
			pick33 = (ImageView)findViewById(R.id.pic33);
			pick34 = (ImageView)findViewById(R.id.pic34);
			pick31Frame =(ImageView)findViewById(R.id.pic31_kuang);
			
			pick41 = (ImageView)findViewById(R.id.pic41);
			pick42 = (ImageView)findViewById(R.id.pic42);
			pick43 = (ImageView)findViewById(R.id.pic43);
			pick44 = (ImageView)findViewById(R.id.pic44);
			pick41Frame =(ImageView)findViewById(R.id.pic41_kuang);
	        
	    	recommend1 = (ImageView) findViewById(R.id.tuijian1);
	    	recommend2 = (ImageView) findViewById(R.id.tuijian2);
	    	recommend3 = (ImageView) findViewById(R.id.tuijian3);
	    	plusSign =(ImageView) findViewById(R.id.plus);
	    	plusSign1 =(ImageView) findViewById(R.id.plus1);
			recommendText = (TextView) findViewById(R.id.tuijianzuhetext);
			recommendLayout = (RelativeLayout) findViewById(R.id.tuijianzuhe1);
	    }
	
	/**
	 * Rebuilds the icon grid for viewMode in rows of four; each tile is a RelativeLayout stacking
	 * a frame, the unit icon and a hidden overlay, and the icon gets a click listener carrying its
	 * array index. Full rows and the last row get different listener classes. A viewMode other
	 * than 0 to 2 leaves the container empty.
	 */
	void buildTileGrid() { 
	  	LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  	RelativeLayout.LayoutParams preParm = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  	rowParams.leftMargin=2;
	  	rowParams.rightMargin=2;
	  	rowParams.topMargin=2;
	  	rowParams.bottomMargin=2;
	  	// Icon margins grow with the screen density level, left and top only; a level other than 1
	  	// to 3 keeps the zero margins a new LayoutParams starts with. This one params object is
	  	// shared by every icon in the grid.
	  	switch(ScreenInfo.densityLevel){
		  	case 1:
		  		preParm.leftMargin=10;
			  	preParm.rightMargin=0;
			  	preParm.topMargin=10;
			  	preParm.bottomMargin=0;
			  	break;
		  	case 2:
		  		preParm.leftMargin=20;
			  	preParm.rightMargin=0;
			  	preParm.topMargin=20;
			  	preParm.bottomMargin=0;
			  	break;
		  	case 3:
		  		preParm.leftMargin=20;
			  	preParm.rightMargin=0;
			  	preParm.topMargin=30;
			  	preParm.bottomMargin=0;
			  	break;
	  	}
	  	
	  	// Clears the previous grid so switching viewMode does not stack a second set of rows.
	  	gridContainer.removeAllViews();
	  	switch (viewMode) {
	  		case 0: {
	  			// Row count is the ceiling of length/4: 15 Terran icons give (15-1)/4+1 = 4 rows,
	  			// three full ones for tiles 0 to 11 and a last one for tiles 12 to 14. An empty
	  			// array still yields one row, because (-1)/4 truncates to 0, and that row stays
	  			// empty.
	  			rowLines = new LinearLayout[(tbIcons.length-1)/4 + 1];
	  			tileImages = new ImageView[tbIcons.length];
	  			tileOverlays = new ImageView[tbIcons.length];
	  			tileFrames = new ImageView[tbIcons.length];
	  			tileSlots=new RelativeLayout[tbIcons.length];
	  			for (int ii = 0; ii < (tbIcons.length-1)/4 + 1; ii++) {
	  				rowLines[ii] = new LinearLayout(this);
	  				rowLines[ii].setOrientation(LinearLayout.HORIZONTAL);
	  				gridContainer.addView(rowLines[ii]);
	  				// Rows before the last take exactly four tiles; the else branch takes what
	  				// remains, from ii*4 to the end, which is one to four tiles, e.g. 16 icons
	  				// give 15/4 = 3 full rows and a last row of tiles 12 to 15.
	  				if (ii<(tbIcons.length-1)/4) {
	  					for (int jj = ii * 4; jj <  ii * 4 + 4; jj++) {
	  						tileSlots[jj] =new RelativeLayout(this);
	  						rowLines[ii].addView(tileSlots[jj]);
	  						tileImages[jj] = new ImageView(this);
	  						tileOverlays[jj] = new ImageView(this);
	  						tileFrames[jj] = new ImageView(this);
		  			        tileImages[jj].setBackgroundResource(tbIcons[jj]);
		  			        tileFrames[jj].setBackgroundResource(R.drawable.uf1);
		  			        tileOverlays[jj].setBackgroundResource(R.drawable.uf2);
		  			        tileImages[jj].setLayoutParams(preParm);
		  			        tileOverlays[jj].setVisibility(View.GONE);
		  			      	tileImages[jj].setClickable(true);
		  			        // Children go in as frame, icon, overlay, and a RelativeLayout draws
		  			        // later children on top, so the overlay covers the icon and the frame
		  			        // sits beneath it; changing the order changes what covers what.
		  			        tileSlots[jj].addView(tileFrames[jj]);
		  			        tileSlots[jj].addView(tileImages[jj]);
		  			        tileSlots[jj].addView(tileOverlays[jj]);
		  			 
		  			      	// Each listener receives this activity and the tile's array index jj,
		  			      	// the same index later held in index1 to index4.
		  			      	tileImages[jj].setOnClickListener(new TbTileClickListener(this,jj));
	  					};
	  				}else{
	  					for (int jj = ii * 4; jj <  tbIcons.length; jj++) {
	  						tileSlots[jj] =new RelativeLayout(this);
	  						rowLines[ii].addView(tileSlots[jj]);
	  						tileImages[jj] = new ImageView(this);
		  					tileOverlays[jj] = new ImageView(this);
		  					tileFrames[jj] = new ImageView(this);
		  			        tileImages[jj].setBackgroundResource(tbIcons[jj]);
		  			        tileFrames[jj].setBackgroundResource(R.drawable.uf1);
		  			        tileOverlays[jj].setBackgroundResource(R.drawable.uf2);
		  			        tileImages[jj].setLayoutParams(preParm);
		  			        tileOverlays[jj].setVisibility(View.GONE);
		  			      	tileImages[jj].setClickable(true);
		  			        tileSlots[jj].addView(tileFrames[jj]);
		  			        tileSlots[jj].addView(tileImages[jj]);
		  			        tileSlots[jj].addView(tileOverlays[jj]);
		  			      	tileImages[jj].setOnClickListener(new TbLastRowClickListener(this,jj));
	  					};
	  				}
	  			}
	  			break;
	  		}
	 
	  		case 1: {
	  			// Protoss has 18 icons: (18-1)/4+1 = 5 rows, four full rows for tiles 0 to 15 and
	  			// a last row with tiles 16 and 17.
	  			rowLines = new LinearLayout[(pvIcons.length-1)/4 + 1];
	  			tileImages = new ImageView[pvIcons.length];
	  			tileOverlays = new ImageView[pvIcons.length];
	  			tileFrames = new ImageView[pvIcons.length];
	  			tileSlots=new RelativeLayout[pvIcons.length];
	  			for (int ii = 0; ii < (pvIcons.length-1)/4 + 1; ii++) {
	  				rowLines[ii] = new LinearLayout(this);
	  				rowLines[ii].setOrientation(LinearLayout.HORIZONTAL);
	  				gridContainer.addView(rowLines[ii]);
	  				if (ii<(pvIcons.length-1)/4) {
	  					for (int jj = ii * 4; jj <  ii * 4 + 4; jj++) {
	  						tileSlots[jj] =new RelativeLayout(this);
	  						rowLines[ii].addView(tileSlots[jj]);
	  						tileImages[jj] = new ImageView(this);
		  					tileOverlays[jj] = new ImageView(this);
		  					tileFrames[jj] = new ImageView(this);
		  			        tileImages[jj].setBackgroundResource(pvIcons[jj]);
		  			        tileFrames[jj].setBackgroundResource(R.drawable.uf1);
		  			        tileOverlays[jj].setBackgroundResource(R.drawable.uf2);
		  			        tileImages[jj].setLayoutParams(preParm);
		  			        tileOverlays[jj].setVisibility(View.GONE);
		  			      	tileImages[jj].setClickable(true);
		  			        tileSlots[jj].addView(tileFrames[jj]);
		  			        tileSlots[jj].addView(tileImages[jj]);
		  			        tileSlots[jj].addView(tileOverlays[jj]);
		  			    
		  			      	tileImages[jj].setOnClickListener(new PvTileClickListener(this,jj));
	  					};
	  				}else{
	  					for (int jj = ii * 4; jj <  pvIcons.length; jj++) {
	  						tileSlots[jj] =new RelativeLayout(this);
	  						rowLines[ii].addView(tileSlots[jj]);
	  						tileImages[jj] = new ImageView(this);
		  					tileOverlays[jj] = new ImageView(this);
		  					tileFrames[jj] = new ImageView(this);
		  			        tileImages[jj].setBackgroundResource(pvIcons[jj]);
		  			        tileFrames[jj].setBackgroundResource(R.drawable.uf1);
		  			        tileOverlays[jj].setBackgroundResource(R.drawable.uf2);
		  			        tileImages[jj].setLayoutParams(preParm);
		  			        tileOverlays[jj].setVisibility(View.GONE);
		  			      	tileImages[jj].setClickable(true);
		  			        tileSlots[jj].addView(tileFrames[jj]);
		  			        tileSlots[jj].addView(tileImages[jj]);
		  			        tileSlots[jj].addView(tileOverlays[jj]);
		  			      	tileImages[jj].setOnClickListener(new PvLastRowClickListener(this, jj));
	  					};
	  				}
	  			}
	  			
	  			break;
	  		}
	  		case 2: {
	  			// Zerg has 15 icons, so the layout matches the Terran case: three full rows and a
	  			// last row of three.
	  			rowLines = new LinearLayout[(zbIcons.length-1)/4 + 1];
	  			tileImages = new ImageView[zbIcons.length];
	  			tileOverlays = new ImageView[zbIcons.length];
	  			tileFrames = new ImageView[zbIcons.length];
	  			tileSlots=new RelativeLayout[zbIcons.length];
	  			for (int ii = 0; ii < (zbIcons.length-1)/4 + 1; ii++) {
	  				rowLines[ii] = new LinearLayout(this);
	  				rowLines[ii].setOrientation(LinearLayout.HORIZONTAL);
	  				gridContainer.addView(rowLines[ii]);
	  				
	  				if (ii<(zbIcons.length-1)/4) {
	  					for (int jj = ii * 4; jj <  ii * 4 + 4; jj++) {
	  						tileSlots[jj] =new RelativeLayout(this);
	  						rowLines[ii].addView(tileSlots[jj]);
	  						tileImages[jj] = new ImageView(this);
		  					tileOverlays[jj] = new ImageView(this);
		  					tileFrames[jj] = new ImageView(this);
		  			        tileImages[jj].setBackgroundResource(zbIcons[jj]);
		  			        tileFrames[jj].setBackgroundResource(R.drawable.uf1);
		  			        tileOverlays[jj].setBackgroundResource(R.drawable.uf2);
		  			        tileImages[jj].setLayoutParams(preParm);
		  			        tileOverlays[jj].setVisibility(View.GONE);
		  			      	tileImages[jj].setClickable(true);
		  			        tileSlots[jj].addView(tileFrames[jj]);
		  			        tileSlots[jj].addView(tileImages[jj]);
		  			        tileSlots[jj].addView(tileOverlays[jj]);
		  			     
		  			      	tileImages[jj].setOnClickListener(new ZbTileClickListener(this, jj));
	  					};
	  				}else{
	  					for (int jj = ii * 4; jj <  zbIcons.length; jj++) {
	  						tileSlots[jj] =new RelativeLayout(this);
	  						rowLines[ii].addView(tileSlots[jj]);
	  						tileImages[jj] = new ImageView(this);
		  					tileOverlays[jj] = new ImageView(this);
		  					tileFrames[jj] = new ImageView(this);
		  			        tileImages[jj].setBackgroundResource(zbIcons[jj]);
		  			        tileFrames[jj].setBackgroundResource(R.drawable.uf1);
		  			        tileOverlays[jj].setBackgroundResource(R.drawable.uf2);
		  			        tileImages[jj].setLayoutParams(preParm);
		  			        tileOverlays[jj].setVisibility(View.GONE);
		  			      	tileImages[jj].setClickable(true);
		  			        tileSlots[jj].addView(tileFrames[jj]);
		  			        tileSlots[jj].addView(tileImages[jj]);
		  			        tileSlots[jj].addView(tileOverlays[jj]);
		  			      	tileImages[jj].setOnClickListener(new ZbLastRowClickListener(this, jj));
	  					};
	  				}
	  			}
	  			break;
	  		}
	  	}
		
	}
	
	/**
	 * Releases the tutorial lock from initViews: confirm and all tiles take clicks again, and the
	 * scroll view and both wheels get their normal touch listeners in place of the tutorial ones.
	 */
	public void enableTiles(){
		
    	confirmButton.setClickable(true);
        for (int i=0;i<tileImages.length;i++){
        	tileImages[i].setClickable(true);
        }
        scrollView.setOnTouchListener(new TileTouchListener(this));
        usWheel.setOnTouchListener(new UsWheelTouchListener(this));
   	 	enemyWheel.setOnTouchListener(new EnemyWheelTouchListener(this));
   	 	// With autoMode set this call also runs the animator on the result panel with 500L and 0L;
   	 	// resetting the flag limits that to one call per time it is set.
   	 	if(autoMode){
   	 		animator.animateView(resultLayout, 500L, 0L);
   	 		autoMode = false;
   	 	}
   	 
	}
	
	/**
	 * Redraws the result panel from the current picks. With no first pick it shows the alert and
	 * draws no rows. Otherwise the background steps from bg1 to bg4 with the number of picks
	 * filled in order, e.g. index1=2, index2=5, index3=-1 gives bg2. All twenty pick views are
	 * then hidden and each filled row is shown again by showPick, so rows from an earlier, larger
	 * selection do not linger.
	 */
	void updateResult() {
		if (index1 == -1) {
            showSelectAlert();
            hasSelection = false;
        } else if (index2 == -1) {
            resultLayout.setBackgroundResource(R.drawable.kezhi_bg1);
            hasSelection = true;
        } else if (index3 == -1) {
            resultLayout.setBackgroundResource(R.drawable.kezhi_bg2);
            hasSelection = true;
        } else if (index4 == -1) {
            resultLayout.setBackgroundResource(R.drawable.kezhi_bg3);
            hasSelection = true;
        }else{
        	resultLayout.setBackgroundResource(R.drawable.kezhi_bg4);
        	hasSelection= true;
        }
        pick11.setVisibility(View.GONE);
        pick11Frame.setVisibility(View.GONE);
		pick12.setVisibility(View.GONE);
		pick13.setVisibility(View.GONE);
		pick14.setVisibility(View.GONE);
		pick21.setVisibility(View.GONE);
        pick21Frame.setVisibility(View.GONE);
		pick22.setVisibility(View.GONE);
		pick23.setVisibility(View.GONE);
		pick24.setVisibility(View.GONE);
		pick31.setVisibility(View.GONE);
        pick31Frame.setVisibility(View.GONE);
		pick32.setVisibility(View.GONE);
		pick33.setVisibility(View.GONE);
		pick34.setVisibility(View.GONE);
		pick41.setVisibility(View.GONE);
        pick41Frame.setVisibility(View.GONE);
		pick42.setVisibility(View.GONE);
		pick43.setVisibility(View.GONE);
		pick44.setVisibility(View.GONE);
		if(hasSelection){
		showPick(index1, pick11, pick11Frame, pick12, pick13, pick14);
		showPick(index2, pick21, pick21Frame, pick22, pick23, pick24);
		showPick(index3, pick31, pick31Frame, pick32, pick33, pick34);
		showPick(index4, pick41, pick41Frame, pick42, pick43, pick44);
		}
	}
	
	
	/**
	 * Recomputes matchFound and matchIndex: category chooses the own race's icon array and side
	 * the opposing race, e.g. category 1 with side 2 searches protossZergCombos with pvIcons. When
	 * category equals side there is no table, so the two stay false and -1.
	 */
	void refreshMatchState(){
		matchFound = false;
        matchIndex = -1;
        switch (category) {
    		case 0: {
    			switch(side){
             		case 1:
             			matchFound = findMatch(tbIcons, gameData.terranProtossCombos); break;
             		case 2:
             			matchFound = findMatch(tbIcons, gameData.terranZergCombos); break;
             	} 
    			break;
    		}
    		case 1: {
             	switch (side){
             		case 0:
             			matchFound = findMatch(pvIcons, gameData.protossTerranCombos);break;
             		case 2:
             			matchFound = findMatch(pvIcons, gameData.protossZergCombos); break;
             		}
    			break;
    		}
    		case 2:{
    			switch(side){
             		case 0:
             			matchFound = findMatch(zbIcons, gameData.zergTerranCombos); break;
             		case 1:
             			matchFound = findMatch(zbIcons, gameData.zergProtossCombos); break;
             		}
    			break;
    		}
        }
	}
	
	/**
	 * Shows the recommended units for the combo row found by refreshMatchState, using the picks
	 * table for the same category and side pair. matchIndex must be a valid row; at -1 the array
	 * lookup throws. When category equals side nothing is shown.
	 */
	void showCandidates(){
		switch(category){
    	
    	case 0:
    		switch(side){
    			case 1:
    				showRecommend(gameData.terranProtossPicks[matchIndex].length, gameData.terranProtossPicks[matchIndex]);break;
    			case 2:
    				showRecommend(gameData.terranZergPicks[matchIndex].length, gameData.terranZergPicks[matchIndex]);break;
    			}
    	break;
    	case 1:
    		switch(side){
    			case 0:
    				showRecommend(gameData.protossTerranPicks[matchIndex].length, gameData.protossTerranPicks[matchIndex]);break;
    			case 2:
    				showRecommend(gameData.protossZergPicks[matchIndex].length, gameData.protossZergPicks[matchIndex]);break;
    			}
    	break;
    	case 2:
    		switch(side){
    			case 0:
    				showRecommend(gameData.zergTerranPicks[matchIndex].length, gameData.zergTerranPicks[matchIndex]);break;
    			case 1:
    				showRecommend(gameData.zergProtossPicks[matchIndex].length, gameData.zergProtossPicks[matchIndex]);break;
    			}
    	break;
		}
	}
	
	/**
	 * Picks the result panel background from how many picks are filled and from matchFound; a
	 * match moves it one step up, e.g. two picks give bg2 at minimum height 100 without a match
	 * and bg3 at 400 with one, and three picks with a match give bg4. Branches that set bg4 leave
	 * the minimum height at its previous value.
	 */
	void updateResultBackground(){
		if(index2==-1){
      		 resultLayout.setBackgroundResource(R.drawable.kezhi_bg1);
      		resultLayout.setMinimumHeight(100);
      	 } else if(index3==-1) {
      		if(matchFound){
       		 resultLayout.setBackgroundResource(R.drawable.kezhi_bg3);
       		resultLayout.setMinimumHeight(400);
       	 }else{
       		 resultLayout.setBackgroundResource(R.drawable.kezhi_bg2);
       		resultLayout.setMinimumHeight(100);
       	 }
      		
      	 } else if(index4==-1){
      		if(matchFound){
        		 resultLayout.setBackgroundResource(R.drawable.kezhi_bg4);
        	 }else{
        		 resultLayout.setBackgroundResource(R.drawable.kezhi_bg3);
           		resultLayout.setMinimumHeight(100);
        	 }
      		
      	 }else{
      		 resultLayout.setBackgroundResource(R.drawable.kezhi_bg4);
      	 }
	}
	
	/**
	 * Modal prompt that updateResult shows when there is no first pick; the message asks the user
	 * to choose the opposing unit type, and the OK button goes to DialogOkListener.
	 */
	protected void showSelectAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请选择对方兵种");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogOkListener(this));
		builder.create().show();
	 }
	
	/**
	 * Fills one result row: pick1 gets the unit icon from the array for category, pic14 the uf21
	 * frame, and pick2 to pick4 the first three counter icons from comboTable for that unit
	 * against side. An index of -1 shows nothing. It only makes views visible, and updateResult
	 * hides the row first, so a counter list shorter than three leaves the remaining slots hidden;
	 * entries past the third are ignored.
	 */
	void showPick(int index, ImageView pick1,  ImageView pic14, ImageView pick2 ,ImageView pick3, ImageView pick4){
		
		
		
	if (index != -1) {
            switch (category) {
    		case 0: {
    			    pick1.setBackgroundResource(tbIcons[index]);
    			    pic14.setBackgroundResource(R.drawable.uf21);
    			    pick1.setVisibility(View.VISIBLE);
    	            pic14.setVisibility(View.VISIBLE);
    			   
    			    // Indexed as [unit][opposing race]: e.g. index 4 with side 2 reads
    			    // terranCounterIcons[4][2] and puts its entries 0, 1 and 2 into pick2, pick3
    			    // and pick4.
    			    for(int i=0;i<comboTable.terranCounterIcons[index][side].length;i++){//遍历
    			    		if(i==0){
    			    			pick2.setBackgroundResource(comboTable.terranCounterIcons[index][side][0]);
    			    			pick2.setVisibility(View.VISIBLE);
    			    		}else if(i==1){
    			    			pick3.setBackgroundResource(comboTable.terranCounterIcons[index][side][1]);
    			    			pick3.setVisibility(View.VISIBLE);
        			    	}else if(i==2){
        			    		pick4.setBackgroundResource(comboTable.terranCounterIcons[index][side][2]);
        			    		pick4.setVisibility(View.VISIBLE);
        			    	}
    			    		}
    			break;
               
            }
    		case 1: {
    			    pick1.setBackgroundResource(pvIcons[index]);
    			    pic14.setBackgroundResource(R.drawable.uf21);
    			    pick1.setVisibility(View.VISIBLE);
    	            pic14.setVisibility(View.VISIBLE);
    			   
    			    for(int i=0;i<comboTable.protossCounterIcons[index][side].length;i++){//遍历
    			    		if(i==0){
    			    			pick2.setBackgroundResource(comboTable.protossCounterIcons[index][side][0]);
    			    			pick2.setVisibility(View.VISIBLE);
    			    		}else if(i==1){
    			    			pick3.setBackgroundResource(comboTable.protossCounterIcons[index][side][1]);
    			    			pick3.setVisibility(View.VISIBLE);
        			    	}else if(i==2){
        			    		pick4.setBackgroundResource(comboTable.protossCounterIcons[index][side][2]);
        			    		pick4.setVisibility(View.VISIBLE);
        			    	}
    			    		}
    			break;
      
            }
    		case 2: {
    			    pick1.setBackgroundResource(zbIcons[index]);
    			    pic14.setBackgroundResource(R.drawable.uf21);
    			    pick1.setVisibility(View.VISIBLE);
    	            pic14.setVisibility(View.VISIBLE);
    			   
    			    for(int i=0;i<comboTable.zergCounterIcons[index][side].length;i++){//遍历
    			    		if(i==0){
    			    			pick2.setBackgroundResource(comboTable.zergCounterIcons[index][side][0]);
    			    			pick2.setVisibility(View.VISIBLE);
    			    		}else if(i==1){
    			    			pick3.setBackgroundResource(comboTable.zergCounterIcons[index][side][1]);
    			    			pick3.setVisibility(View.VISIBLE);
        			    	}else if(i==2){
        			    		pick4.setBackgroundResource(comboTable.zergCounterIcons[index][side][2]);
        			    		pick4.setVisibility(View.VISIBLE);
        			    	}
    			    		}
    			
    			break;
               
            }
            }
        }
        
        
        
    }
	
	
	
	/**
	 * Supplies the race wheels with three entries in the order T, P, Z, each built from us_layout
	 * with its flag image; the two arrays are parallel, so positions must stay within 0 to 2.
	 */
	public class RaceWheelAdapter extends wheel.a.a.b_2 {
        // Race labels
        private String labels[] = new String[] { "T", "P", "Z" };
        // Race flag icons
        private int races[] = new int[] { R.drawable.t_large, R.drawable.p_large, R.drawable.z_large};

        public RaceWheelAdapter(Context context) {
            super(context, R.layout.us_layout, 0);
        }
        
        /**
         * Builds the row through the superclass, then sets the flag image for this position from
         * races[index].
         */
        @Override
        public View a(int index, View cachedView, ViewGroup parent) {
            View view = super.a(index, cachedView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.flag);
            img.setImageResource(races[index]);
            return view;
        }

        /**
         * Item count is the number of labels, 3; adding a race means extending labels and races
         * together.
         */
        @Override
        public int a() {
            return labels.length;
        }

        @Override
        protected CharSequence a(int index) {
            return labels[index];
        }
    }
	
	/**
	 * Returns whether any combo row contains the icon of every filled pick, scanning rows in order
	 * and storing the first hit in matchIndex. At least two picks are needed: with index2 empty
	 * nothing matches. Picks are checked up to the first empty one, so index3 = -1 matches on the
	 * first two alone and ignores index4. Rows are compared by drawable id, icons[indexN], not by
	 * tile index.
	 */
	boolean findMatch(int[] icons, int[][] combos) {
        boolean found = false;
        matchIndex = -1;
        for (int ii=0;ii<combos.length;ii++) {
            // Example: index1=0, index2=3, index3=-1 with rows {a, b} and {tbIcons[0], x,
            // tbIcons[3]}: row 0 misses, row 1 holds both icons, so matchIndex becomes 1 and true
            // is returned.
            if (index1 != -1 && containsValue(icons[index1],combos[ii])) {
                if(index2 != -1 && containsValue(icons[index2],combos[ii])){
                	if(index3 == -1){
                		matchIndex=ii;
                		return true;
                	}else {
                		if(containsValue(icons[index3],combos[ii])){
                			if(index4 == -1){ 
                				matchIndex=ii;
                				return true;
                			}else {
                				if(containsValue(icons[index4],combos[ii])){ 
                					matchIndex=ii;
                					return true;	
                				}
                			}
                		}
                	}
                }
            }
        }
        // Reached only when no row matched; found never changes, so this returns false and
        // matchIndex stays -1.
        return found;
    }
	
	/**
	 * Shows one to three recommended unit icons joined by plus signs, plus the caption, using the
	 * first length entries of values; any other length shows nothing. It only sets views visible
	 * and never hides any, so views from an earlier, longer list stay shown.
	 */
	void showRecommend(int length,int [] values){
		switch(length){
		case 1: 
			recommend1.setBackgroundResource(values[0]);
			recommend1.setVisibility(View.VISIBLE);
			recommendText.setVisibility(View.VISIBLE);
			break;
		case 2: 
			recommend1.setBackgroundResource(values[0]);
			recommend1.setVisibility(View.VISIBLE);
			plusSign.setVisibility(View.VISIBLE);
			recommend2.setBackgroundResource(values[1]);
			recommend2.setVisibility(View.VISIBLE);
			recommendText.setVisibility(View.VISIBLE);
			break;
		case 3:
			
			recommend1.setBackgroundResource(values[0]);
			recommend1.setVisibility(View.VISIBLE);
			plusSign.setVisibility(View.VISIBLE);
			recommend2.setBackgroundResource(values[1]);
			recommend2.setVisibility(View.VISIBLE);
			plusSign1.setVisibility(View.VISIBLE);
			recommend3.setBackgroundResource(values[2]);
			recommend3.setVisibility(View.VISIBLE);
			recommendText.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Linear search that stops at the first equal entry; an empty array gives false.
	 */
	boolean containsValue(int i, int[] is) {
        boolean found = false;
        for (int ii=0; ii < is.length; ii++) {
            if (i == is[ii]) {
                found = true;
                break;
            }
        }
        return found;
    }
	
	/**
	 * Shows the mask overlay only when the stored flag is "-1" or "false", storing "true" first,
	 * so a later visit reads "true" and hides the mask. The click listener is attached in both
	 * cases.
	 */
	private void setupMask() {
		if (LocalStorage.get("mask_race_Flag").equals("-1")|| LocalStorage.get("mask_race_Flag").equals("false")) {
			LocalStorage.put("mask_race_Flag", "true");
        maskLayout.setVisibility(View.VISIBLE);	
		}else{
			maskLayout.setVisibility(View.GONE);	
		}
		maskLayout.setOnClickListener(new MaskClickListener(this));
		
	}
	
	

	/**
	 * Pairs with the entry call in onCreate: c() runs on every resume and d() in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.netease.a.a_2.b().c();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.netease.a.a_2.b().d();
	}
	
	
}
