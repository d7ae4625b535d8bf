// Stand-in for libVLC for Android (org.videolan.libvlc, 3.x API), a media player whose engine is
// native code that cannot load under Robolectric. This renderer decodes nothing: see MediaPlayer.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The library instance that media and players are made from. The options are kept but not
 * interpreted.
 */
public class LibVLC {

    final Context context;
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public void release() {
        options.clear();
    }
}
