/*
 * Callback contract for receiving a media player's new video width and height.
 */
package io.vov.vitamio.Interface;

import io.vov.vitamio.MediaPlayer;

public interface VideoViewInterface {

    void onVideoSizeChangedListener(MediaPlayer player, int width, int height);
}
