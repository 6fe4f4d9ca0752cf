/*
 * Shows or hides a left and a right arrow next to a horizontal scroll strip, depending on whether
 * the content is wider than the visible width and how far it has been scrolled. setup must be
 * called before any scroll or updateArrows call, because both read the activity without a null
 * check. onScrollChanged calls updateArrows first and then sets the arrows again from the content
 * view's width and the new left offset, so its own checks decide what is finally shown.
 */
package ne.sc.scadj.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 横向滚动表头的自定义View
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Used only for isFinishing, so that both arrow updates return early once the activity is
	 * closing.
	 */
	private Activity activity;

	/**
	 * Width in pixels of the visible part of the strip, set by setup; it is compared against the
	 * content width to decide which arrows appear.
	 */
	private int visibleWidth = 0;
	private View contentView;
	private ImageView leftArrow,rightArrow;
	private View rightView,leftView;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public void setup(Activity activity, int visibleWidth, View contentView, ImageView leftArrow, ImageView rightArrow, View rightView, View leftView) {
		this.activity = activity;
		this.visibleWidth = visibleWidth;
		this.contentView = contentView;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
		this.rightView = rightView;
		this.leftView = leftView;
	}

	public void updateArrows() {
		if (activity.isFinishing() || contentView == null) return;
		// A spec of 0 means UNSPECIFIED with size 0, so the measured width is the width the
		// content asks for rather than one capped by the parent.
		measure(0, 0);
		int measuredWidth = getMeasuredWidth();
		if (visibleWidth >= measuredWidth) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		} else if (getScrollX() == 0) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if (getScrollX() == measuredWidth - visibleWidth) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
		if (activity.isFinishing() || contentView == null
				|| leftArrow == null || rightArrow == null
				|| rightView == null || leftView == null) return;

		int width = contentView.getWidth();
		if (width <= visibleWidth) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}
		
		if(l == 0 ){
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		else if( (width - l + rightView.getWidth() + leftView.getLeft()) == visibleWidth ){
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		}
		else{
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);	
		}
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs,
                                      int defStyle) {
		super(context, attrs, defStyle);
	}

}
