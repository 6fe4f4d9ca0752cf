/*
 * Feeds a fixed list of fragments, one per tab, to a FragmentPagerAdapter: the page count is the
 * list size and each position returns the fragment at that index, while destroyItem and
 * instantiateItem only hand off to the superclass.
 */
package ne.sc.scadj.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, so changes the caller makes to the list show up here; a position outside
	 * the list throws.
	 */
	private List<Fragment> fragments; // 每个Fragment对应一个Tab

	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
