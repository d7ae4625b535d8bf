/*
 * Callback that hands over an Android MediaPlayer instance to the listener.
 */
package com.zentevia.interfaces;

import android.media.MediaPlayer;

public interface PlayerInterface {
    void onPlayerPrefered(MediaPlayer player);
}
