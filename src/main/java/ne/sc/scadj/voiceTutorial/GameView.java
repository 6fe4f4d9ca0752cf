/*
 * Drives a scrolling, voiced build-order timeline on a SurfaceView. Each entry of ComboTable.rows
 * is a "|"-separated string of seconds, population "a:b", a picture/sound tag and a count or
 * follow-up clip, and each becomes a drawn row. A thread started in surfaceCreated calls mRender
 * about every 50 ms. While not halted, updateGame advances a clock derived from game_st, fires
 * each row when its second arrives, plays its clips and scrolls the highlight or the list by one
 * row. Touches pause, resume, drag or fling the halted list, and a tap selects a row through
 * caculateItem, after which move glides there and haltwork resumes from it. The render thread and
 * the UI thread share fields such as global_y, script_frame and game_halt, and the SurfaceHolder
 * lock serialises only row selection against each frame.
 */
package ne.sc.scadj.voiceTutorial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import teltetix.GamePic;
import teltetix.JavaFs;
import teltetix.Rect;

import app.common.screen.ScreenInfo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import ne.sc.scadj.R;
import ne.sc.scadj.SCSList.ComboTable;
import ne.sc.scadj.util.ScreenUtil;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	/**
	 * Star drawn left of the title; initRes picks the bitmap from ComboTable.race.
	 */
	Bitmap sharp;
	int sharpx = 100, sharpy = 30;
	int x_2;// 标题左侧星标的横坐标
	Bitmap menutop2;
	Bitmap btn_back, btn_back1;
	Bitmap btn_play;
	Bitmap btn_stop;
	/**
	 * btn_x comes from initdate's layout; btn_y is computed at the end of initRes from the bottom
	 * bar's height.
	 */
	int btn_x, btn_y;
	int btnback_x = 10, btnback_y = 36;
	/**
	 * Extra downward nudge for the play button, set per screen mode in initdate before initRes
	 * uses it for btn_y.
	 */
	int tempbtnY;
	Bitmap timebg2;
	Bitmap gbg, bgbg, frame_current, pgdash;
	public int width,height;
	/**
	 * UI units from the ll_ui resource keyed by tag; renderGame looks up "pgdash", "pghint",
	 * "hintg" and "frame_current" here, so ll_ui must define those tags.
	 */
	HashMap<String, unit> unitMap;
	LinkedList<unit> ll_ui;// ui_map
	public static int picNA = -1;
	public static int blz = 0;
	String data2;
	String date;
	String name, forshort, people1, people2;
	String tag;
	String build_num;
	SimpleDateFormat sDateFormat;// 日期
	GamePic gamePic;// 图像对象
	// 图像属性索引
	public static int p01 = 1;
	public static int p02 = 2;
	public static int p03 = 3;
	public static int bn = 4;
	public static int a1 = 5;
	public static int a2 = 6;
	// 结束
	// unit st
	public static int utag = 0;
	public static int uid = 1;
	public static int upictag = 2;
	public static int upicx = 3;
	public static int upicy = 4;
	public static int upicz = 5;
	public static int uani = 6;
	public static int uanix = 7;
	public static int uaniy = 8;
	public static int ugroup = 9;
	//unit ed
	public static long game_st = 0;// 游戏开始时间
	public static int group_menu = 0;
	public static int group_boss = 1;
	public static int group_news = 2;

	// 暂停相关变量
	public static Paint paint = null;
	/**
	 * Static, so every instance sees the same paused state; it starts true, so nothing advances
	 * until play is pressed.
	 */
	static boolean game_halt = true;// 暂停变量
	static long halt_time = 0;// 暂停时间
	ani[] animations;

	String[] uset = new String[10];
	int unit_num;// ui中单位数

	unit m_unit_ui[] = new unit[50];// Define the array for all the unit_ui components
	int unit_current_num = 5;
	int ani_num;// 动画数
	int pic_num;// 图片数
	Bitmap pic[];
	int uset_num;
	/**
	 * Resolved to an id through map_group; id 3 is the game screen that mInit, mUpdate and the
	 * touch handler act on, and tapping a catalog unit with a go_group replaces it.
	 */
	private String current_group = "group_game";
	JSONObject usetjs;
	JSONObject catalog;
	/**
	 * map_conf supplies unit_num, ani_num and pic_num; map_group maps group names to the numeric
	 * ids that getGroupId parses.
	 */
	Map<String, String> map_conf;
	Map<String, String> map_group;
	Map<String, String> map_pic;
	Map<String, String> map_unit;
	private Canvas mCanvas;// 画布canvas
	private Thread mThread;// 线程
	private SurfaceHolder mSurfaceHolder;// 控制surfaceview
	private Paint mp;// 画笔
	private Paint mp_black;
	private boolean stopped = false;
	private boolean mIsRunning = false;// 线程控制标记
	private int TIME_IN_FRAME = 50;// 每次画图的间隔时间 ms 1000/50 = 20fps
	HashMap<String, Bitmap> picMap;
	VoiceTorialActivity voiceTorialActivity;
	/**
	 * Touch-down position, kept through ACTION_UP, so the back-area and tap tests there use where
	 * the finger went down, not where it lifted.
	 */
	int mtx = 0, mty = 0;
	float mtx_temp = 0, mty_temp = 0;
	int index = 0;// 临时变量
	/**
	 * Set by ACTION_MOVE once the finger travels past a mode-dependent distance; on ACTION_UP it
	 * separates a drag from a tap.
	 */
	boolean hasMoved = false;
	/**
	 * True after a row is tapped; keeps the highlight frame drawn while halted and stops
	 * updateGame from resetting game_st on its first update.
	 */
	boolean canshow = false;
	boolean canmove = true;
	/**
	 * True after a tap and false after a drag; when true, the halted fling in mRender may leave
	 * global_y past the lower scroll bound instead of clamping it.
	 */
	boolean canMovedFar = false;
	/**
	 * Set by caculateItem; makes the next haltwork restart from the tapped row instead of
	 * continuing from the pause point.
	 */
	boolean rowChosen = false;


	/**
	 * Only builds the base view: no paints, resources or holder callback are set up, so drawing
	 * depends on the two-argument constructor.
	 */
	public GameView(Context context) {
		super(context);
	}

	/**
	 * Constructor that does all setup; the context must be a VoiceTorialActivity, or the cast
	 * throws ClassCastException.
	 */
	public GameView(Context context, AttributeSet attr) {
		super(context, attr);
		Resources resources = context.getResources();// 获取资源管理器
		voiceTorialActivity = (VoiceTorialActivity) context;

		width = ScreenInfo.width;
		// In mode 2 on screens wider than 720 px, drawing is confined to a centred 720 px column:
		// 1080 px gives temp_width 180 and type_case 1, which initdate adds to x positions.
		if (width > 720&&ScreenInfo.mode==2) {
			temp_width = (width - 720) / 2;
			width = 720;
			type_case = 1;
		}

		height = ScreenInfo.height;

		time_x0 = width - 100;
		time_y0 = height - 50;

		// The activity's handler carries messages from the render thread back to the activity.
		message = voiceTorialActivity.handler.obtainMessage();
		bundle = new Bundle();

		mSurfaceHolder = this.getHolder();
		// Registering the callback is what later starts the render thread in surfaceCreated.
		mSurfaceHolder.addCallback(this);
		setFocusable(true);

		mp = new Paint();
		mp.setAntiAlias(true);
		mp.setColor(Color.WHITE);
		mp.setTextSize(35);

		mp_black = new Paint();
		mp_black.setColor(Color.BLACK);

		// initRes must run first: getGroupId reads map_group, and initGame reads game_start_y,
		// both filled there.
		initRes(resources);// 通过资源管理器获取资源

		mInit(current_group);
	}


	/**
	 * Loads everything once: UI units from ll_ui via Gson, every row's bitmap and clips, the
	 * catalog JSON, the key-value conf and group tables, two animations and the fixed bitmaps,
	 * then lays out for the screen mode. A missing conf key makes Integer.parseInt throw.
	 */
	public void initRes(Resources resources) {
		gamePic = new GamePic();
		picMap = new HashMap<String, Bitmap>();
		unitMap = new HashMap<String, unit>();
		Gson gson = new Gson();
		String json_ui = readTxt(R.raw.ll_ui, "GBK");
		ll_ui = (LinkedList<unit>) gson.fromJson(json_ui,
				new TypeToken<LinkedList<unit>>() {
				}.getType());
		index = 0;
		new unit();
		gameSound = new GameSound(voiceTorialActivity);
		// Field 2 names both the row's bitmap and its voice clip; field 3 is a second clip unless
		// it is the "n1" placeholder.
		for (String s : ComboTable.rows) {// 初始化游戏图片和音频
			gamePic.loadPicMap(resources, s.split("\\|")[2]);// init Bitmaps
			gameSound.initSound(s.split("\\|")[2]);// 大图的音频名
			if (!s.split("\\|")[3].equals("n1")) {
				gameSound.initSound(s.split("\\|")[3]);
			}
		}
		gameSound.initSound("a");// 初始化基本音频
		gameSound.initSound("d");
		gameSound.initSound("s");

		// Units whose pic is "picNA" load no bitmap but are still registered; a repeated tag
		// replaces the earlier unit in unitMap.
		for (unit u1 : ll_ui) {// 初始化UI图片
			if (!u1.pic.equals("picNA") && !u1.pic.equals("picNA"))
				gamePic.loadPicMap(resources, u1.pic);
			unitMap.put(u1.tag, u1);
		}

		// A malformed catalog is only logged, and catalog then keeps its null default.
		try {
			String jsonStr = readTxt(R.raw.catalog, "GBK");
			catalog = (JSONObject) new JSONTokener(jsonStr).nextValue();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JavaFs temp = new JavaFs();
		map_conf = temp.map_kv(readTxt(R.raw.conf, "UTF-8"));
		map_group = temp.map_kv(readTxt(R.raw.group, "UTF-8"));

		unit_num = Integer.parseInt(map_conf.get("unit_num"));// 获取单位数量
		ani_num = Integer.parseInt(map_conf.get("ani_num"));// 获取动画数量
		pic_num = Integer.parseInt(map_conf.get("pic_num"));// 获取图片数量
		pic = new Bitmap[pic_num];// 初始化图片数组
		uset_num = unit_num;
		// 初始化动画
		animations = new ani[ani_num];
		String[] arg = { "icon03", "icon04" };
		animations[0] = new ani(arg, 0, 0);
		String[] arg2 = { "icon01", "icon02" };
		animations[1] = new ani(arg2, 0, 0);
		btn_play = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.button_play);
		btn_stop = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.button_stop);
		menutop2 = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.menu_top2);
		timebg2 = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.time2_bg);
		btn_back = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.bottonback);
		btn_back1 = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.bottonback_0);
		gbg = BitmapFactory.decodeResource(voiceTorialActivity.getResources(),
				R.drawable.bg_800);
		bgbg = BitmapFactory.decodeResource(voiceTorialActivity.getResources(),
				R.drawable.line1);
		frame_current = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.frame_current);
		pgdash = BitmapFactory.decodeResource(voiceTorialActivity
				.getResources(), R.drawable.pgdash);

		sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// Races 0, 1 and 2 each get their own star bitmap for the title.
		switch (ComboTable.race) {
		case 0:
			sharp = BitmapFactory.decodeResource(
					voiceTorialActivity.getResources(), R.drawable.star_t);
			break;
		case 1:
			sharp = BitmapFactory.decodeResource(
					voiceTorialActivity.getResources(), R.drawable.star_p);
			break;
		case 2:
			sharp = BitmapFactory.decodeResource(
					voiceTorialActivity.getResources(), R.drawable.star_z);
			break;
		}

		// Layout measures menutop2, frame_current, pgdash and sharp, so it must run after they are
		// decoded.
		initdate();

		// Centres the play button vertically in the bottom time bar, then shifts it by tempbtnY;
		// running after initdate, it replaces the btn_y that mode 3 sets there.
		btn_y =height - timebg2.getHeight()/2 - btn_play.getHeight()/2 + tempbtnY;
	}


	/**
	 * Drops the bitmap references, including the GamePic map, and asks for a collection;
	 * renderGame and drawUnit check most of these for null and skip them afterwards.
	 */
	void clearBitmap() {
		menutop2 = null;
		gbg = null;
		gamePic.picMap = null;
		bgbg = null;
		timebg2 = null;
		gbg = null;
		btn_back1 = null;
		btn_back = null;
		sharp = null;
		btn_stop = null;
		btn_play = null;
		System.gc();
	}


	/**
	 * Only group id 3, the game, has setup; other ids do nothing, and a name absent from map_group
	 * makes getGroupId throw.
	 */
	public void mInit(String group) {
		switch (getGroupId(group)) {
		case 0:
			break;
		case 3:
			initGame();
			break;
		}
	}






	int namex,namey = 60;							//名称坐标
	int forshortx = 270,forshorty = 60;				//快捷编码坐标
	int forshortcontentx = 300,forshortcontenty = 60;	//快捷编码内容
	int peoplex = 270,peopley = 60;					//人口描述
	int minx = 240,miny = 60;						//时间描述
	int xnumx = 200,xnumy = 60;						//倍数描述
	int nomalSize = 22;								//正常字体大小
	int superBigSize = 30;							//超大字体描述
	int smallSize = 18;
	int downtimex = 170,downtimey = 5;				//格子编号时间描述坐标
	int downtimex_time = 170,downtimey_time = 35;	//格子编号相对时间坐标
	int limitedtimex = 390,limitedtimey = 20;		//格子限时
	int pgdashx = 0,pghintx = 20;
	int type_case=0;
	int temp_width;
	int game_start_y;

	/**
	 * Sets text positions, font sizes, row height rowh, scroll step V and button offsets for
	 * ScreenInfo.mode 1, 2 or 3. Mode 2 has a centred variant (type_case 1) that adds temp_width
	 * to x values. Any other mode keeps the field defaults, and rowh then stays 0.
	 */
	void initdate() {

		switch (ScreenInfo.mode) {
			case 1:
				namex = 270;
				namey = 50;
				forshortx = 270;
				forshorty = 78;
				forshortcontentx = 300;
				forshortcontenty = 78;
				peoplex = 270;
				peopley = 105;
				minx = 240;
				miny = 78;
				xnumx = 210;
				xnumy = 105;
				nomalSize = 22;
				superBigSize = 30;
				smallSize = 18;
				pgdashx = 0;
				pghintx = 20;
				// The list starts right under the top bar, whose height becomes game_start_y.
				game_start_y = menutop2.getHeight();
				frame_y = menutop2.getHeight()- frame_current.getHeight();
				// rowh / V is the number of frames one row step takes: 120 / 20 gives six 20 px
				// frames, exactly one row.
				rowh = 120;
				V = 20;
				downtimex = 170;
				downtimey = 5;
				downtimex_time = 170;
				downtimey_time = 35;
				limitedtimex = 390;
				limitedtimey = 20;

				sign = " : ";
				titlefont_size = 30;
				sharpx = 100;
				sharpy = menutop2.getHeight() / 2 - sharp.getHeight()
						/ 2 - 14;
				// Offset that caculateItem adds to frame_y; a 100 px bar and a 40 px dash give 100
				// + 30 = 130 px plus 2 dp.
				temp_y = menutop2.getHeight()
						+ (menutop2.getHeight() - pgdash.getHeight())
						/ 2 + ScreenUtil.dpToPx(2);
				picx = 40;
				btn_x = 15;
				tempbtnY = 10;
				break;
			case 2:
				switch (type_case) {
					case 0:
						game_start_y = menutop2.getHeight();

						// Name column sits at 60% of the drawing width minus 25; the other row
						// texts are placed relative to it.
						namex = width*6/10 - 25;
						namey = 65;
						pgdashx = 0;
						pghintx = 20;
						forshortx = namex;
						forshorty = namey + 31;
						forshortcontentx = namex + 50;
						forshortcontenty = namey + 31;
						peoplex = namex;
						peopley = namey + 31 + 32;
						minx = width/2;
						miny = forshorty;
						xnumx = 260;
						xnumy = 125;
						nomalSize = 30;
						superBigSize = 35;
						smallSize = 28;
						frame_y = menutop2.getHeight()- frame_current.getHeight();
						rowh = 180;
						V = 20;
						downtimex = 250;
						downtimey = 10;
						downtimex_time = 250;
						downtimey_time = 45;
						limitedtimex = width * 4 / 5 + 10;
						limitedtimey = 25;

						sign = "   :   ";
						titlefont_size = 40;
						sharpx = 100;
						sharpy = menutop2.getHeight() / 2 - sharp.getHeight()
								/ 2 - 14;
						temp_y = menutop2.getHeight()
								+ (menutop2.getHeight() - pgdash.getHeight())
								/ 2 + ScreenUtil.dpToPx(2);
						picx = 40;
						btn_x = 23;
						tempbtnY = 10;
						break;
					case 1:


						game_start_y = menutop2.getHeight();

						// Same as case 0, shifted right by temp_width to sit inside the centred
						// column.
						namex = width*6/10 - 25 + temp_width;
						namey = 65;
						pgdashx = 0 + temp_width;
						pghintx = 20 + temp_width;
						forshortx = namex - 40;
						forshorty = namey + 31;
						forshortcontentx = namex + 50;
						forshortcontenty = namey + 31;
						peoplex = namex;
						peopley = namey + 31 + 32;
						minx = width/2 + temp_width;
						miny = forshorty;
						xnumx = 260 + temp_width;
						xnumy = 125;
						nomalSize = 30;
						superBigSize = 35;
						smallSize = 28;
						frame_y = menutop2.getHeight()- frame_current.getHeight();
						rowh = 180;
						V = 20;
						downtimex = 250 + temp_width;
						downtimey = 10;
						downtimex_time = 250 + temp_width;
						downtimey_time = 45;
						limitedtimex = width * 4 / 5 + 10 + temp_width;
						limitedtimey = 25;

						sign = "   :   ";
						titlefont_size = 40;
						sharpx = temp_width + 100;
						sharpy = menutop2.getHeight() / 2 - sharp.getHeight()
								/ 2 - 14;
						temp_y = menutop2.getHeight()
								+ (menutop2.getHeight() - pgdash.getHeight())
								/ 2 + ScreenUtil.dpToPx(2);
						picx = temp_width + 40;
						btn_x = temp_width + 23;
						tempbtnY = 10;
						btnback_x =  temp_width + 10;

						break;

				}
				break;
			// Larger fonts, 240 px rows and a 60 px step, so a row step takes 240 / 60 = 4 frames.
			case 3:




				pgdashx = 0;
				pghintx = 20;
				game_start_y = menutop2.getHeight();

				namex = width*5/8 - 10;
				namey = 80;
				forshortx = namex;
				forshorty = namey + 35+20;
				forshortcontentx = namex + 100;
				forshortcontenty = namey + 35+20;
				peoplex = namex;
				peopley = namey + 35 + 55+20;
				minx = width/2 - 60;
				miny = forshorty;				//时间描述坐标
				xnumx = 400;
				xnumy = 190;
				nomalSize = 45;
				superBigSize = 55;
				smallSize = 50;
				frame_y = menutop2.getHeight()- frame_current.getHeight();
				rowh = 240;
				V = 60;
				downtimex = 350;
				downtimey = 10;
				downtimex_time = 365;
				downtimey_time = 75;
				limitedtimex = width*4/5+15;
				limitedtimey = 40;
				sign = "   :   ";
				titlefont_size = 60;
				sharpx = 100;
				sharpy = menutop2.getHeight()/2 - sharp.getHeight()/2 - 18;
				temp_y = menutop2.getHeight()+(menutop2.getHeight()-pgdash.getHeight())/2-ScreenUtil.dpToPx(12);
				picx = 100;
				btn_x = 35;
				btn_y = 43;
				btnback_y = 55;
				tempbtnY = 14;
				break;

		}


	}







	/*
	 * about game which id is 3
	 */
	public void initGame() {
		// Resets playback to the start: list at the top, clock and row pointer zeroed, halted, no
		// clip pending and no fling.
		global_y = game_start_y;
		game_halt = true;// 初始化“暂停”变量
		script_frame = 0;// 初始化当前脚本帧
		needmove = false;
		move_speed = 0;
		game_started = false;// 游戏开始变量， 初始化为false。开始为true
		current_sec = 0;
		ending_words_started = false;
		ending_words_playing = false;
		canshow = false;
		rowChosen = false;
		inited = false;
		num_sound_active = 0;// 声音播放状态 0否 1是
		sound_unit = "";
		sound_target = "n1";
		current_game_gy = global_y;
		l_hide = 1;// 初始化proc状态栏隐藏状态 ，隐藏
		current_show_tag = "";
		halt_time = 0;// 暂停时间
		touch_up_time = 0;// 松开屏幕时间
		global_y_temp = game_start_y;
		game_st = 0;
		// Mode-specific starting frame_y; updateGame adds the step to it each frame until it
		// reaches star_line * rowh, after which the list scrolls instead.
		switch (ScreenInfo.mode) {
			case 0:
				break;
			case 1:
				frame_y = -122;
				break;
			case 2:
				frame_y = -187;
				break;
			case 3:
				frame_y = -262;
				break;
			case 4:
				break;
		}
	}


	/**
	 * Per-frame update dispatch; only the game group (id 3) has one.
	 */
	public void mUpdate(String group) {
		switch (getGroupId(group)) {
		case 3:
			updateGame();
			break;
		}
	}



	int script_frame = 0;
	boolean inited = false;
	boolean inGame = true;
	GameSound gameSound;// 声音API 对象
	int num_sound_active = 0;// 声音播放状态 0否 1是
	boolean latework = false;
	String sound_unit = "";
	String sound_target = "n1";// 声音常量n1
	int l_hide = 1;// proc状态栏隐藏状态 0显示
								// 1隐藏
	String current_show_tag = "";// 当前状态栏显示元素
	/**
	 * A row fires once current_sec reaches its second times game_speed / 10, so 10 keeps the
	 * listed times; counting_sec does not use this factor.
	 */
	int game_speed = 10;// 游戏时间系数
	int current_game_gy=0;// 游戏暂停的时候记录Y坐标
	int frame_y = -130;// 状态栏纵坐标
	int current_sec = 0;// 游戏进行计数时间
	int counting_sec = 0;
	boolean game_started;
	long touch_down_time = 0;// 触摸按下时间
	long touch_up_time = 0;// 触摸屏幕松开时间
	int screenFactor = 20;// 触摸速度缩放系数
	int titlefont_size = 30;// 标题字体大小

	// 加速减速相关变量
	public float global_y_touch_v = 0;// 触摸手势所造成的Y方向片V
	public float global_y_touch_a = 0;

	/**
	 * current_sec is the wall time elapsed since game_st, scaled by rate2 / rate1 and truncated to
	 * seconds: 5000 ms at equal rates gives 5. A due row plays its clip and starts a one-row
	 * scroll lasting rowh / V frames. Its follow-up clip, or the ending phrase, waits until
	 * gameSound.mgr reports no music active.
	 */
	public void updateGame() {
		if (!game_started) {
			// game_st is reset only on a fresh start; after a tap (canshow) or a mid-script
			// resume, the value aligned by move or haltwork is kept.
			if (!canshow && script_frame== 0)
				game_st = System.currentTimeMillis();
			date = sDateFormat.format(game_st);
			game_started = true;
		}
		this.current_sec = (int) ((System.currentTimeMillis() - game_st)
				* voiceTorialActivity.rate2/voiceTorialActivity.rate1/ 1000);
		data2 = sDateFormat.format(System.currentTimeMillis());// 记录更新时间
		if (game_started) {
			// While frames remain, the highlight slides down until it is star_line rows in; from
			// then on the list scrolls up beneath it.
			if (this.duration > 0) {
				if (frame_y >= this.star_line * rowh) {
					global_y -= global_v_y;
				} else {
					frame_y += global_v_y;
				}
				this.duration--;
			} else {
				// Scroll finished: the progress state hides and temp is rearmed once (guarded by
				// temp1), so renderGame sends the next what=1 message.
				l_hide = 1;
				global_v_y = 0;
				if (temp1 == 0) {
					temp = 0;
					temp1 = 1;
				}
			}
			// Countdown to the next row: a row at 90 s with current_sec 75 shows 15; after the
			// last row it shows 0.
			if (script_frame < ComboTable.rows.length)
				counting_sec = Integer
						.parseInt((ComboTable.rows[script_frame].split("\\|")[0]))
						- current_sec;
			else if (script_frame == ComboTable.rows.length)
				counting_sec = 0;
			if (current_sec >= 0) {
				// All rows fired. Once ending_words_started is set and no music is active, the
				// race's ending clip for ComboTable.selectedIndex plays once; when it has
				// finished, the view halts and initGame resets it.
				if (script_frame >= ComboTable.rows.length) {
					// 最后语音
					if (ending_words_started && !gameSound.mgr.isMusicActive()) {
						if (!ending_words_playing) {
							switch (ComboTable.race) {
							case 0:
								gameSound.playSoundInActive(
										ComboTable.endSoundsT[ComboTable.selectedIndex - 1], 0);
								break;
							case 1:
								gameSound.playSoundInActive(
										ComboTable.endSoundsP[ComboTable.selectedIndex - 1], 0);
								break;
							case 2:
								gameSound.playSoundInActive(
										ComboTable.endSoundsZ[ComboTable.selectedIndex - 1], 0);
								break;
							}
							ending_words_playing = true;
						}
						if (!gameSound.mgr.isMusicActive()
								&& ending_words_playing) {
							game_halt = true;
							initGame();
						}
					}
				} else if (current_sec >= (Integer
						.parseInt((ComboTable.rows[script_frame].split("\\|")[0])) * game_speed / 10)
						&& script_frame < ComboTable.rows.length) {
					// Next row due. Each fired row adds rowh / V frames to duration, so rows
					// firing close together accumulate scroll frames.
					global_v_y = V;
					this.duration = this.duration + rowh / global_v_y;
					sound_unit = ComboTable.rows[script_frame].split("\\|")[2];
					bigPicName = ComboTable.rows[script_frame].split("\\|")[2];
					sound_target = ComboTable.rows[script_frame].split("\\|")[3];
					gameSound.playSoundInActive(
							sound_unit, 0);
					// num_sound_active 1 arms the follow-up block below, for a real target clip
					// or, on the last row, so that the ending sequence can start.
					if (!this.sound_target.equals("n1")
							&& script_frame < ComboTable.rows.length - 1) {
						num_sound_active = 1;
					} else if (script_frame == ComboTable.rows.length - 1) {
						num_sound_active = 1;
					}
					l_hide = 0;// 刷新状态条
					current_show_tag = ComboTable.rows[script_frame]
							.split("\\|")[2];
					// script_frame now points past the fired row; script_frame - 1 is the current
					// row everywhere else.
					script_frame++;
				}
				// Runs only after the row clip has stopped. It plays the target clip; once the
				// script is exhausted, it sleeps a second on this render thread while the
				// SurfaceHolder lock is held, so no frame is drawn, before arming the ending
				// phrase.
				if (!gameSound.mgr.isMusicActive() && num_sound_active == 1) {
					if (!sound_target.equals("n1")
							&& script_frame <= ComboTable.rows.length) {
						gameSound.playSoundInActive(sound_target, 0);
						num_sound_active = 0;
					}
					if (script_frame >= ComboTable.rows.length) {
						// 最后语音
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ending_words_started = true;
					}
				}
			}
		}
	}
	/**
	 * Tag of the most recently fired or replayed row; static, so it is shared by all instances.
	 */
	static String bigPicName;
	Message message;
	Bundle bundle;

	static String kuaijiejian;
	/**
	 * Draws one frame on the canvas that run() locked. It advances the script when sounds are
	 * ready and play is on, otherwise applies fling inertia. It then clears to black, draws the
	 * current group's catalog units and, for the game group while inGame, the timeline.
	 */
	public void mRender() {
		if (gameSound.inited) {
			if (!game_halt) {
				mUpdate(current_group);
			}
		}
		
		
		// Inertia: velocity changes by a each frame until it is smaller than a, then stops.
		// global_y is clamped at game_start_y at the top and at -(rows * rowh - visible height) at
		// the bottom: 10 rows of 120 px, height 800 and start 100 give -(1200 - 700) = -500.
		if (game_halt){
			//当在暂停监控模式的时候，我们需要监听加速度造成的Y轴运动对象位置
			//判断加速度相关的V值
			if (Math.abs(global_y_touch_v)<Math.abs(global_y_touch_a)){
				global_y_touch_v = 0;
				global_y_touch_a = 0;
			}else{
				global_y_touch_v+=global_y_touch_a;
				if(global_y+global_y_touch_v<game_start_y){
					global_y +=global_y_touch_v;
						ismoveable=true;
				}else{
					global_y = game_start_y;
					atVerybeigning=true;
					ismoveable=false;
					global_y_touch_v = 0;
					global_y_touch_a = 0;
				}
				if(global_y>-(ComboTable.rows.length*rowh-(height-game_start_y))){
					ismoveable=true;
				}else{
					// After a tap (canMovedFar) the position is left past the bound; only the
					// fling is stopped.
					if(!canMovedFar){
						global_y = -(ComboTable.rows.length*rowh-(height-game_start_y));
					}
					ismoveable=false;
					global_y_touch_v = 0;
					global_y_touch_a = 0;
				}
			}
		}
		if(mCanvas!=null){
			mCanvas.drawColor(Color.BLACK);
		}
		// Catalog units for the group are drawn in array order, so later entries paint over
		// earlier ones; a group missing from catalog draws nothing.
		try {
			JSONArray ja = catalog.getJSONArray(current_group);
			for (int i = 0; i < ja.length(); i++) {
				drawUnit(unitMap.get(ja.getString(i)));
			}
		} catch (JSONException e2) {
		}
		switch (getGroupId(current_group)) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			if (inGame) {
				renderGame();
			}
			break;
		default: // 未实现的
			break;
		}
	}

	private String sign = " : ";

	/**
	 * Draws the timeline in list coordinates offset by global_y: per row the divider, picture,
	 * name, count badge, hotkey, population and time. On top come the highlight frame, top bar,
	 * back button, clock, play/stop button, title with star and bottom countdown. move() runs at
	 * the end of each frame, even without a canvas.
	 */
	@SuppressWarnings("deprecation")
	private void renderGame() {
		if (mCanvas != null) {
			if (gbg != null)
				mCanvas.drawBitmap(gbg, temp_width, 0, mp);
			unitMap.get("pghint").x = pghintx;
			unitMap.get("pgdash").x = pgdashx;
			tag = "";
			for (int i = 0; i < ComboTable.rows.length; i++) {
				tag = ComboTable.rows[i].split("\\|")[2];
				build_num = ComboTable.rows[i].split("\\|")[3];
				// Field 3 such as "n3" becomes "3" by dropping the leading n; other values stay
				// unchanged.
				if (build_num.substring(0, 1).equals("n"))
					build_num = build_num.split("n")[1];
				String people = ComboTable.rows[i].split("\\|")[1];
				// Row i's divider sits 15 px into its rowh slot, and drawUnit adds global_y, the
				// same offset the picture gets at +20.
				unitMap.get("pgdash").y = i * rowh + 15;
				drawUnit(unitMap.get("pgdash"));
				if (gamePic.picMap != null && gamePic.picMap.get(tag) != null) {
					mCanvas.drawBitmap(gamePic.picMap.get(tag), picx + global_x, i* rowh + 20 + global_y, mp);
				}
				// These two units are only repositioned here; after the loop they hold the last
				// row's offsets.
				unitMap.get("pghint").y = i * rowh + 35;
				unitMap.get("hintg").y = i * rowh + 35;

				gettime(i);
				name = (String) ComboTable.names.get(tag);
				forshort = (String) ComboTable.cachedValues.get(tag);
				// Field 1 must contain ':', since indexOf splits it: "9:10" shows as 9/10.
				people1 = people
						.substring(0, people.indexOf(":"));
				people2 = people.substring(people.indexOf(":") + 1, people
						.length());

				if (name == null)
					name = "null";
				if (forshort == null)
					forshort = "null";

				this.drawBlueText(mCanvas, name, namex + global_x,
						namey + i * rowh + global_y);
				// Counts 2 through 10 get an "x" badge; a count of 1 (from "n1") or any other
				// value shows none.
				if (build_num.equals("2") || build_num.equals("3")
						|| build_num.equals("4") || build_num.equals("5")
						|| build_num.equals("6") || build_num.equals("7")
						|| build_num.equals("8") || build_num.equals("9")
						|| build_num.equals("10")) {
					drawBlueText(mCanvas, "x" + build_num, xnumx + global_x
							+ time_x, xnumy + i * rowh + global_y);
				}
				this.drawSmallText(mCanvas, "快捷键:", forshortx + global_x,
						forshorty + i * rowh + global_y);
				this.drawMidText(mCanvas, "      " + forshort, forshortcontentx + global_x,
						forshortcontenty + i * rowh + global_y);
				drawSmallText(mCanvas, "人口:" + people1 + "/" + people2, peoplex
						+ global_x, peopley + i * rowh + global_y);
				drawSmallText(mCanvas, minuteNum + ":" + secondNum, minx
						+ global_x + time_x, miny + i * rowh + global_y);
			}
			unitMap.get("frame_current").x = temp_width;
			unitMap.get("frame_current").y = frame_y + game_start_y;
			// The highlight shows while playing, or while halted after a row was tapped.
			if (!game_halt || canshow) {
				drawUnitStatic(unitMap.get("frame_current"));
			}
			// 发送消息更新progressBar
			if (l_hide == 0 && temp == 0) {
				// temp/temp1 handshake: one what=1 message per fired row, then disarmed until
				// updateGame rearms it after that row's scroll ends.
				temp = 1;// temp是一个全局变量避免handle多次发送消息
				temp1 = 0;
				Message message = voiceTorialActivity.handler.obtainMessage();
				message.what = 1;
				voiceTorialActivity.handler.sendMessage(message);
			}
			if (menutop2 != null) {
				mCanvas.drawBitmap(menutop2, temp_width, 0, mp);
			}

			// back is set on a touch-down in the left third of the top bar and selects the pressed
			// image.
			if (back == false) {
				if (btn_back != null)
					mCanvas
							.drawBitmap(btn_back, ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(5), mp);
			} else {
				if (btn_back1 != null)
					mCanvas.drawBitmap(btn_back1, ScreenUtil.dpToPx(10), ScreenUtil
							.dpToPx(5), mp);
			}

			getcurrenttime(current_sec);

			if (timebg2 != null)
				mCanvas.drawBitmap(timebg2,  temp_width,height-timebg2.getHeight(), mp);

			// Play icon while halted, stop icon while running; both use btn_x, btn_y and the play
			// bitmap's size as the hit area.
			if (game_halt) {
				if (btn_play != null)
					mCanvas.drawBitmap(btn_play, btn_x, btn_y, mp);
			} else {
				if (btn_stop != null)
					mCanvas.drawBitmap(btn_stop, btn_x, btn_y, mp);
			}
			// These size and alignment settings serve the title only; the text helpers below
			// overwrite them.
			mp.setTextSize(ScreenUtil.spToPx(16));
			mp.setTextAlign(Paint.Align.CENTER);
			if (menutop2 != null) {
				mCanvas.drawText(ComboTable.title, menutop2.getWidth() / 2+temp_width, menutop2
						.getHeight()
						/ 2 + 6, mp);
			}
			// Measured on the first frame that has a star: the centred title's left edge minus the
			// star width and 5 px. Width 720, title 200 and star 30 give 260 - 35 = 225. A value
			// of 0 means not yet measured.
			if (x_2 == 0 && sharp != null) {
				x_2 = (int) ((width - mp.measureText(ComboTable.title)) / 2)
						- sharp.getWidth() - 5 + temp_width;
			}
			if (sharp != null)
				mCanvas
						.drawBitmap(
								sharp,
								x_2,
								menutop2.getHeight() / 2 - sharp.getHeight() / 2
										- ScreenUtil.dpToPx(1), mp);


			// Bottom bar: labels, then the elapsed clock from getcurrenttime; bgbg is drawn after
			// the clock text but before the countdown to the next row.
			if (timebg2 != null)
				drawSmallText(mCanvas,"Min      Sec", downtimex, height - timebg2.getHeight()/2-downtimey);

			if (timebg2 != null)
				drawTimeText(mCanvas,""+minuteNum1+sign+secondNum1,
						downtimex_time,
						height - timebg2.getHeight()/2+downtimey_time);
			if(bgbg!=null){
				mCanvas.drawBitmap(bgbg, temp_width, height - bgbg.getHeight(), mp);
			}
			if(timebg2!=null){

				drawTimeText(mCanvas,""+counting_sec,
						limitedtimex,
						height - timebg2.getHeight()/2+limitedtimey);
			}



		}
		// Advances the row-selection glide by one step per frame.
		move();
		// In mode 3 on screens shorter than 1920 px, the area below height is filled black.
		if(ScreenInfo.mode==3&&height<1920){
			if(mCanvas!=null){
				mCanvas.drawRect(0, height, width, 1920, mp_black);
			}
		}
	}
	private float position_X ;
	private float position_y ;
	private float move_X;

	private float temp_x;



	/**
	 * Glides global_y toward global_y_temp by move_speed per frame. The test reduces to move_speed
	 * > 0, so only upward glides step; a downward target, or a gap no larger than one step, snaps
	 * at once. On arrival game_st becomes now - t * 1000 * rate1 / rate2, so current_sec equals
	 * the selected row's time t, and a resume requested meanwhile (latework) runs haltwork.
	 */
	public void move() {// 异动
		if (needmove) {
			if (Math.abs(global_y - global_y_temp) > Math.abs(move_speed)) {
				if (global_y - move_speed - global_y_temp < global_y - global_y_temp)
					global_y = global_y - move_speed;
				else {
					global_y = global_y_temp;// 当前的global_y值与目标global_y_temp值差一丁点的时候
					needmove = false;
					move_speed = 0;
					current_game_gy = global_y;
					if (script_frame != 0) {
						game_st = System.currentTimeMillis()
								- Integer
										.parseInt(ComboTable.rows[script_frame - 1]
												.split("\\|")[0]) * 1000
								* voiceTorialActivity.rate1/voiceTorialActivity.rate2;
					}
					if (latework) {// 处理暂停时候处录音、主题、渲染
						latework = false;
						haltwork();
					}
				}
			} else {
				global_y = global_y_temp;// 当前的global_y值与目标global_y_temp值差一丁点的时候
				needmove = false;
				move_speed = 0;
				current_game_gy = global_y;
				if (script_frame != 0)
					game_st = System.currentTimeMillis()
							- Integer
									.parseInt(ComboTable.rows[script_frame - 1]
											.split("\\|")[0]) * 1000
							* voiceTorialActivity.rate1/voiceTorialActivity.rate2;

				if (latework) {// 处理暂停时候处录音、主题、渲染
					latework = false;
					haltwork();
				}
			}
		}
	}

	int temp_y;
	private String tempString;
	private int getime;

	/*
	 * 取第i行的时间并格式化为分、秒字符串
	 */
	public void gettime(int i) {
		// Splits the row's seconds into zero-padded minutes and seconds for renderGame: 125
		// becomes "02" and "05"; abs keeps a negative value's digits unsigned.
		tempString = ComboTable.rows[i].split("\\|")[0];
		getime = Integer.parseInt(tempString);
		second = Math.abs(getime % 60);
		minute = Math.abs(getime / 60);

		if (second < 10)
			secondNum = "0" + second + "";
		else
			secondNum = second + "";
		if (minute < 10)
			minuteNum = "0" + minute + "";
		else
			minuteNum = minute + "";
	}

	/**
	 * Sets current_sec to row i's time; for i = -1, when no row is selected, current_sec is left
	 * unchanged.
	 */
	public void gettime_moved(int i) {
		if ((i) >= 0 && (i) <= ComboTable.rows.length) {

			tempString = ComboTable.rows[i].split("\\|")[0];
			current_sec = Integer.parseInt(tempString);
		}
	}


	/**
	 * Same padding as gettime, but for the running clock, into the separate minuteNum1/secondNum1
	 * fields.
	 */
	public void getcurrenttime(int current_sed) {

		second1 = Math.abs(current_sed % 60);
		minute1 = Math.abs(current_sed / 60);

		if (second1 < 10)
			secondNum1 = "0" + second1 + "";
		else

			secondNum1 = second1 + "";
		if (minute1 < 10)
			minuteNum1 = "0" + minute1 + "";
		else
			minuteNum1 = minute1 + "";
	}

	private float pre_temp_x;
	private float pre_temp_y;
	/**
	 * Shifts the count badge and the time column left of their layout x.
	 */
	private int time_x = -70;
	/**
	 * Horizontal offset that drawUnit adds to unit text.
	 */
	private int words_x = 150;
	private int minute = 0;
	private int second = 0;
	private String secondNum = "";
	private String minuteNum = "";
	private int minute1 = 0;
	private int second1 = 0;
	private String secondNum1 = "";
	private String minuteNum1 = "";
	private float temp_touch_y;
	private float temp_touch_h;
	/**
	 * Rows kept above the highlight: the frame moves down until row star_line, then the list
	 * scrolls, and caculateItem places a tapped row star_line rows below the top.
	 */
	private int star_line = 2;
	boolean back = false;


	/**
	 * Ignored once stopped. Down records the start point and time and handles back, play/pause and
	 * game-area taps. Up sends the back message, starts a fling after a drag, or selects a row
	 * after a tap. Move drags the halted list. It returns true, consuming every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Snapshot of the group at event start; the catalog test below may change the field during
		// this call.
		String current_group = this.current_group;
		if (!stopped) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pre_temp_x = event.getX();
				pre_temp_y = event.getY();
				position_X = move_X + event.getX();
				position_y = event.getY();
				mtx = (int) event.getX();
				mty = (int) event.getY();
				touch_down_time = System.currentTimeMillis(); // 获得触摸开始时间
				showlog("current_group:" + current_group);
				switch (getGroupId(current_group)) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:// 监听点击事件的不同group
					// Only marks back as pressed; the back action itself happens on ACTION_UP.
					if ((menutop2 != null && Rect.isPointInRect(mtx, mty, 0, 0,
							menutop2.getWidth()/3, menutop2.getHeight()))) {
						back = true;
					} else if (btn_play != null && !game_halt// 鼠标点击播放暂停键
							&& Rect.isPointInRect(mtx, mty, btn_x, btn_y,
									btn_play.getWidth(), btn_play.getHeight())) {
						game_halt = true;
						current_game_gy = global_y;// 记录暂停状态的Y点坐标
						halt_time = System.currentTimeMillis();// 记录暂停时间
						rowChosen = false;// a row tapped while playing is not rewound to on resume
					} else if (btn_play != null
							&& Rect.isPointInRect(mtx, mty, btn_x, btn_y,
									btn_play.getWidth(), btn_play.getHeight())) {
						// Resume while halted: at once if no glide is running, otherwise deferred
						// through latework until move() arrives. Returning skips the catalog
						// go_group test below.
						if (game_halt && !needmove) {
							haltwork();
							latework = false;
							return true;
						} else if (game_halt && needmove) {
							latework = true;
						}
						return true;
					} else if (!game_halt
							&& menutop2 != null// 鼠标点击游戏区域
							&& Rect.isPointInRect(mtx, mty, 0, menutop2
									.getHeight(), width, height - menutop2.getHeight()
									* 2)) {
						game_halt = true;
						current_game_gy = global_y;// 记录暂停状态的Y点坐标
						halt_time = System.currentTimeMillis();// 记录暂停时间
					}
					break;
				}
				// Any catalog unit under the finger with a non-empty go_group switches the group;
				// when several match, the last in the array wins.
				try {
					JSONArray ja = catalog.getJSONArray(this.current_group);
					for (int i = 0; i < ja.length(); i++) {
						if (unitMap.get(ja.getString(i)).istouchDown(mtx, mty)) {
							if (!unitMap.get(ja.getString(i)).go_group
									.equals("")) {
								this.current_group = unitMap.get(ja
										.getString(i)).go_group;
							}
						}
					}
				} catch (JSONException e2) {
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// 点击返回按钮回到首页并暂停游戏
				if ((menutop2 != null && Rect.isPointInRect(mtx, mty, 0, 0,
						menutop2.getWidth()/3, menutop2.getHeight()))) {
					// what=2 tells the activity the back area was released; inGame false stops
					// renderGame from drawing afterwards.
					Message message = voiceTorialActivity.handler
							.obtainMessage();
					message.what = 2;
					voiceTorialActivity.handler.sendMessage(message);
					inGame = false;
				} else {

					switch (getGroupId(this.current_group)) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						// Fling after a drag while halted: v = 1000 * dy / dt / screenFactor px
						// per frame and a = -v / 10. A 200 px drag over 250 ms gives v = 40 and a
						// = -4, coming to rest after about ten frames and 180 px.
						if (hasMoved && game_halt) { // 如果是滑动的情况下松开需要降低初速度
							// 非自动跳行计算初速度v用于加速度计算
							if (temp_touch_h > 0) {// 当手势是往下移动的时候
								temp_touch_y = (int) event.getY();
								temp_touch_h = temp_touch_y - mty;
								touch_up_time = System.currentTimeMillis()
										- touch_down_time;
								global_y_touch_v = 1000 * temp_touch_h
										/ touch_up_time / screenFactor;
								global_y_touch_a = -(global_y_touch_v / 10);
							} else {// 当手势往上移动的时候
								temp_touch_y = (int) event.getY();
								temp_touch_h = temp_touch_y - mty;
								touch_up_time = System.currentTimeMillis()
										- touch_down_time;
								global_y_touch_v = 1000 * temp_touch_h
										/ touch_up_time / screenFactor;
								global_y_touch_a = -(global_y_touch_v / 10);
							}
						}
						break;
					}

					// A tap outside the top bar and bottom time bar selects the row under the
					// touch-down y; the holder lock keeps this from landing mid-frame.
					if (menutop2 != null && !Rect.isPointInRect(mtx, mty, 0,
							0, menutop2.getWidth(), menutop2.getHeight())
							&& !Rect.isPointInRect(mtx, mty, 0, height
									- timebg2.getHeight(), timebg2.getWidth(),
									timebg2.getHeight()))
						if (!hasMoved) {
							synchronized (mSurfaceHolder) {
								caculateItem(mty);
							}

							canshow = true;
						}
					if (hasMoved == true)
						canMovedFar = false;
					else {
						canMovedFar = true;
					}
					hasMoved = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// Dragging is ignored while a row glide is in progress.
				if (!needmove) {
					canshow = false;
					hasMoved = true;
					mtx_temp = event.getX();
					mty_temp = event.getY();
					// sqrt(sqrt(d²)) is sqrt(d), so a travel under 25 px (modes 1 and 2) or 225 px
					// (mode 3) still counts as a tap; modes 0 and 4 treat any move as a drag.
					switch (ScreenInfo.mode) {
						case 0:
							break;
						case 1:
							if (Math.sqrt(Math.sqrt(Math.pow(Math.abs(mtx_temp - mtx),2)+Math.pow(Math.abs(mty_temp - mty),2)))< 5) {
								hasMoved = false;
							}
							break;
						case 2:
							if (Math.sqrt(Math.sqrt(Math.pow(Math.abs(mtx_temp - mtx),2)+Math.pow(Math.abs(mty_temp - mty),2)))< 5) {
								hasMoved = false;
							}
							break;
						case 3:
							if (Math.sqrt(Math.sqrt(Math.pow((mtx_temp - mtx),2)+Math.pow((mty_temp - mty),2)))< 15) {
								hasMoved = false;
							}
							break;
						case 4:
							break;


					}

					switch (getGroupId(this.current_group)) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						// 防止夺取上拉页面时候到达边界需要归位
						temp_x = event.getX();
						// Past the top, the list is pinned and dragging stays off until the finger
						// moves right of its touch-down x, which turns it back on.
						if (global_y > game_start_y) {
							ismoveable = false;
							global_y = game_start_y;
							atVerybeigning = true;
						}
						if (temp_x - pre_temp_x > 0) {
							if (atVerybeigning == true) {
								ismoveable = true;
								atVerybeigning = false;
							}
						}
						// Drags only while halted, by the y change since the previous move event,
						// clamped to the same bounds as the fling.
						if (game_halt && ismoveable) {
							if (global_y + (event.getY() - position_y) < game_start_y)
								global_y = (int) (global_y + (event.getY() - position_y));
							else
								global_y = game_start_y;
							if (global_y < -(ComboTable.rows.length * rowh - (height - game_start_y))) {
								global_y = -(ComboTable.rows.length * rowh - (height - game_start_y));
							}
						}
						position_y = event.getY();
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Resumes play. After a tapped row (rowChosen, no drag, a row selected), the clock jumps to
	 * that row's time, its clip replays and the progress message is sent. Otherwise game_st moves
	 * forward by the paused time: a 3000 ms pause adds 3000, so current_sec continues where it
	 * stopped.
	 */
	public void haltwork() {
		if (rowChosen && !hasMoved && script_frame > 0) {
			rowChosen = false;
			game_halt = false;
			global_y = current_game_gy;
			game_st = System.currentTimeMillis()
					- Integer.parseInt(ComboTable.rows[script_frame - 1].split(
							"\\|")[0])
					* 1000 * voiceTorialActivity.rate1/voiceTorialActivity.rate2;
			sound_unit = ComboTable.rows[script_frame - 1].split("\\|")[2];
			bigPicName = ComboTable.rows[script_frame - 1].split("\\|")[2];
			sound_target = ComboTable.rows[script_frame - 1].split("\\|")[3];

			// 通知刷新播放动画
			Message message = voiceTorialActivity.handler.obtainMessage();
			message.what = 1;
			voiceTorialActivity.handler.sendMessage(message);
			// 暂停直接播放方式
			if (!sound_target.equals("n1")
					&& script_frame < ComboTable.rows.length) {
				// Same arming rule as updateGame, with script_frame - 1 as the row: a real target
				// clip, or the last row.
				num_sound_active = 1;
			} else if (script_frame == ComboTable.rows.length) {
				num_sound_active = 1;
			}
			l_hide = 0;// 根据实际情况，播放暂停时下拉，刷新proc状态栏
			current_show_tag = ComboTable.rows[script_frame - 1].split("\\|")[2];// 播放暂停时下拉，刷新proc状态栏内容标签
			gameSound.playSoundInActive(sound_unit, 0);
			canmove = false;
		} else {
			game_halt = false;
			global_y = current_game_gy;
			game_st = game_st + (System.currentTimeMillis() - halt_time);
		}
	}

	/**
	 * True while move() glides to a tapped row; it blocks dragging and defers resume.
	 */
	boolean needmove = false;
	boolean atVerybeigning = true;
	int move_speed;

	/**
	 * Per-frame scroll step during a row change; set to V when a row fires and to 0 when its
	 * scroll ends.
	 */
	public int global_v_y = 20;
	public int global_y_temp = 0;
	public int global_x = 0;
	/**
	 * List offset added to every row's y; game_start_y is its upper limit, and it goes negative as
	 * the list scrolls up.
	 */
	public int global_y = 0;
	public int global_v_x = 0;
	public int picx = 40;

	/**
	 * Maps a tap y to a row: (y - global_y) / rowh is rounded up and capped at the row count to
	 * give script_frame, so script_frame - 1 is the tapped row. y 500, global_y 100 and rowh 120
	 * give 3.33, script_frame 4, row 3. The target 100 - 1 * 120 = -20 puts row 3 at 340,
	 * star_line rows below the top. move_speed covers the gap in about three frames.
	 */
	private void caculateItem(float mty) {
		float tempss = (mty - global_y) / rowh;
		int tempsss = (int) tempss;
		if (tempss > tempsss) {
			if ((tempsss + 1) <= ComboTable.rows.length) {
				script_frame = tempsss + 1;
			} else
				script_frame = ComboTable.rows.length;
		} else if (tempss == tempsss) {
			script_frame = tempsss;
		}
		if (script_frame > star_line) {
			global_y_temp = game_start_y - (script_frame - star_line-1) * rowh;
		} else {
			global_y_temp = game_start_y;
		}
		move_speed = (global_y - global_y_temp) / 3;// 分三帧移动到目标位置
		gettime_moved(script_frame - 1);
		if (script_frame <= star_line) {
			frame_y = (script_frame - star_line) * rowh + game_start_y + temp_y;
		} else {
			frame_y = rowh + game_start_y + temp_y;
		}
		// A selection cancels any fling.
		global_y_touch_a = 0;
		global_y_touch_v = 0;
		rowChosen = true;
		needmove = true;
	}

	static int temp;
	static int temp1;
	/**
	 * Row height in px from initdate; stays 0 for modes it does not handle.
	 */
	int rowh;
	public int V = 20;
	/**
	 * Frames of row scroll still to run; updateGame decrements it once per frame.
	 */
	public int duration = 0;

	int time_x0 = 200;
	int time_y0 = 65;
	private boolean ismoveable = false;
	private boolean ending_words_started = false;
	private boolean ending_words_playing = false;

	/**
	 * Reports every key release as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Wraps text to length px with breakText, at most 10 lines, each drawn one ascent lower than
	 * the previous. Spacing uses the font metrics read on entry, before the size is set to 22. It
	 * stops early once the text is used up.
	 */
	public void drawTextBox(String text, int x, int y, int length) {
		// end position: x + length , y
		int row = 0;
		int length_of_row;
		int num_of_font = 0;
		Paint.FontMetrics fm = mp.getFontMetrics();

		for (int i = 0; i < 10; i++) {
			length_of_row = mp.breakText(text, true, length, null);
			if (length_of_row == 0)
				break;
			num_of_font = mp.breakText(text, true, length, null);
			String t = text.substring(0, num_of_font);
			text = text.substring(num_of_font, text.length());
			mp.setTextAlign(Paint.Align.LEFT);
			mp.setTextSize(22);// 提示信息字体显示
			mCanvas.drawText(t, 0, t.length(), x, y - fm.ascent * row, mp);
			row++;
		}
	}

	/**
	 * Draws a unit offset by the list scroll: its bitmap unless pic is "picNA", it is hidden, or
	 * its origin lies past the right or bottom edge. Its text follows, shifted right by words_x,
	 * then its animation's current frame. Drawing errors go to the empty showerror.
	 */
	public void drawUnit(unit u) {
		try {
			if (!u.pic.equals("picNA") && u.hide == 0) {
				if (gamePic.picMap != null
						&& (u.x + global_x <= width
								&& u.y + global_y <= height)) {// u.pic是一个String，即图片的名称
					mCanvas.drawBitmap(gamePic.picMap.get(u.pic), u.x
							+ global_x, u.y + global_y, mp);
				}
			}
		} catch (Exception e) {
			showerror("drawUnit:" + u.pic);
			e.printStackTrace();
		}
		if (u.text != "" && u.text != null) {
			drawTextBox(u.text, u.x + u.tx + global_x + words_x, u.y + u.ty + global_y, u.tn);
		}
		if (u.ani != -1) {// -1代表无动画
			drawAni(animations[u.ani], u.x + u.ax + global_x, u.y + u.ay
					+ global_y);
		}
	}

	/**
	 * Draws the "l_"-prefixed picture at the fixed l_x, l_y when l_hide is 0; text and animation
	 * use screen coordinates without scroll.
	 */
	public void drawUnitStaticL(unit u) {// draw static little image
		try {
			if (gamePic.picMap != null && u.l_hide == 0) {
				mCanvas.drawBitmap(gamePic.picMap.get("l_" + u.pic), u.l_x,
						u.l_y, mp);// u.pic是一个String，即图片的名称
			}
		} catch (Exception e) {
			showerror("drawUnit:" + u.pic);
			e.printStackTrace();
		}
		if (u.text != "" && u.text != null) {
			drawTextBox(u.text, u.x + u.tx, u.y + u.ty, u.tn);
		}
		if (u.ani != -1) {// -1代表无动画
			drawAni(animations[u.ani], u.x + u.ax, u.y + u.ay);
		}
	}

	/**
	 * Like drawUnit but in screen coordinates, ignoring the list scroll; renderGame uses it for
	 * the highlight frame.
	 */
	public void drawUnitStatic(unit u) {// draw static image
		try {
			if (gamePic.picMap != null && !u.pic.equals("picNA") && u.hide == 0) {
				mCanvas.drawBitmap(gamePic.picMap.get(u.pic), u.x, u.y, mp);// u.pic是一个String，即图片的名称
			}
		} catch (Exception e) {
			showerror("drawUnit:" + u.pic);
			e.printStackTrace();
		}
		if (u.text != "" && u.text != null) {
			drawTextBox(u.text, u.x + u.tx, u.y + u.ty, u.tn);
		}
		if (u.ani != -1) {// -1代表无动画
			drawAni(animations[u.ani], u.x + u.ax, u.y + u.ay);
		}
	}

	/**
	 * Draws only the animation's current frame; nothing here advances a.frame.
	 */
	public void drawAni(ani a, int x, int y) {
		if (gamePic.picMap != null) {
			mCanvas.drawBitmap(gamePic.picMap.get(a.a[a.frame]), x, y, mp);
		}
	}

	// ///////////////////////////////////////////////interface////////////////////////////////////////////////////////

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * A new render thread starts each time the surface is created.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsRunning = true;
		mThread = new Thread(this);
		mThread.start();// 开启子线程
	}

	/**
	 * Clearing the flag lets run() leave its loop after the current frame; the thread is not
	 * joined.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsRunning = false;
	}

	/**
	 * Under the holder lock: lock the canvas, render unless stopped, post. Then it spins with
	 * Thread.yield until 50 ms have passed, capping at 20 frames a second; a frame slower than 50
	 * ms gets no catch-up.
	 */
	@Override
	public void run() {
		while (mIsRunning && !stopped) {
			long start = System.currentTimeMillis();
			synchronized (mSurfaceHolder) {
				mCanvas = mSurfaceHolder.lockCanvas();// 画布
				if (!stopped)
					mRender();// 需要画在画布上的东西
				if (mCanvas != null)
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);// 画完并解锁
			}
			int interval = (int) (System.currentTimeMillis() - start);
			while (interval < TIME_IN_FRAME) {
				interval = (int) (System.currentTimeMillis() - start);
				Thread.yield();
			}
		}
	}

	/**
	 * Strict comparisons, so points on the box's edges count as outside.
	 */
	public boolean istouchin(int x, int y, touchbox t) {
		return (x > t.x && x < t.x + t.w && y > t.y && y < t.y + t.h);
	}

	/**
	 * Reads a raw resource into a buffer sized by available() with a single read, decodes it in
	 * the given charset and removes carriage returns. On any exception it logs and returns the
	 * text so far, an empty string if decoding never happened.
	 */
	public String readTxt(int resourceId, String encode) {
		InputStream inputStream;
		String text = "";
		try {
			inputStream = getResources().openRawResource(resourceId);
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			text = EncodingUtils.getString(buffer, encode);
			text = text.replace("\r", "");
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	// ----debug----//
	public static void showlog(String text) {
	}

	/**
	 * Both debug hooks have empty bodies, so their text is discarded.
	 */
	public static void showerror(String text) {
	}

	public int getPicId(String s) {
		return Integer.parseInt(map_pic.get(s));
	}

	public int getUnitId(String s) {
		return Integer.parseInt(map_unit.get(s));
	}

	/**
	 * An unknown name gives parseInt(null), which throws NumberFormatException.
	 */
	public int getGroupId(String s) {
		return Integer.parseInt(map_group.get(s));
	}

	/**
	 * Each text helper sets every style it relies on, because mp is shared with the title and the
	 * other helpers; this one uses the largest size for clock figures.
	 */
	public void drawTimeText(Canvas canvas,  String text, int x, int y) {
		mp.setFakeBoldText(false);
		mp.setColor(getResources().getColor(R.color.detailTextColor));
		mp.setTextAlign(Paint.Align.LEFT);
		mp.setTextSize(superBigSize);
		canvas.drawText(text, x, y, mp);
	}

	public void drawMidText(Canvas canvas, String text, int x, int y) {
		mp.setFakeBoldText(false);
		mp.setColor(getResources().getColor(R.color.detailTextColor));
		mp.setTextAlign(Paint.Align.LEFT);
		mp.setTextSize(nomalSize);
		canvas.drawText(text, x, y, mp);
	}

	/**
	 * Bold blue at the normal size, for row names and count badges.
	 */
	public void drawBlueText(Canvas canvas, String text, int x, int y) {
		mp.setTextAlign(Paint.Align.LEFT);
		mp.setTextSize(nomalSize);// 提示信息字体显示
		mp.setFakeBoldText(true);
		mp.setColor(getResources().getColor(R.color.blue));
		canvas.drawText(text, x, y, mp);
	}

	public void drawSmallText(Canvas canvas,String text, int x, int y) {
		mp.setFakeBoldText(false);
		mp.setColor(getResources().getColor(R.color.detailTextColor));
		mp.setTextAlign(Paint.Align.LEFT);
		mp.setTextSize(smallSize);
		canvas.drawText(text, x, y, mp);
	}

}
