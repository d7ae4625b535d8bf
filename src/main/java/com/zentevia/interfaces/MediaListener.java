/*
 * Receives media playback state changes: playing, finished or failed.
 */
package com.zentevia.interfaces;

public interface MediaListener {
    void onMediaPlaying();
    void onMediaFinished();
    void onMediaError();
}
