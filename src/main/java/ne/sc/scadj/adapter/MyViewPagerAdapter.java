/*
 * Feeds a ViewPager from a caller-supplied fragment list. Page N is the fragment at index N, and
 * the page count is the list size.
 */
package ne.sc.scadj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyViewPagerAdapter extends FragmentPagerAdapter{
	
	private ArrayList<Fragment> fragments;
	
	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Only the reference is kept, so later changes to the caller's list show up here.
		this.fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

}
