/*
 * Callback through which SoundManager reports that sound loading has finished.
 */
package ne.sc.scadj.game.play.callback;

public interface LoadCallback {
    // 加载完成回调
    void onLoadFinished(boolean success);
}
