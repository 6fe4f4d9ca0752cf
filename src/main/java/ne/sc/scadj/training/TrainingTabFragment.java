/*
 * Hosts three TrainingListFragment children, one per race, in one container and switches among
 * them with a radio group. Each child is built once with its race in the "type" argument. The
 * first child is added at start; later switches hide the current child and either add or show the
 * chosen one. Hiding rather than replacing lets each list keep the rows it has already loaded.
 * currentFragment must track the visible child, since the next switch hides it.
 */
package ne.sc.scadj.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ne.sc.scadj.R;

public class TrainingTabFragment extends Fragment {

	private Fragment currentFragment;
	private Fragment terranFragment;
	private Fragment protossFragment;
	private Fragment zergFragment;

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radio, int checkedId) {
			// The three radio ids pick terran, protoss and zerg, in that order.
			switch (checkedId) {
			case R.id.menu_humand_first:
				switchFragment(terranFragment);
				break;
			case R.id.menu_stard_second:
				switchFragment(protossFragment);
				break;
			case R.id.menu_bugd_third:
				switchFragment(zergFragment);
				break;
			}
		}
	};

	private Bundle createArgs(String type){
		Bundle args = new Bundle();
		args.putSerializable("type",type);
		return args;
	}

	private void initViews(View frontView) {
		// 设置顶部栏标题
		((TextView) frontView
				.findViewById(R.id.tacticaltraining_titlemain)
				.findViewById(R.id.ivTitleName)).setText("战术训练");

		RadioGroup radioGroup = (RadioGroup) frontView
				.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedListener);

		terranFragment = new TrainingListFragment();
		terranFragment.setArguments(createArgs("terran"));
		protossFragment = new TrainingListFragment();
		protossFragment.setArguments(createArgs("protoss"));
		zergFragment = new TrainingListFragment();
		zergFragment.setArguments(createArgs("zerg"));

		// showFragment sets this as well.
		currentFragment = terranFragment;

		showFragment(terranFragment);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frontView = inflater.inflate(
				R.layout.xml_tacticaltraining_v2, container, false);
		initViews(frontView);
		return frontView;
	}

	/**
	 * Adds without hiding anything, so it suits only the first child; later changes go through
	 * switchFragment.
	 */
	public void showFragment(Fragment fragment){
		currentFragment = fragment;
		getChildFragmentManager().beginTransaction().add(R.id.content_frame_zhanshu, fragment).commit();
	}

	public void switchFragment(Fragment fragment) {

		// Reselecting the shown fragment does nothing. isAdded() decides whether the target is added
		// with add(...) or passed to show(...).
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

			if (!fragment.isAdded()) {
				transaction.hide(currentFragment).add(R.id.content_frame_zhanshu, fragment).commit();
			} else {
				transaction.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}

}
