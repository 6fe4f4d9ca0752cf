/*
 * Drives a page-load ProgressBar: reset shows it at zero, setProgressValue updates it and hides it
 * at 100 or more, and both ignore a null bar.
 */
package ne.sc.scadj;

import android.view.View;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：开始加载时归零并显示，加载完成后隐藏
 */
public class ProgressAnimator {

    public void resetProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressValue(ProgressBar progressBar, int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        // For example, 99 keeps the bar shown and 100 makes it GONE, which also frees its layout
        // space.
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }
}
