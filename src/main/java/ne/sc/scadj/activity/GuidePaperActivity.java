/*
 * Runs a five-page introductory carousel that is shown until the user finishes it once. onCreate
 * reads the IS_FIRST_START_FLAG preference and forwards straight to MainActivity when it holds
 * "false". Otherwise initPages inflates one page per image and text pair and one dot per page, the
 * ViewPager shows the pages through GuidePagerAdapter, and PageChangeListener keeps the lit dot on
 * the current page. The entry button on the last page stores "false" under the flag so that later
 * launches skip the guide, then opens MainActivity and closes this screen.
 */
package ne.sc.scadj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.util.ViewUtil;

public class GuidePaperActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private List<View> pages;
	private ViewGroup indicatorContainer;
	private ImageView[] indicators;
	private static final String FIRST_START_KEY = "IS_FIRST_START_FLAG";
	/**
	 * Read in step with guideTexts through the same index in initPages, so the two arrays must
	 * keep the same length and order.
	 */
	private final int[] guideImageResIds = new int[] {
			R.drawable.sc2_bootpage_pic_1, R.drawable.sc2_bootpage_pic_2,
			R.drawable.sc2_bootpage_pic_3, R.drawable.sc2_bootpage_pic_4,
			R.drawable.sc2_bootpage_pic_5 };
	private final String[] guideTexts = new String[] {
			"击败堕落的萨尔那加埃蒙！重夺艾尔！",		
			"兵种、建筑、地图，全方位解析新版资料",		
			"海量热门技术，快速进阶称霸天梯",
			"网罗特色视频，成为大神指日可待", 
			"随时查阅战绩，向小伙伴秀出你的技术" };

	@SuppressLint("InflateParams")
	private void initPages() {
		LayoutInflater layoutInflater = getLayoutInflater();
		pages = new ArrayList<View>();
		for (int i = 0; i < guideImageResIds.length; i++) {
			View view = layoutInflater.inflate(R.layout.guidance, null);
			TextView textView = (TextView) view
					.findViewById(R.id.title);
			ImageView imageView = (ImageView) view.findViewById(R.id.img);
			textView.setText(guideTexts[i]);
			imageView.setBackgroundResource(guideImageResIds[i]);
			// Index 4 is the last of the five pages and the only one that reveals the entry
			// button; adding or removing pages means changing this index.
			if (i == 4) {
				View button = view.findViewById(R.id.guidance_interbtn);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
			pages.add(view);
		}
		indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		indicators = new ImageView[pages.size()];
		for (int i = 0; i < pages.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Each dot is 10dp square with a 5dp margin on each side, so neighbouring dots sit
			// 10dp apart.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewUtil.dpToPx(10.0F), ViewUtil.dpToPx(10.0F));
			layoutParams.setMargins(ViewUtil.dpToPx(5.0F), 0,
					ViewUtil.dpToPx(5.0F), ViewUtil.dpToPx(0.0F));
			imageView.setLayoutParams(layoutParams);
			indicators[i] = imageView;
			// The first dot starts lit because the pager opens on page 0 before any selection
			// event fires.
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.sc2_bootpage_star_light);
			} else {
				indicators[i].setBackgroundResource(R.drawable.sc2_bootpage_star_normal);
			}
			indicatorContainer.addView(indicators[i]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guidance_interbtn) {
			PreferenceStore.putValue(FIRST_START_KEY, "false");
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_guidance);
			
		String isFirstStart = PreferenceStore.getStoredValue(FIRST_START_KEY);
		if (isFirstStart.equals("false")) {
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}		
		
		initPages();	
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Serves the prebuilt views in pages directly: instantiateItem adds the page view to the pager
	 * and returns that same view as its key, which is why isViewFromObject can compare by
	 * identity.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		/**
		 * Removes the view by position rather than by the passed object; both are the same view,
		 * because the key returned for a position is pages.get(position).
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null means the adapter keeps no state of its own across recreation.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Lights the dot at the selected position and sets every other dot back to normal;
		 * selecting page 2 of 5, for example, lights dot 2 and dims dots 0, 1, 3 and 4.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < indicators.length; i++) {
				indicators[position]
						.setBackgroundResource(R.drawable.sc2_bootpage_star_light);
				if (position != i) {
					indicators[i]
							.setBackgroundResource(R.drawable.sc2_bootpage_star_normal);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
