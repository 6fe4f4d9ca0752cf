/*
 * Draws a standard SeekBar rotated by -90 degrees: width and height are swapped in measuring and
 * sizing, and the canvas is rotated before drawing. Touch handling is replaced so the finger's
 * height inside the padding maps to progress, with the bottom as 0 and the top as getMax. The
 * registered listener is wrapped so changes made from a touch report fromUser as true.
 */
package ne.sc.scadj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar（旋转-90度），底部为0
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * The caller's listener. The wrapper installed on the superclass forwards every callback to
	 * it.
	 */
	private OnSeekBarChangeListener listener;
	// 触摸拖动中，进度变化算作用户操作
	private boolean touching;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress called from onTouchEvent is not a user change by itself, so the
				// touching flag is ORed in.
				listener.onProgressChanged(seekBar, progress, fromUser || touching);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(seekBar);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(seekBar);
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass lays out in the unrotated frame, so it receives height as width and width
		// as height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with swapped specs, and swapping the result back gives the
		// vertical on-screen size.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 degree rotation the track would lie above the view. Shifting by -height
		// brings its start to the bottom edge.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		// A touch down reports the start of tracking, then falls through to set progress like a
		// move.
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// 由触摸点的高度换算进度，并作为用户操作通知监听者
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			if (height > 0) {
				float y = Math.min(Math.max(event.getY() - getPaddingTop(), 0), height);
				int progress = Math.round(getMax() * (height - y) / height);
				// Set only around setProgress, so the wrapped listener sees fromUser true for this
				// change.
				touching = true;
				setProgress(progress);
				touching = false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		// Consumes every event while enabled, so the parent does not get this gesture.
		return true;
	}
}
