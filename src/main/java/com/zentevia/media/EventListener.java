/*
 * Callbacks for playback completion, playback start and media errors.
 */
package com.zentevia.media;

public interface EventListener {

    void onMediaPlaybackCompleted();

    void onMediaPlaybackStarted();

    void onMediaError();
}
