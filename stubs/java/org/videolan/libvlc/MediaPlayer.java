// Stand-in for libVLC for Android (org.videolan.libvlc, 3.x API), a media player whose engine is
// native code that cannot load under Robolectric. This renderer decodes nothing. play() opens the
// media's location (http(s) with HttpURLConnection, anything else through the ContentResolver)
// and reads and discards its bytes: Buffering and then Playing are reported once it opens,
// EncounteredError if it cannot be opened or a read fails, EndReached when the source ends. The
// bytes are not paced to a playback rate, so a finite source ends as soon as it has been read.
// As nothing is demuxed, the player knows no tracks and no length.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {

    public static class Event {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_VOLUME = 200;

    private final LibVLC libVLC;
    private final AWindow window = new AWindow();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventListener eventListener;
    private Media media;
    private String aspectRatio;
    private int volume = 100;
    private float position;

    /** Counts play sessions; events of an older session are dropped. Guarded by this. */
    private int session;
    private boolean playing;
    private boolean paused;
    private InputStream source;
    private HttpURLConnection connection;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return window;
    }

    /** A new media stops the current one. */
    public void setMedia(Media media) {
        stop();
        this.media = media;
        position = 0f;
    }

    public synchronized void play() {
        if (media == null || playing) {
            return;
        }
        if (paused) {
            paused = false;
            playing = true;
            notifyAll();
            postEvent(session, Event.Playing);
            return;
        }
        final int playSession = ++session;
        final Media playMedia = media;
        postEvent(playSession, Event.Buffering);
        Thread reader = new Thread(() -> readSource(playSession, playMedia), "libvlc-stand-in");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void pause() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void stop() {
        InputStream oldSource;
        HttpURLConnection oldConnection;
        synchronized (this) {
            session++;
            playing = false;
            paused = false;
            oldSource = source;
            oldConnection = connection;
            source = null;
            connection = null;
            notifyAll();
        }
        close(oldSource, oldConnection);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** The length in ms: -1 without media, 0 (unknown) with one, as nothing is demuxed. */
    public long getLength() {
        return media == null ? -1 : 0;
    }

    public float getPosition() {
        return media == null ? -1f : position;
    }

    public void setPosition(float position) {
        if (media != null) {
            this.position = Math.max(0f, Math.min(1f, position));
        }
    }

    /** @return 0 when set, -1 when the volume is outside 0..200 */
    public int setVolume(int volume) {
        if (volume < 0 || volume > MAX_VOLUME) {
            return -1;
        }
        this.volume = volume;
        return 0;
    }

    /** No tracks are known, so there is no list. */
    public TrackDescription[] getAudioTracks() {
        return null;
    }

    /** -1: no audio track is selected. */
    public int getAudioTrack() {
        return -1;
    }

    /** Selects a listed track; with no tracks known, none can be selected. */
    public boolean setAudioTrack(int index) {
        return false;
    }

    public TrackDescription[] getSpuTracks() {
        return null;
    }

    public int getSpuTrack() {
        return -1;
    }

    public boolean setSpuTrack(int index) {
        return false;
    }

    /** No video is decoded, so there is no current video track. */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    private void readSource(int playSession, Media playMedia) {
        InputStream in = null;
        HttpURLConnection http = null;
        try {
            String scheme = playMedia.uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                http = (HttpURLConnection) new URL(playMedia.uri.toString()).openConnection();
                http.setConnectTimeout(TIMEOUT_MS);
                http.setReadTimeout(TIMEOUT_MS);
                if (http.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + http.getResponseCode() + " for " + playMedia.uri);
                }
                in = http.getInputStream();
            } else {
                in = libVLC.context.getContentResolver().openInputStream(playMedia.uri);
            }
            synchronized (this) {
                if (playSession != session) {
                    close(in, http);
                    return;
                }
                source = in;
                connection = http;
                playing = true;
            }
            postEvent(playSession, Event.Buffering);
            postEvent(playSession, Event.Playing);

            byte[] buffer = new byte[64 * 1024];
            while (true) {
                synchronized (this) {
                    while (paused && playSession == session) {
                        wait();
                    }
                    if (playSession != session) {
                        return;
                    }
                }
                if (in.read(buffer) == -1) {
                    break;
                }
            }
            endSession(playSession, Event.EndReached);
        } catch (IOException | RuntimeException e) {
            endSession(playSession, Event.EncounteredError);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            close(in, http);
        }
    }

    private void endSession(int playSession, int eventType) {
        synchronized (this) {
            if (playSession != session) {
                return;
            }
            playing = false;
            source = null;
            connection = null;
        }
        postEvent(playSession, eventType);
    }

    /** Delivers the event on the main looper unless a later play or stop has begun. */
    private void postEvent(int playSession, int eventType) {
        final Event event = new Event(eventType);
        mainHandler.post(() -> {
            EventListener listener = eventListener;
            synchronized (this) {
                if (playSession != session) {
                    return;
                }
            }
            if (listener != null) {
                listener.onEvent(event);
            }
        });
    }

    /** Disconnects first, so closing does not wait to drain the rest of a stream. */
    private static void close(InputStream in, HttpURLConnection http) {
        if (http != null) {
            http.disconnect();
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
