// Stand-in for libVLC for Android (org.videolan.libvlc, 3.x API), a media player whose engine is
// native code that cannot load under Robolectric. This renderer decodes nothing. play() opens the
// media's location (http(s) with HttpURLConnection, anything else through the ContentResolver)
// and reads and discards its bytes as MPEG-TS packets, paced by the stream's own clock (each PCR
// is read when as much time has been played since the first one): Buffering and then Playing are
// reported once it opens, EncounteredError if it cannot be opened or a read fails, EndReached when
// the source has been played to its end (a stream without a clock is read as fast as it comes).
// The position is the share of the source's bytes played up to the last clock; setPosition skips
// there. As nothing is demuxed, the player knows no tracks and no length.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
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
    private static final int PACKET = 188;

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
    private Source source;
    /** The position the next play starts at, or the playing session goes to; -1 for none. Guarded by this. */
    private float seekTo = -1f;

    /** An opened location: its bytes from an offset, and its length when known. */
    private static final class Source {
        InputStream in;
        HttpURLConnection http;
        long length = -1;
        long offset;

        /** Disconnects first, so closing does not wait to drain the rest of a stream. */
        void close() {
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
        seekTo = -1f;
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
        Source oldSource;
        synchronized (this) {
            session++;
            playing = false;
            paused = false;
            oldSource = source;
            source = null;
            notifyAll();
        }
        if (oldSource != null) {
            oldSource.close();
        }
    }

    /** Stops and lets go of the media, as the native player is freed. */
    public void release() {
        stop();
        eventListener = null;
        media = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** The length in ms: -1 without media, 0 (unknown) with one, as nothing is demuxed. */
    public long getLength() {
        return media == null ? -1 : 0;
    }

    public synchronized float getPosition() {
        return media == null ? -1f : position;
    }

    /** Goes to the share of the source's bytes; before play, play starts there. */
    public synchronized void setPosition(float position) {
        if (media != null) {
            this.position = Math.max(0f, Math.min(1f, position));
            seekTo = this.position;
            notifyAll();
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
        Source in = null;
        try {
            float start;
            synchronized (this) {
                start = Math.max(seekTo, 0f);
                seekTo = -1f;
            }
            in = open(playMedia, start);
            synchronized (this) {
                if (playSession != session) {
                    return;
                }
                source = in;
                playing = true;
            }
            postEvent(playSession, Event.Buffering);
            postEvent(playSession, Event.Playing);

            byte[] packet = new byte[PACKET];
            long firstClock = -1;
            long firstTime = 0;
            long lastClock = -1;
            long interval = 0;
            while (true) {
                float seek;
                synchronized (this) {
                    if (playSession != session) {
                        return;
                    }
                    seek = seekTo;
                    seekTo = -1f;
                }
                if (seek >= 0) {
                    Source old = in;
                    in = open(playMedia, seek);
                    old.close();
                    synchronized (this) {
                        if (playSession != session) {
                            return;
                        }
                        source = in;
                    }
                    firstClock = -1;
                    lastClock = -1;
                    continue;
                }
                boolean end = in.in.readNBytes(packet, 0, PACKET) < PACKET;
                // the end is played when the last clock's interval has passed
                long clock = end ? (lastClock < 0 ? -1 : lastClock + interval) : clock(packet);
                if (clock >= 0) {
                    if (firstClock < 0) {
                        firstClock = clock;
                        firstTime = SystemClock.elapsedRealtime();
                    } else if (!end) {
                        interval = clock - lastClock;
                    }
                    lastClock = clock;
                    firstTime += waitUntil(playSession, firstTime + (clock - firstClock) / 90);
                    synchronized (this) {
                        if (playSession == session && seekTo < 0) {
                            position = end ? 1f : in.length > 0 ? (float) in.offset / in.length : 0f;
                        }
                    }
                } else {
                    // a packet without a clock is due at once, but a pause holds it too
                    firstTime += waitUntil(playSession, 0);
                }
                if (end) {
                    break;
                }
                in.offset += PACKET;
            }
            endSession(playSession, Event.EndReached);
        } catch (IOException | RuntimeException e) {
            endSession(playSession, Event.EncounteredError);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** Opens the media's location and skips to the packet at the given share of its bytes. */
    private Source open(Media playMedia, float at) throws IOException {
        Source opened = new Source();
        String scheme = playMedia.uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            opened.http = (HttpURLConnection) new URL(playMedia.uri.toString()).openConnection();
            opened.http.setConnectTimeout(TIMEOUT_MS);
            opened.http.setReadTimeout(TIMEOUT_MS);
            if (opened.http.getResponseCode() / 100 != 2) {
                opened.close();
                throw new IOException("HTTP " + opened.http.getResponseCode() + " for " + playMedia.uri);
            }
            opened.in = opened.http.getInputStream();
            opened.length = opened.http.getContentLengthLong();
        } else {
            opened.in = libVLC.context.getContentResolver().openInputStream(playMedia.uri);
            if ("file".equalsIgnoreCase(scheme)) {
                opened.length = new File(playMedia.uri.getPath()).length();
            }
        }
        long skip = opened.length > 0 ? (long) (at * opened.length) / PACKET * PACKET : 0;
        opened.offset = opened.in.skip(skip);
        while (opened.offset < skip && opened.in.read() != -1) {
            opened.offset++;
            opened.offset += opened.in.skip(skip - opened.offset);
        }
        return opened;
    }

    /** The packet's clock reference (the PCR base, 90 kHz), or -1 when it carries none. */
    private static long clock(byte[] packet) {
        if (packet[0] != 0x47 || (packet[3] & 0x20) == 0 || (packet[4] & 0xff) < 7 || (packet[5] & 0x10) == 0) {
            return -1;
        }
        return (packet[6] & 0xffL) << 25 | (packet[7] & 0xffL) << 17 | (packet[8] & 0xffL) << 9
                | (packet[9] & 0xffL) << 1 | (packet[10] & 0xff) >> 7;
    }

    /**
     * Waits until the given time of the play (elapsed realtime, ms), as long as the session plays
     * and no seek comes; a pause holds the play. @return how long it was paused
     */
    private synchronized long waitUntil(int playSession, long due) throws InterruptedException {
        long pausedFor = 0;
        for (long now = SystemClock.elapsedRealtime(); playSession == session && seekTo < 0
                && (paused || now < due + pausedFor); now = SystemClock.elapsedRealtime()) {
            if (paused) {
                wait();
                pausedFor += SystemClock.elapsedRealtime() - now;
            } else {
                wait(due + pausedFor - now);
            }
        }
        return pausedFor;
    }

    private void endSession(int playSession, int eventType) {
        synchronized (this) {
            if (playSession != session) {
                return;
            }
            playing = false;
            source = null;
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
}
