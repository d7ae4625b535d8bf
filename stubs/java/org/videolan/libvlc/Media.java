// Stand-in for libVLC for Android (org.videolan.libvlc, 3.x API), a media player whose engine is
// native code that cannot load under Robolectric. This renderer decodes nothing: see MediaPlayer.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A media location with its decoder choice and per-media options, kept but not interpreted.
 */
public class Media {

    /** A video track's size; a player reports one only once it has decoded video. */
    public static class VideoTrack {
        public final int width;
        public final int height;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    final LibVLC libVLC;
    final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoderEnabled = true;
    private boolean hwDecoderForced;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
        this.hwDecoderForced = force;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void release() {
        options.clear();
    }
}
