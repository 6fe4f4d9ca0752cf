/*
 * Serves a ViewPager a fixed list of fragments, one page per entry in list order.
 */
package ne.sc.scadj.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * @描述: ViewPager Adapter.
 * 
 */
public class VideoPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;


	/**
	 * 构造函数.
	 * @param fm {@link FragmentManager}.
	 * @param fragments  包含fragement 集合.
	 */
	public VideoPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;

	}
	@Override
	public Fragment getItem(int position) {
		// The position indexes straight into the list, so it must be below `getCount()`.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	
}
