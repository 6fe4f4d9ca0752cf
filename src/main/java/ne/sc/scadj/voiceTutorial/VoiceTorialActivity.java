/*
 * Runs the voice-tutorial screen: it shows the game layout, keeps the screen on and reads rate1
 * and rate2 from the starting intent, using 0 when absent. Its handler shows a large picture with
 * a shortcut caption for message 1 and closes the activity for message 2. The picture and caption
 * come from the name in GameView.bigPicName, resolved by reflection into GameResources.Pictures
 * and looked up in ComboTable.cachedValues. onStop and onRestart save and restore the game start
 * time, so the time spent stopped is left out of the game clock.
 */
package ne.sc.scadj.voiceTutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.util.LocalStorage;

import java.lang.reflect.Field;

import ne.sdk.config.SdkConfig;
import ne.sc.scadj.GameResources;
import ne.sc.scadj.R;
import ne.sc.scadj.SCSList.ComboTable;
import ne.sc.scadj.util.ActivityUtil;

public class VoiceTorialActivity extends Activity {
	RelativeLayout bigpicR;
	ImageView bigpic;

	int stmp;
	TextView forshor;
	String forshort;
	Field ftmp;
	AnimationSet animationSet;

	Animation trans;
	Animation trans1;

	public int rate1;
	public int rate2;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		com.netease.a.a_2.a(this, SdkConfig.appId, ActivityUtil.getChannelId(this),
				SdkConfig.appKey);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 显示内容
		setContentView(R.layout.xml_game);
		// Both animations are loaded once and reused in every drawbigpic call.
		trans = (AnimationUtils.loadAnimation(this, R.anim.transparent));
		trans1 = (AnimationUtils.loadAnimation(this, R.anim.transparent1));
		Intent intent = getIntent();

		rate1 = intent.getIntExtra("rate1", 0);
		rate2 = intent.getIntExtra("rate2", 0);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				drawbigpic();
				break;
			case 2:
				finish();
				break;
			}

		}
	};

	/**
	 * Views are looked up again on each call, and any earlier animation on the layout is cleared
	 * first.
	 */
	void drawbigpic() {
		bigpic = (ImageView) findViewById(R.id.bigpic);
		bigpicR = (RelativeLayout) findViewById(R.id.bigpicR);
		forshor = (TextView) findViewById(R.id.textkuaijiejian);
		bigpicR.clearAnimation();// 把原来的动画取消
		try {
			// The picture resource id is the GameResources.Pictures field named by
			// GameView.bigPicName. If the lookup fails, the exception is printed, the picture and
			// caption stay unchanged and the animation still runs.
			ftmp = GameResources.Pictures.class
					.getField(GameView.bigPicName);
			stmp = ftmp.getInt(new GameResources.Pictures());
			forshort = (String) ComboTable.cachedValues
					.get(GameView.bigPicName);
			bigpicR.setBackgroundResource(R.drawable.kuang);

			bigpic.setBackgroundResource(stmp);

			// A missing caption is shown as the text null, and a caption shorter than two
			// characters gets one leading space before the label.
			if (forshort == null) {
				forshort = "null";
			}
			if (forshort.length() >= 2) {

				forshor.setText("快捷键:" + forshort);

			} else {

				forshor.setText(" 快捷键:" + forshort);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// The set shares one interpolator (true) between the two loaded animations, and the layout
		// is set GONE right after the set starts.
		animationSet = new AnimationSet(true);

		animationSet.addAnimation(trans);
		animationSet.addAnimation(trans1);

		bigpicR.setVisibility(View.INVISIBLE);
		bigpicR.startAnimation(animationSet);
		bigpicR.setVisibility(View.GONE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.netease.a.a_2.b().d();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks the game halted and saves the stop time and the current start time in LocalStorage
		// for onRestart.
		GameView.game_halt = true;
		// 记录暂停的时间和游戏的起始时间
		LocalStorage.put("halt_time",
				System.currentTimeMillis() + "");
		LocalStorage.put("game_st", (GameView.game_st)
				+ "");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// 计算恢复运行时游戏运行的时间差
		long tmp = Long.parseLong(LocalStorage.get("halt_time"));
		GameView.game_st = System.currentTimeMillis()
				+ Long.parseLong(LocalStorage.get("game_st"))
				- tmp;
		GameView.game_halt = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.netease.a.a_2.b().c();
	}

}
