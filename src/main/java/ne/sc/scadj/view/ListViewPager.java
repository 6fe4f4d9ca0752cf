/*
 * Keeps a parent ListView from taking horizontal swipes. On touch down it tells the parent not to
 * intercept. On each move it allows interception only when the move since down is more vertical
 * than horizontal. Any other action hands control back.
 */
package ne.sc.scadj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 放在ListView头部的ViewPager：横向滑动时不让ListView拦截触摸事件
 */
public class ListViewPager extends ViewPager {

	private float downX;
	private float downY;

	public ListViewPager(Context context) {
		super(context);
	}

	public ListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claims the gesture from the start so the list cannot intercept before the direction
			// is known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向为主时自己处理，纵向为主时交还给ListView滚动
			boolean horizontal = Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY);
			getParent().requestDisallowInterceptTouchEvent(horizontal);
			break;
		default:
			// Up, cancel and any other action let the parent intercept again.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
