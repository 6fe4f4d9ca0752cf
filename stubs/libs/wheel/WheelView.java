/*
 * Stand-in for the android-wheel widget (WheelView), under the names the code calls; no package
 * registry serves it. It shows getVisibleItems() items around the current one; a vertical drag
 * scrolls them, every half item passed moves the current item, and on release the wheel settles
 * on the item in the middle and tells its scrolling listeners (d_2.b on start, d_2.a on finish).
 */
package wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import wheel.h.a.b_2;

public class WheelView extends LinearLayout {

	private static final int DEFAULT_ITEM_HEIGHT = 48;

	private int visibleItems = 5;
	private int currentItem = 0;
	private b_2 viewAdapter;
	private final List<d_2> scrollingListeners = new ArrayList<d_2>();

	private boolean scrolling;
	private float lastY;
	// 拖动中项目离开静止位置的像素
	private int offset;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setClickable(true);
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public b_2 getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(b_2 adapter) {
		viewAdapter = adapter;
		currentItem = 0;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// An out-of-range index is clamped to the nearest item here, unlike android-wheel, which
		// ignores it unless the wheel is cyclic.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			currentItem = index;
			rebuildItems();
		}
	}

	/** addScrollingListener */
	public void i(d_2 listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.a();
	}

	private int itemHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		if (getHeight() > 0 && visibleItems > 0) {
			return getHeight() / visibleItems;
		}
		return DEFAULT_ITEM_HEIGHT;
	}

	/** 重建可见的项：当前项居中，两头超出范围的位置放不可见的占位 */
	private void rebuildItems() {
		removeAllViews();
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2;
		for (int index = currentItem - half; index <= currentItem + half; index++) {
			View item;
			if (index >= 0 && index < count) {
				item = viewAdapter.c(index, null, this);
			} else {
				item = viewAdapter.c(0, null, this);
				item.setVisibility(View.INVISIBLE);
			}
			addView(item);
		}
		scrollTo(0, -offset);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastY);
			lastY = event.getY();
			if (dy == 0) {
				break;
			}
			if (!scrolling) {
				scrolling = true;
				for (d_2 l : new ArrayList<d_2>(scrollingListeners)) {
					l.b(this);
				}
			}
			scrollBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	private void scrollBy(int dy) {
		int h = itemHeight();
		offset += dy;
		// 向下拖出现上面的项，向上拖出现下面的项
		while (offset > h / 2 && currentItem > 0) {
			currentItem--;
			offset -= h;
		}
		while (offset < -h / 2 && currentItem < itemsCount() - 1) {
			currentItem++;
			offset += h;
		}
		// 两头不能再拖过半项
		offset = Math.max(-h / 2, Math.min(h / 2, offset));
		rebuildItems();
	}

	private void finishScrolling() {
		// Releasing snaps straight to the current item at once, with no fling or settling
		// animation, unlike android-wheel, whose scroller flings and then justifies before it
		// reports the finish.
		offset = 0;
		scrollTo(0, 0);
		scrolling = false;
		for (d_2 l : new ArrayList<d_2>(scrollingListeners)) {
			l.a(this);
		}
	}
}
