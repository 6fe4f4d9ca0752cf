/*
 * Stand-in for the Vitamio video library (io.vov.vitamio, a customised build the app used):
 * playback goes through android.media.MediaPlayer, so there is no native library to load.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/** Android's own player needs no native libraries, so the library is always ready. */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
