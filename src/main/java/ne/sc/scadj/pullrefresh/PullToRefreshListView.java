/*
 * Supplies a ListView as the refreshable view and adds load-more. When the list comes to rest at
 * its last row with scroll or pull loading enabled and more data available, it calls startLoading.
 * A footer TextView, created the first time scroll loading is enabled, shows the loading or
 * no-more-data text. updateFooter refreshes it after each change of the loading, more-data or
 * enabled flags.
 */
package ne.sc.scadj.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新和滑到底部自动加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	private ListView mListView;
	private TextView mFooterView;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		// Scroll state changes are the only trigger for load-more.
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// The footer is added at most once and is not selectable. Disabling later only hides it.
		if (scrollLoadEnabled && mFooterView == null) {
			mFooterView = new TextView(getContext());
			mFooterView.setGravity(Gravity.CENTER);
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			mFooterView.setPadding(0, padding, 0, padding);
			mListView.addFooterView(mFooterView, null, false);
		}
		updateFooter();
	}

	/** 设置是否还有更多数据，没有时底部显示提示且不再加载 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		updateFooter();
	}

	private void updateFooter() {
		// Before scroll loading is first enabled there is no footer to update.
		if (mFooterView == null) {
			return;
		}
		if (!mScrollLoadEnabled) {
			mFooterView.setVisibility(View.GONE);
		} else if (!mHasMoreData) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setText("没有更多数据了");
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setText(isPullLoading() ? "正在加载..." : "");
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list, or one with no laid-out children, counts as at the top so a pull can
		// still refresh it.
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is shown and its top edge is not above the list's top
		// padding.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		// Example: 20 rows with last visible position 19 means ready. Once the footer is added,
		// getAdapter returns a wrapper that counts it, so the footer row itself must be visible.
		return mListView.getLastVisiblePosition() >= adapter.getCount() - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部时自动加载下一页
		if ((mScrollLoadEnabled || isPullLoadEnabled()) && mHasMoreData
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
			updateFooter();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
