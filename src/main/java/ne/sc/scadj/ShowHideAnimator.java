/*
 * Pairs a visibility change with a view animation. Show-style methods set the view VISIBLE and
 * then start the animation; hide-style methods start it and set the view GONE only in an end
 * listener, so the view stays drawn until the animation finishes. Every animated method builds a
 * fresh Animation and passes it through applyAnimationConfig with noneInterp, which leaves the
 * interpolator alone and sets only the duration and start delay. The class holds no state beyond
 * its constant fields, so one instance can drive many views.
 */
package ne.sc.scadj;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ShowHideAnimator {
	/* Interpolator types */
	public final int accelerateInterp = 1;
	public final int decelerateInterp = 2;
	public final int noneInterp = -1;
	public final int linearInterp = 0;
	/* Interpolator indexes */
	public final int accelerateIndex = 1;
	public final int decelerateIndex = 2;
	public final int accelDecelIndex = 3;
	public final int bounceIndex = 4;
	public final int overshootIndex = 5;
	public final int anticipateIndex = 6;
	public final int anticipateOvershootIndex = 7;

	/**
	 * 显示和隐藏相关
	 */
	private void showAndAnimate(View v, Animation anim, long duration, long offset) {
		applyAnimationConfig(anim, noneInterp, duration, offset);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(anim);
	}

	private void hideAndAnimate(View v, Animation anim, long duration, long offset) {
		applyAnimationConfig(anim, noneInterp, duration, offset);
		// setAnimationListener replaces any listener the animation already had; with a start
		// offset the view stays visible through the delay and the whole run.
		anim.setAnimationListener(new HideOnEndListener(v));
		v.startAnimation(anim);
	}

	/**
	 * Chooses an interpolator by code, then sets the duration and the delay before start, both in
	 * milliseconds. A code matching no case, such as noneInterp at -1, keeps whatever interpolator
	 * the animation already has.
	 */
	private void applyAnimationConfig(Animation anim, int interp, long duration, long offset) {
		switch(interp) {
		case linearInterp:
			anim.setInterpolator(new LinearInterpolator());
			break;
		case accelerateInterp:
			anim.setInterpolator(new AccelerateInterpolator());
			break;
		case decelerateInterp:
			anim.setInterpolator(new DecelerateInterpolator());
			break;
		case accelDecelIndex:
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case bounceIndex:
			anim.setInterpolator(new BounceInterpolator());
			break;
		case overshootIndex:
			anim.setInterpolator(new OvershootInterpolator());
			break;
		case anticipateIndex:
			anim.setInterpolator(new AnticipateInterpolator());
			break;
		case anticipateOvershootIndex:
			anim.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		default:
			break;
		}
		anim.setDuration(duration);
		anim.setStartOffset(offset);
	}

	/**
	 * Sets the given view GONE when the animation it listens to ends; repeat and start events are
	 * ignored.
	 */
	private class HideOnEndListener implements Animation.AnimationListener {
		private View v = null;
		public HideOnEndListener(View v) {
			this.v = v;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			v.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	}

	/**
	 * 
	 * @param v 要播放动画的View
	 * @param duration 动画持续时间
	 * @param offset 动画开始时间偏移
	 */
	public void fadeIn(View v, long duration, long offset) {
		// Alpha runs from 0, fully transparent, to 1, fully opaque.
		showAndAnimate(v, new AlphaAnimation(0, 1), duration, offset);
	}

	public void fadeOut(View v, long duration, long offset) {
		hideAndAnimate(v, new AlphaAnimation(1, 0), duration, offset);
	}

	public void hide(View v) {
		v.setVisibility(View.GONE);
	}

	/**
	 * Rotates in from -90 to 0 degrees around the view's bottom-left corner. rotateOut leaves by turning 0
	 * to 90 around the same corner.
	 */
	public void rotateIn(View v, long duration, long offset) {
		showAndAnimate(v,
				new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0,
						RotateAnimation.RELATIVE_TO_SELF, 1f),
				duration, offset);
	}

	public void rotateOut(View v, long duration, long offset) {
		hideAndAnimate(v, 
				new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0, 
						RotateAnimation.RELATIVE_TO_SELF, 1f), 
				duration, offset);
	}

	public void scaleIn(View v, long duration, long offset) {
		// Grows from half to full size. The pivot is relative to the parent: in a 400 by 600
		// parent it is 200, 300, measured from the view's own top-left corner.
		showAndAnimate(v,
				new ScaleAnimation(0.5f, 1f, 0.5f, 1f, 
						ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, 
						ScaleAnimation.RELATIVE_TO_PARENT, 0.5f),
				duration, offset);
	}

	/**
	 * Shrinks to nothing toward a pivot at 0.4 of the parent's height rather than half: in a
	 * 600-pixel-tall parent, 240 pixels down from the view's top.
	 */
	public void scaleOut(View v, long duration, long offset) {
		hideAndAnimate(v, 
				new ScaleAnimation(1f, 0f, 1f, 0f, 
						ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, 
						ScaleAnimation.RELATIVE_TO_PARENT, 0.4f), 
				duration, offset);
	}

	public void spinScaleIn(View v, long duration, long offset) {
		// AnimationSet(false) lets each child keep its own interpolator; the duration set on the
		// set is passed to both children, so the scale from 0 and one full turn about the view's
		// centre run together.
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(new ScaleAnimation(0, 1, 0, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		as.addAnimation(new RotateAnimation(0, 360, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		showAndAnimate(v, as, duration, offset);
	}
	public void spinScaleOut(View v, long duration, long offset) {
		// Reverses spinScaleIn: shrinks to nothing about the centre while making the same full
		// turn.
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(new ScaleAnimation(1, 0, 1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		as.addAnimation(new RotateAnimation(0, 360, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		hideAndAnimate(v, as, duration, offset);
	}

	public void show(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public void slideFadeIn(View v, long duration, long offset) {
		AnimationSet anim = new AnimationSet(false);

		// The x offset runs from one parent width to 0, so the view enters from the right: in a
		// 480-pixel-wide parent it starts 480 pixels right of its place. The y offsets stay 0.
		anim.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0));

		anim.addAnimation(new AlphaAnimation(0, 1));
		showAndAnimate(v, anim, duration, offset);
	}

	public void slideFadeOut(View v, long duration, long offset) {
		AnimationSet anim = new AnimationSet(false);
		// Moves from its place to minus one parent width, leaving to the left while fading out.
		anim.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0));
		anim.addAnimation(new AlphaAnimation(1, 0));
		hideAndAnimate(v, anim, duration, offset);
	}

	/**
	 * The same slides as slideFadeIn and slideFadeOut, without the fade.
	 */
	public void slideIn(View v, long duration, long offset) {
		showAndAnimate(v, new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0), duration, offset);
	}

	public void slideOut(View v, long duration, long offset) {
		hideAndAnimate(v, new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0), duration, offset);
	}

	/**
	 * Unlike hide, INVISIBLE keeps the view's layout space. hide, show and makeInvisible change
	 * visibility at once, with no animation.
	 */
	public void makeInvisible(View v) {
		v.setVisibility(View.INVISIBLE);
	}
}
