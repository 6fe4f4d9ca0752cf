/*
 * Stand-in for the android-wheel widget's scrolling listener (OnWheelScrollListener), under the
 * obfuscated name the code calls. No package registry serves that widget.
 */
package wheel;

public interface d_2 {

	/** 滚动结束：松手后，当前项已定 (onScrollingFinished) */
	void a(WheelView wheel);

	/** 滚动开始 (onScrollingStarted) */
	void b(WheelView wheel);
}
