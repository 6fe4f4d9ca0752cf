/*
 * A ListView with a pull-to-refresh header kept hidden above the first row by negative top
 * padding. Touch events drive a small state machine. Dragging down from the top goes from DONE to
 * PULL, and dragging past three times the header height switches to RELEASE. Lifting the finger in
 * RELEASE enters REFRESHING, which shows a spinner, sends message 1 to the Handler and calls the
 * OnRefreshListener; the header stays open until setDoneState hides it. Tracking is off until a
 * listener is set, the Handler must be present before a refresh, and the static state field is
 * shared by all instances.
 */
package ne.sc.scadj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ne.sc.scadj.config.BaseApplication;

public class Mode1ListView extends ListView implements AbsListView.OnScrollListener{

    private static final String TAG = "listview";

    /**
     * Pulled far enough that lifting the finger starts a refresh; the arrow is flipped up.
     */
    private static final int STATE_RELEASE = 0;

    /**
     * Pulled down but by less than headerHeight times RATIO; lifting the finger collapses back to
     * DONE.
     */
    private static final int STATE_PULL = 1;

    /**
     * Header fully shown with the spinner; touch handling leaves this state alone until
     * setDoneState.
     */
    private static final int STATE_REFRESHING = 2;

    /**
     * Header hidden above the list; this is the initial state.
     */
    private static final int STATE_DONE = 3;

    /**
     * Move and up handling skip the state machine while in this state.
     */
    private static final int STATE_IDLE = 4;

    // The finger's travel is divided by this to get the header's offset
    private static final int RATIO = 3;

    /**
     * Added as the list's first, non-selectable row; its top padding sets how much of it shows.
     */
    private LinearLayout headerView;

    /**
     * Both rotations keep their end angle through fillAfter, so the arrow stays turned until its
     * animation is cleared.
     */
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private ImageView arrowImageView;
    private ImageView progressImageView;

    private TextView tipsTextView;


    /**
     * Measured once in initView; it sets both the hidden offset and the drag threshold.
     */
    private int headerHeight;

    private int headerWidth;

    /**
     * Static, so every instance shares one value, and building any new instance resets it to DONE.
     */
    public static int state;

    /**
     * True once the start Y of a gesture that reached the list's top has been recorded; cleared on
     * up and cancel.
     */
    private boolean isRecording;

    /**
     * Stays false until setonRefreshListener is called, so no pull handling happens before that.
     */
    private boolean refreshEnabled;

    /**
     * Set on entering RELEASE so that a later drop back to PULL plays the flip-down animation.
     */
    private boolean flipBack;

    /**
     * Receives what = 1 each time the header enters REFRESHING, so it must be set before any
     * refresh starts.
     */
    private Handler handler;

    /**
     * Kept current by onScroll; the header row counts as position 0, and a pull can only begin
     * when this is 0.
     */
    private int firstVisibleItem;

    /**
     * Y where recording began; the drag distance is current Y minus this.
     */
    private int startY;

    private LayoutInflater inflater;

    private OnRefreshListener refreshListener;

    /**
     * XML constructor; the handler stays null until setHandler is called.
     */
    public Mode1ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The handler is assigned after initView, which does not use it.
     */
    public Mode1ListView(Context context, Handler handler) {
        super(context);
        initView(context);
        this.handler = handler;
    }

    /**
     * For example, a 60 px header gets top padding -60, which places it fully above the first row.
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.xml_head, null);

        arrowImageView = (ImageView)headerView.findViewById(R.id.head_arrowImageView);
        progressImageView = (ImageView)headerView.findViewById(R.id.head_arrowImageView_loading);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);

        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        // Passing false for isSelectable keeps the header from being selected or clicked.
        addHeaderView(headerView, null, false);
        // Listening to its own scroll events keeps firstVisibleItem current; replacing this
        // listener from outside would stop that.
        setOnScrollListener(this);

        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        state = STATE_DONE;
        refreshEnabled = false;
    }

    /**
     * Measures a view that is not yet laid out so its height is known before layout. The height is
     * exact when the layout params give a positive height, and unspecified otherwise so the view
     * takes its content height.
     */
    private void measureHeader(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view inflated with a null root has no layout params, so a fill-parent by wrap-content
        // default is used.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 gives no width limit from a parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void notifyRefresh(){
        // Does nothing when no listener has been set.
        if (refreshListener!=null)refreshListener.onRefresh();
    }

    /**
     * Applies the current state to the header views, so callers assign state first.
     */
    public void updateHeaderState(){
        switch (state) {
            case STATE_RELEASE:
                progressImageView.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                tipsTextView.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();
                // Clearing first makes a flip that is still running restart from its start angle.
                arrowImageView.startAnimation(flipUpAnimation);

                tipsTextView.setText("\u677e\u5f00\u5237\u65b0");
                break;

            case STATE_PULL:
                tipsTextView.setVisibility(View.VISIBLE);
                progressImageView.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);

                if (flipBack) {
                    // Coming back from the release state: flip the arrow down again
                    flipBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(flipDownAnimation);

                    tipsTextView.setText("\u4e0b\u62c9\u5237\u65b0");
                } else {
                    tipsTextView.setText("\u4e0b\u62c9\u5237\u65b0");
                }
                break;

            case STATE_REFRESHING:
                // Zero top padding shows the whole header while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                progressImageView.setVisibility(View.VISIBLE);
                progressImageView.startAnimation(BaseApplication.loadingAnimation);
                tipsTextView.setText("\u6b63\u5728\u5237\u65b0...");

                // Throws NullPointerException if no handler has been given by this point.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
                break;


            case STATE_DONE:
                // The same negative padding as in initView hides the header again.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressImageView.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();

                tipsTextView.setText("\u4e0b\u62c9\u5237\u65b0");
                break;
        }
    }

    /**
     * Ends a refresh by hiding the header, showing the arrow and clearing its animation.
     */
    public void setDoneState(){
        state = STATE_DONE;
        updateHeaderState();
    }

    public void onScroll(AbsListView arg0, int firstVisiableItem,
                         int arg2, int arg3) {
        this.firstVisibleItem = firstVisiableItem;
    }

    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    /**
     * Runs the state machine only while refresh is enabled, then always hands the event to
     * ListView so normal scrolling still works.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down away from the top is not recorded; recording can then begin on a
                    // later move that reaches row 0.
                    if (firstVisibleItem == 0 && !isRecording) {
                        isRecording = true;
                        startY = (int) event.getY();
                        Log.e(TAG, "\u5728down\u65f6\u5019\u8bb0\u5f55\u5f53\u524d\u4f4d\u7f6e\u2018");
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // Covers gestures that started while scrolled down: the first move that sees
                    // row 0 becomes the start point.
                    if (!isRecording && firstVisibleItem == 0) {
                        Log.e(TAG, "\u5728move\u65f6\u5019\u8bb0\u5f55\u4e0b\u4f4d\u7f6e");
                        isRecording = true;
                        startY = tempY;
                    }
                    // The checks below run in sequence, so one move can pass through more than one
                    // transition.
                    if (state != STATE_REFRESHING && isRecording && state != STATE_IDLE) {
                        if (state == STATE_RELEASE) {
                            // Scrolls the list to its first row while the header is being pulled.
                            setSelection(0);
                            // With a 60 px header, a 150 px drag gives 150/3 = 50 < 60, so it
                            // drops back to PULL, while a drag at or above the start point
                            // collapses to DONE.
                            if (((tempY - startY) / RATIO < headerHeight)
                                    && (tempY - startY) > 0) {
                                state = STATE_PULL;
                                updateHeaderState();
                                Log.e(TAG, "\u7531\u677e\u5f00\u5237\u65b0\u72b6\u6001\u8f6c\u53d8\u5230\u4e0b\u62c9\u5237\u65b0\u72b6\u6001");
                            } else if (tempY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderState();
                                Log.e(TAG, "\u7531\u677e\u5f00\u5237\u65b0\u72b6\u6001\u8f6c\u53d8\u5230done\u72b6\u6001");
                            }
                        }
                        if (state == STATE_PULL) {
                            setSelection(0);
                            // The threshold is three header heights of finger travel: with a 60 px
                            // header, 180 px gives 180/3 = 60 and switches to RELEASE.
                            if ((tempY - startY) / RATIO >= headerHeight) {
                                state = STATE_RELEASE;
                                flipBack = true;
                                updateHeaderState();
                                Log.e(TAG, "\u7531done\u6216\u8005\u4e0b\u62c9\u5237\u65b0\u72b6\u6001\u8f6c\u53d8\u5230\u677e\u5f00\u5237\u65b0");
                            } else if (tempY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderState();
                                Log.e(TAG, "\u7531DOne\u6216\u8005\u4e0b\u62c9\u5237\u65b0\u72b6\u6001\u8f6c\u53d8\u5230done\u72b6\u6001");
                            }
                        }
                        // A state of DONE with a positive drag moves straight to PULL on the same
                        // move.
                        if (state == STATE_DONE) {
                            if (tempY - startY > 0) {
                                state = STATE_PULL;
                                updateHeaderState();
                            }
                        }

                        // With a 60 px header, a 90 px drag gives -60 + 30 = -30, so half the
                        // header shows.
                        if (state == STATE_PULL) {
                            headerView.setPadding(0,
                                    -1 * headerHeight + (tempY - startY) / RATIO, 0, 0);
                        }

                        // In RELEASE the padding is zero or more: a 240 px drag gives 80 - 60 = 20
                        // px of space above the header.
                        if (state == STATE_RELEASE) {
                            headerView.setPadding(0, (tempY - startY) / RATIO
                                    - headerHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger in PULL only hides the header. In RELEASE it enters
                    // REFRESHING, messages the handler and then calls the listener.
                    if (state != STATE_REFRESHING && state != STATE_IDLE) {
                        if (state == STATE_PULL) {
                            state = STATE_DONE;
                            updateHeaderState();
                            Log.e(TAG, "\u7531\u4e0b\u62c9\u5237\u65b0\u72b6\u6001\uff0c\u5230done\u72b6\u6001");
                        }
                        if (state == STATE_RELEASE) {
                            state = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                            Log.e(TAG, "\u7531\u677e\u5f00\u5237\u65b0\u72b6\u6001\uff0c\u5230done\u72b6\u6001");

                        }
                    }

                    // Reset after every gesture so the next one records a fresh start point.
                    isRecording = false;
                    flipBack = false;

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture never starts a refresh: a partial pull collapses to
                    // DONE.
                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        state = STATE_DONE;
                        updateHeaderState();
                    }
                    isRecording = false;
                    flipBack = false;
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Needed with the XML constructor before any refresh can start.
     */
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    /**
     * Setting a listener turns pull-to-refresh on. Passing null still enables it, and
     * notifyRefresh then skips the call.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener){
        this.refreshListener = refreshListener;
        refreshEnabled = true;
    }

    /**
     * Called once per refresh, right after the header enters REFRESHING; it stays there until
     * setDoneState is called.
     */
    public interface OnRefreshListener{
        public void onRefresh();
    }

}
