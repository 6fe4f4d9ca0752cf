/*
 * Shows and hides a loading overlay with a spinning icon, finding its views in a given root View
 * or in an Activity. show looks up the overlay and icon on first use, caches them with the
 * rotation animation, and restarts the spin. hide stops the spin and removes the overlay from
 * layout.
 */
package ne.sc.scadj.model3.soldierv2;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ne.sc.scadj.R;

public class LoadingIndicator {
	private RelativeLayout loadingLayout;
	private Activity activity;
	private ImageView loadingIcon;
	private Animation rotateAnimation;

	public LoadingIndicator(Activity activity) {
		this.activity = activity;
	}

	// 在Fragment等给定的根View里查找，clickable为true时遮罩拦截点击
	private View root;
	public LoadingIndicator(View root, boolean clickable) {
		this.root = root;
		root.findViewById(R.id.add_loading).setClickable(clickable);
	}

	private View find(int id) {
		// root is null only when the Activity constructor was used, so the Activity branch serves
		// that case.
		return root != null ? root.findViewById(id) : activity.findViewById(id);
	}

	public void show() {
		if (loadingLayout == null) {
			loadingLayout = (RelativeLayout) find(R.id.add_loading);
		}
		loadingLayout.setVisibility(View.VISIBLE);
		if (loadingIcon == null)
		{
			loadingIcon = (ImageView) find(R.id.add_loading_turn);
		}
		if (rotateAnimation == null)
		{
			rotateAnimation = AnimationUtils.loadAnimation(loadingLayout.getContext(),
					R.anim.loading_rotate);
		}
		loadingIcon.startAnimation(rotateAnimation);
	}

	public void hide() {
		// Does nothing when show has not run yet, because the views are looked up only there.
		if (loadingIcon != null)
		{
			loadingIcon.clearAnimation();
		}
		if (loadingLayout != null)
		{
			loadingLayout.setVisibility(View.GONE);
		}
	}

}
