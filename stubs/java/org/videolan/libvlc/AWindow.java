// Stand-in for libVLC for Android (org.videolan.libvlc, 3.x API), a media player whose engine is
// native code that cannot load under Robolectric. This renderer decodes nothing: see MediaPlayer.
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views and callbacks of a player's video output; attaching and detaching the views
 * tells the callbacks that the surfaces were created or destroyed.
 */
class AWindow implements IVLCVout {

    private final List<Callback> callbacks = new ArrayList<>();
    private SurfaceView videoView;
    private SurfaceView subtitlesView;
    private OnNewVideoLayoutListener onNewVideoLayoutListener;
    private boolean viewsAttached;
    private int windowWidth;
    private int windowHeight;

    @Override
    public void setVideoView(SurfaceView videoSurfaceView) {
        this.videoView = videoSurfaceView;
    }

    @Override
    public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        this.subtitlesView = subtitlesSurfaceView;
    }

    @Override
    public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        if (viewsAttached || videoView == null) {
            return;
        }
        this.onNewVideoLayoutListener = onNewVideoLayoutListener;
        viewsAttached = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSurfacesCreated(this);
        }
    }

    @Override
    public void detachViews() {
        if (!viewsAttached) {
            return;
        }
        viewsAttached = false;
        onNewVideoLayoutListener = null;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSurfacesDestroyed(this);
        }
    }

    @Override
    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setWindowSize(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;
    }
}
