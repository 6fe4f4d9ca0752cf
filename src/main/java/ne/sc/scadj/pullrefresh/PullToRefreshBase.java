/*
 * Vertical LinearLayout holding a header TextView whose height follows a downward drag, above a
 * FrameLayout that wraps the subclass's scrollable view. onInterceptTouchEvent takes over a
 * gesture once the finger has moved down past the touch slop while the subclass reports it is at
 * the top. onTouchEvent then resizes the header and picks its state until release. Releasing past
 * the header height enters STATE_REFRESHING and calls the listener, and the caller must later call
 * onPullDownRefreshComplete to collapse the header. Load-more is a separate flag: startLoading
 * sets it and onPullUpRefreshComplete clears it, and startLoading does nothing while a pull-down
 * refresh is running.
 */
package ne.sc.scadj.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件的基类：头部提示 + 包在FrameLayout里的可刷新View
 *
 * @param <T> 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉或滑到底部时加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头部状态 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private TextView mHeaderView;
	/**
	 * Threshold in pixels, 60dp, for example 120px at density 2. A drag whose halved distance
	 * reaches it becomes release-to-refresh, and the header is held at this height while
	 * refreshing.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_RESET;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mPullLoading = false;
	private OnRefreshListener<T> mRefreshListener;
	/**
	 * Y of the last ACTION_DOWN seen while intercepting. -1 means no gesture is tracked, and moves
	 * are ignored until a down sets it again.
	 */
	private float mDownY = -1;
	/**
	 * True once this view owns the current gesture. It decides both the intercept result and
	 * whether onTouchEvent handles events itself.
	 */
	private boolean mDragging = false;
	private final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// Starts with zero height so the header stays hidden until setHeaderState gives it a
		// height.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// 可刷新View放在FrameLayout里，调用者可以给它设置FrameLayout.LayoutParams
		FrameLayout wrapper = new FrameLayout(context);
		// This runs from the superclass constructor, before subclass field initialisers run, so
		// implementations cannot rely on their own initialised fields here.
		mRefreshableView = createRefreshableView(context, attrs);
		wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Zero height with weight 1 lets the wrapper take all the space the header leaves, so
		// growing the header pushes the content down.
		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** 创建可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新View是否已滑到顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新View是否已滑到底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	/** 滑到底部自动加载，子类实现 */
	public abstract void setScrollLoadEnabled(boolean scrollLoadEnabled);

	public boolean isPullRefreshing() {
		return mHeaderState == STATE_REFRESHING;
	}

	public boolean isPullLoading() {
		return mPullLoading;
	}

	/** 下拉刷新结束，收起头部 */
	public void onPullDownRefreshComplete() {
		// Collapses the header and clears STATE_REFRESHING, which lets onInterceptTouchEvent
		// accept new pulls again.
		setHeaderState(STATE_RESET, 0);
	}

	/** 加载更多结束 */
	public void onPullUpRefreshComplete() {
		mPullLoading = false;
	}

	/** 开始加载更多并回调 */
	protected void startLoading() {
		// Blocks a second load while one is pending and any load during a pull-down refresh.
		// mPullLoading stays true until onPullUpRefreshComplete.
		if (mPullLoading || isPullRefreshing()) {
			return;
		}
		mPullLoading = true;
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		// Holds the header at full height with the refreshing text for the whole refresh.
		setHeaderState(STATE_REFRESHING, mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Sets the state, its prompt text and the header height in pixels together. STATE_RESET and
	 * unknown values get empty text, and every header change goes through here.
	 */
	private void setHeaderState(int state, int height) {
		mHeaderState = state;
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			mHeaderView.setText("下拉可以刷新");
			break;
		case STATE_RELEASE_TO_REFRESH:
			mHeaderView.setText("松开后刷新");
			break;
		case STATE_REFRESHING:
			mHeaderView.setText("正在加载...");
			break;
		default:
			mHeaderView.setText("");
			break;
		}
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing nothing is intercepted, so the child scrolls normally.
		if (!mPullRefreshEnabled || isPullRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mDownY;
			// A pull starts only on a downward move larger than the slop, after a recorded down,
			// with the child at its top. Example: slop 16px, finger 20px below the down point,
			// list at top, so dragging starts.
			if (mDownY >= 0 && deltaY > mTouchSlop && isReadyForPullDown()) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later events arrive at
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 头部高度跟随手指，阻尼为一半
			int height = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
			setHeaderState(height >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH, height);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears tracking so the next gesture must begin with a fresh down.
			mDragging = false;
			mDownY = -1;
			// The state left by the last move decides the outcome: past the threshold the refresh
			// starts, otherwise the header collapses.
			if (mHeaderState == STATE_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				setHeaderState(STATE_RESET, 0);
			}
			return true;
		default:
			return true;
		}
	}
}
