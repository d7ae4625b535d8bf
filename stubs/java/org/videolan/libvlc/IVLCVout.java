// Stand-in for libVLC for Android (org.videolan.libvlc, 3.x API), a media player whose engine is
// native code that cannot load under Robolectric. This renderer decodes nothing: see MediaPlayer.
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * The video output of a MediaPlayer: the views it would draw video and subtitles into.
 */
public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    /**
     * Attaches the views set before. The listener would hear of each new video size; as no video
     * is decoded, it is never called.
     */
    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void setWindowSize(int width, int height);
}
