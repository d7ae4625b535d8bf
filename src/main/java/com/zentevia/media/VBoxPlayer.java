package com.zentevia.media;

import android.util.SparseArray;

/**
 * Common contract for the VLC, native and ExoPlayer backends. Times are in milliseconds and track
 * ids come from the SparseArray keys returned by the track getters.
 */
public interface VBoxPlayer {

    /**
     * Format for generated track names, e.g. 3 gives "Track 3".
     */
    String TRACK_PREFIX = "Track %d";
    /**
     * Sentinel track id, kept apart from the -1 that VBoxMedia uses for "no track".
     */
    int DISABLE_TRACK = -100;

    /**
     * Prepare and play media, if already playing then media replaced.
     */
    void prepareAndPlay(VBoxMedia media);

    /**
     * Release player.
     */
    void release();

    /**
     * Starts playing.
     */
    void play();

    /**
     * Stops playing.
     */
    void stop();

    /**
     * Pause playing.
     */
    void pause();

    /**
     * Determine of playing currently.
     *
     * @return true - playing, false - stopped
     */
    boolean isPlaying();

    /**
     * Length of current media.
     *
     * @return length in milliseconds
     */
    long getDuration();

    /**
     * Current playing position.
     *
     * @param durationMillis duration millis
     * @return current position in milliseconds
     */
    long getCurrentPosition(long durationMillis);

    /**
     * Seek to time position.
     *
     * @param timeMillis   time position to seek
     * @param durationMillis duration millis
     */
    void setPosition(long timeMillis, long durationMillis);

    /**
     * Set subtitle tracks
     *
     * @param id subtitle id - selected from {@link #getSubtitleTracks()}
     */
    void setSubtitleTrack(int id);

    /**
     * @return SparseArray all available subtitle tracks.
     */
    SparseArray<String> getSubtitleTracks();

    /**
     * Set audio track.
     *
     * @param id audio track id - selected from {@link #getAudioTracks()}
     */
    void setAudioTrack(int id);

    /**
     * Get list of all audio tracks.
     */
    SparseArray<String> getAudioTracks();

    /**
     * @return current subtitle track id.
     */
    int getCurrentSubtitleTrack();

    /**
     * @return current audio track id.
     */
    int getCurrentAudioTrack();

    /**
     * @return String current aspect ratio.
     */
    String getAspectRatio();

    /**
     * @param ratio set aspect ratio using String parameter.
     */
    void setAspectRatio(String ratio);

    /**
     * Set volume
     *
     * @param volume volume level, 0 mutes.
     */
    void setVolume(int volume);

    /**
     * Identifies the backend implementation; VLCPlayer returns KEY_INTERNAL.
     */
    String getPreferenceKey();

    /**
     * Null until prepareAndPlay() has been called.
     */
    VBoxMedia getMedia();
}
