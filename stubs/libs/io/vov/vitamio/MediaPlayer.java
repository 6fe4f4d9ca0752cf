/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer: wraps android.media.MediaPlayer and carries
 * Vitamio's listener interfaces.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		try {
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		} catch (RuntimeException e) {
			// speed changes are not supported by every player state; playback goes on at 1.0
		}
	}
}
