/*
 * Carries the views, window and closed-caption flag that a player needs at creation, holding each
 * object only through a WeakReference. Getters return the referent, or null once it has been
 * collected or dispose has cleared it, so a consumer reads everything it needs first and then
 * calls dispose, as the VLCPlayer constructor does.
 */
package com.zentevia.media;

import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class PlayerConfiguration {
    /**
     * Weak references mean this object never keeps the views or window alive by itself.
     */
    private final WeakReference<SurfaceView> surfaceViewReference;
    private final WeakReference<SurfaceView> subtitleViewReference;
    private final WeakReference<FrameLayout> videoFrameViewReference;
    private final WeakReference<Window> windowReference;
    private final boolean enableClosedCaptionSubtitles;

    /**
     * Null arguments are accepted and simply make the matching getter return null.
     */
    public PlayerConfiguration(SurfaceView surfaceView, SurfaceView subtitleView, FrameLayout videoFrameView,
                               Window window, boolean enableClosedCaptionSubtitles) {
        this.surfaceViewReference = new WeakReference<>(surfaceView);
        this.subtitleViewReference = new WeakReference<>(subtitleView);
        this.videoFrameViewReference = new WeakReference<>(videoFrameView);
        this.windowReference = new WeakReference<>(window);
        this.enableClosedCaptionSubtitles = enableClosedCaptionSubtitles;
    }


    public SurfaceView getSurfaceView() {
        return surfaceViewReference.get();
    }

    public SurfaceView getSubtitleView() {
        return subtitleViewReference.get();
    }

    public FrameLayout getVideoFrameView() {
        return videoFrameViewReference.get();
    }

    public Window getWindow() {
        return windowReference.get();
    }

    public boolean isClosedCaptionSubtitlesEnabled() {
        return enableClosedCaptionSubtitles;
    }

    /**
     * Clears all {@link WeakReference} objects.
     */
    public void dispose() {
        surfaceViewReference.clear();
        subtitleViewReference.clear();
        videoFrameViewReference.clear();
        windowReference.clear();
    }
}
