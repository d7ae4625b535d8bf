/*
 * Steps playback backwards by repeated seeks, each |speed| * 120 ms before the current position.
 * After a seek is processed, playback resumes; the next READY state with running and seekComplete
 * set triggers the next seek. The loop ends at position zero, when stop is called, or when the
 * speed turns positive.
 */
package com.zentevia.media.exoplayer;

import com.google.android.exoplayer2.Player;

public class SeekBackLooper {

    /**
     * Milliseconds jumped per unit of speed, e.g. speed -4 moves back 480 ms per step.
     */
    private static final int MULTIPLIER = 120;

    private com.google.android.exoplayer2.ExoPlayer exoPlayer;
    private boolean running;
    private boolean seekComplete;
    private int speed;

    public SeekBackLooper(com.google.android.exoplayer2.ExoPlayer exoPlayer, int speed) {
        this.exoPlayer = exoPlayer;
        this.speed = speed;
    }

    private boolean shouldPerformSeek() {
        return running && seekComplete;
    }

    private Player.EventListener seekListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if(playbackState == Player.STATE_READY && shouldPerformSeek()) {
                performSeek();
            }
        }

        @Override
        public void onSeekProcessed() {
            // Playback resumes after each seek so the player reaches READY and triggers the next
            // step; the flag is set first, as resuming may report READY at once.
            seekComplete = true;
            exoPlayer.setPlayWhenReady(true);
        }
    };

    public void start() {
        running = true;

        exoPlayer.addListener(seekListener);
        performSeek();
    }

    public void stop() {
        running = false;

        exoPlayer.removeListener(seekListener);
    }

    public void updateSeekSpeed(int speed) {
        this.speed = speed;

        // A positive speed ends the loop, but the listener stays attached until stop.
        if(speed > 0) {
            running = false;
        }
    }

    private void performSeek() {
        seekComplete = false;
        long millis = Math.abs(speed) * MULTIPLIER;

        // A jump that would pass the start seeks to zero and ends the loop.
        if (exoPlayer.getCurrentPosition() - millis <= 0) {
            running = false;
            exoPlayer.seekTo(0);
        } else {
            long time = exoPlayer.getCurrentPosition() - millis;
            exoPlayer.seekTo(time);
        }
    }
}
