/*
 * Plays VBoxMedia through LibVLC, drawing video on a SurfaceView and sizing that view to its
 * hosting frame. The constructor takes the views from a PlayerConfiguration, builds the LibVLC
 * instance and player, and listens for frame layout changes; prepareAndPlay rebuilds both for each
 * new media. LibVLC callbacks feed state back in: video layout updates fill the video size fields
 * and post changeSurfaceSize on the handler, Buffering re-applies the mute and track choices saved
 * in the VBoxMedia, and Playing re-applies the aspect ratio before notifying the MediaListener.
 * release tears everything down and nulls the views and handler.
 */
package com.zentevia.media;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.MediaListener;
import com.zentevia.utils.Logger;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Registers itself with LibVLC as the video-output callback, the new-video-layout listener and the
 * player event listener, and with the frame as its layout listener, so every size and state change
 * arrives through the overrides below.
 */
public class VLCPlayer implements VBoxPlayer, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener, View.OnLayoutChangeListener {

    private static final String TAG = VLCPlayer.class.getName();
    private static final boolean DEBUG = false;

    private static final int SURFACE_SIZE_CHANGED = 1;
    private static final String KEY_INTERNAL = "KEY_INTERNAL";

    private static final String HW_ACCELERATION_FULL = "HW_ACCELERATION_FULL";
    private static final String HW_ACCELERATION_DECODING = "HW_ACCELERATION_DECODING";
    private static final String HW_ACCELERATION_DISABLED = "HW_ACCELERATION_DISABLED";

    /**
     * Strong references copied from the PlayerConfiguration; they stay set until release clears
     * them.
     */
    private SurfaceView surfaceView;
    private SurfaceView subtitleView;
    private FrameLayout surfaceFrame;
    private Window window;

    private Context context;

    private MediaPlayer mediaPlayer;

    /**
     * Every changeSurfaceSize run after construction is posted here and runs on this handler's
     * thread.
     */
    private Handler handler;

    private LibVLC libVLC;

    /**
     * One shared Runnable instance lets removeCallbacks cancel a pending resize before a new one
     * is posted, so a burst of size changes ends in one changeSurfaceSize run.
     */
    private final Runnable layoutChangeRunnable = () -> changeSurfaceSize();

    private VBoxMedia media;
    private MediaListener mediaListener;

    /**
     * Coded and visible video size plus the sample aspect ratio as last reported by LibVLC; all
     * zero until the first layout event.
     */
    private int videoHeight;
    private int videoWidth;
    private int videoVisibleHeight;
    private int videoVisibleWidth;
    private int sarNum;
    private int sarDen;

    /**
     * Frame size from the last onLayoutChange, used for the LibVLC window size and for the fill
     * aspect ratio.
     */
    private int videoFrameHeight;
    private int videoFrameWidth;

    /**
     * Re-applied on every Playing event; setAspectRatio replaces it with the resolved ratio
     * string.
     */
    private String mCurrentAspectRatio = "Fill";

    public VLCPlayer(PlayerConfiguration playerConfiguration, MediaListener mediaListener) {
        Logger.d(TAG, "VLCPlayer - created [constructor]");
        this.mediaPlayer = null;
        this.surfaceView = playerConfiguration.getSurfaceView();
        this.subtitleView = playerConfiguration.getSubtitleView();
        this.surfaceFrame = playerConfiguration.getVideoFrameView();
        this.window = playerConfiguration.getWindow();
        // The configuration's weak references are cleared right after the views are read, so the
        // views must still be alive here, and surfaceView must be non-null because the context is
        // taken from it.
        playerConfiguration.dispose();
        this.context = surfaceView.getContext();
        this.mediaListener = mediaListener;
        // new Handler() binds to the calling thread's Looper, so the player must be constructed on
        // a thread that has one.
        handler = new Handler();
        initVlcPlayer();
        this.surfaceView.setVisibility(View.VISIBLE);
        surfaceFrame.addOnLayoutChangeListener(this);
        // On this first call the frame and video sizes are still zero, so changeSurfaceSize sets a
        // zero window size and returns at its size check.
        changeSurfaceSize();
    }

    private void initVlcPlayer() {
        try {
            final ArrayList<String> options = new ArrayList<>();

            // audio output: opensles
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("--vout=android_display");
            Logger.d(TAG, "initVlcPlayer: Options: " + options.toString());
            // The player is created from this LibVLC instance, so release and prepareAndPlay free
            // the player before it.
            libVLC = new LibVLC(context, options);
            mediaPlayer = new MediaPlayer(libVLC);
            mediaPlayer.setEventListener(this);

            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoView(surfaceView);
            if (subtitleView != null) {
                vlcVout.setSubtitlesView(subtitleView);
            }
            vlcVout.addCallback(this);
            // Attaching with this as listener is how onNewVideoLayout, and through it
            // setSurfaceSize, receives the video size.
            vlcVout.attachViews(this);
        } catch (Exception e) {
            Toast.makeText(context, "Error creating player!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * @param width          the video width
     * @param height         the video height
     * @param visible_width  the visible video width
     * @param visible_height the visible video height
     * @param sar_num        sar_num
     * @param sar_den        sar_den
     */
    private void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        Logger.d(TAG, "setSurfaceSize - width: " + width + " height:" + height + " visible_width: " + visible_width + " visible_height: " + visible_height + " sar_num: " + sar_num + " sar_den:" + sar_den);
        // A zero width or height means there is no video yet, so the stored size is kept.
        if (width * height == 0) {
            return;
        }
        // store video size
        this.videoHeight = height;
        this.videoWidth = width;
        this.videoVisibleHeight = visible_height;
        this.videoVisibleWidth = visible_width;
        this.sarNum = sar_num;
        this.sarDen = sar_den;
        // The resize runs later on the handler's thread rather than inside this callback.
        handler.removeCallbacks(layoutChangeRunnable);
        handler.post(layoutChangeRunnable);
    }


    /**
     * LibVLC reports the coded size, visible size and sample aspect ratio whenever the video
     * layout changes; the values are passed on to setSurfaceSize.
     */
    @Override
    public void onNewVideoLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Logger.d(TAG, "onNewVideoLayout - width: " + width + " height:" + height + " visibleWidth: " + visibleWidth + " visibleHeight: " + visibleHeight + " sarNum: " + sarNum + " sarDen:" + sarDen);
        if (width * height == 0) {
            return;
        }
        this.videoWidth = width;
        this.videoHeight = height;
        setSurfaceSize(width, height, visibleWidth, visibleHeight, sarNum, sarDen);
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
        Logger.d(TAG, "onSurfacesCreated [Do Nothing]");
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        Logger.d(TAG, "onSurfacesDestroyed [Do Nothing]");
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Buffering can fire many times, so checkSetTracks only changes the player when its state
        // differs from the saved choices; other event types are ignored.
        switch (event.type) {
            case MediaPlayer.Event.Buffering:
                checkSetTracks();
                break;
            case MediaPlayer.Event.Playing:
                onMediaPlaying();
                break;
            case MediaPlayer.Event.EndReached:
                // End and error events go straight to the listener without stopping or releasing
                // the player.
                mediaListener.onMediaFinished();
                break;
            case MediaPlayer.Event.EncounteredError:
                mediaListener.onMediaError();
                break;
        }
    }

    private void onMediaPlaying() {
        setAspectRatio(mCurrentAspectRatio);
        mediaListener.onMediaPlaying();
    }

    private void checkSetTracks() {
        // Muted media is held silent by selecting audio track -1, and the track it replaced is
        // saved in the media so the unmuted path can restore it.
        if (media.isMute()) {
            // remember the current track only while audio is still enabled
            if (mediaPlayer.getAudioTrack() != -1) {
                media.setAudioTrack(mediaPlayer.getAudioTrack());
                mediaPlayer.setAudioTrack(-1);
            }
        } else {
            // Only a saved track (not NA) is pushed back, so without one LibVLC's own choice
            // stands.
            if (media.hasAudioTrack()) {
                mediaPlayer.setAudioTrack(media.getAudioTrack());
            }
        }
        if (media.hasTextTrack()) {
            // The subtitle track is set only when it differs from the player's current one, so
            // repeated Buffering events do not reselect it.
            int currentTrack = mediaPlayer.getSpuTrack();
            if (currentTrack != media.getTextTrack()) {
                mediaPlayer.setSpuTrack(media.getTextTrack());
            }
        }
    }


    @Override
    public void setAspectRatio(String aspectRatio) {
        Logger.d(TAG, "setAspectRatio: " + aspectRatio);
        String aspectParam = aspectRatio;
        // Example: "Fill" with a 1920x1080 frame becomes "1920:1080"; before the first layout pass
        // the frame size is 0:0.
        if (aspectRatio.toLowerCase().equals("fill")) {
            aspectParam = videoFrameWidth + ":" + videoFrameHeight;
        }
        // Example: "original" with a 1280x720 video track becomes "1280:720"; with no video track
        // yet, the word itself is stored and a null ratio is passed to LibVLC.
        if (aspectRatio.toLowerCase().equals("original")) {
            final Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
            if (videoTrack == null) {
                mCurrentAspectRatio = aspectRatio;
                mediaPlayer.setAspectRatio(null);
                return;
            }
            aspectParam = videoTrack.width + ":" + videoTrack.height;
        }
        // The resolved string, not the requested name, is stored, so a later Playing event
        // re-applies the frame size measured now instead of measuring again; any other string is
        // passed through unchanged.
        mCurrentAspectRatio = aspectParam;
        mediaPlayer.setAspectRatio(aspectParam);
    }

    @Override
    public String getAspectRatio() {
        // Reads the value back from LibVLC rather than from mCurrentAspectRatio.
        String aspectRatio = mediaPlayer.getAspectRatio();
        Logger.d(TAG, "getAspectRatio return: " + aspectRatio);
        return aspectRatio;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds records the new frame size and schedules a resize; handler
        // is null after release, so late layout passes are ignored.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            videoFrameHeight = bottom - top;
            videoFrameWidth = right - left;
            if (handler != null) {
                handler.removeCallbacks(layoutChangeRunnable);
                handler.post(layoutChangeRunnable);
            }
        }
    }

    @Override
    public void prepareAndPlay(VBoxMedia media) {
        Logger.d(TAG, "prepareAndPlay: " + media.getUrl());
        // Each call tears down the current player and LibVLC instance and builds fresh ones
        // through initVlcPlayer; the callback is removed and the views detached first so the new
        // video output can attach them again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        final IVLCVout oldVout = mediaPlayer.getVLCVout();
        oldVout.removeCallback(this);
        oldVout.detachViews();
        mediaPlayer.release();
        libVLC.release();
        initVlcPlayer();
        // media is assigned after the rebuild but before play, so Buffering events from the new
        // player already see it.
        this.media = media;
        Uri pathURI = Uri.parse(media.getUrl());
        final Media mediaUri = new Media(libVLC, pathURI);
        String hwAcceleration = HW_ACCELERATION_FULL;
        // The user setting selects either hardware decoding, enabled without being forced, or
        // none.
        if (VBoxApp.getSettingsManager().getUserSettings().isHwAccelerationEnabled()) {
            hwAcceleration = HW_ACCELERATION_FULL;
        } else {
            hwAcceleration = HW_ACCELERATION_DISABLED;
        }
        if (hwAcceleration.contentEquals(HW_ACCELERATION_DISABLED)) {
            mediaUri.setHWDecoderEnabled(false, false);
        } else if (hwAcceleration.contentEquals(HW_ACCELERATION_FULL) || hwAcceleration.contentEquals(HW_ACCELERATION_DECODING)) {
            mediaUri.setHWDecoderEnabled(true, false);
            if (hwAcceleration.contentEquals(HW_ACCELERATION_DECODING)) {
                mediaUri.addOption(":no-mediacodec-dr");
                mediaUri.addOption(":no-omxil-dr");
            }
        }
        // Bob deinterlacing is requested for each media through these per-media options.
        mediaUri.addOption(":vout-filter=deinterlace");
        mediaUri.addOption(":deinterlace=1");
        mediaUri.addOption(":deinterlace-mode=bob");

        mediaPlayer.setEventListener(this);
        mediaPlayer.setMedia(mediaUri);
        // setMedia has handed the media to the player, so this local handle is released before
        // play.
        mediaUri.release();
        mediaPlayer.play();
    }

    @Override
    public void release() {
        Logger.d(TAG, "release");
        // A null libVLC, after an earlier release or a failed LibVLC construction, returns at
        // once, so repeated calls do nothing more.
        if (libVLC == null) {
            return;
        }
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // Pending resize runnables are dropped before the views are nulled, because
        // changeSurfaceSize dereferences them.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        surfaceFrame = null;
        surfaceView = null;
        subtitleView = null;
        window = null;
        context = null;
        // The player is released before the LibVLC instance it was created from.
        mediaPlayer.release();
        mediaPlayer = null;
        libVLC.release();
        libVLC = null;
    }

    /**
     * Sizes the surface views from the frame size and the last video layout, then sets the frame
     * to the window's decor view size.
     */
    private void changeSurfaceSize() {
        // get frame size
        int sw = videoFrameWidth;
        int sh = videoFrameHeight;
        Logger.i(TAG, "changeSurfaceSize: Screen Size " + "- " + "videoWidth:" + videoWidth + " videoHeight: " + videoHeight + " videoVisibleWidth: " + videoVisibleWidth + " videoVisibleHeight: " + videoVisibleHeight + "  sh: " + sh + " sw: " + sw);

        if (mediaPlayer == null) {
            // player not created yet
            initVlcPlayer();
        }

        // LibVLC is told the frame size before any checks, even when it is zero.
        mediaPlayer.getVLCVout().setWindowSize(sw, sh);
        double dw = sw, dh = sh;
        final boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the frame's long side disagrees with the screen orientation, width and height are
        // swapped; e.g. a 1080x1920 frame in landscape is treated as 1920x1080.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }
        // A zero frame or video area leaves the current layout params untouched.
        if (dw * dh == 0 || videoWidth * videoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        // compute the aspect ratio
        double ar;
        double visibleWidth;
        // Equal SAR terms mean square pixels, which also covers 0/0. Example with 720x576 visible
        // and SAR 16:11: visibleWidth is about 1047.3 and ar about 1.82.
        if (sarDen == sarNum) {
            visibleWidth = videoVisibleWidth;
            ar = videoVisibleWidth / (double) videoVisibleHeight;
        } else {
            /* Visible width adjusted by the shape of a pixel of the video */
            visibleWidth = (double) videoVisibleWidth * sarNum / sarDen;
            ar = visibleWidth / videoVisibleHeight;
        }
        // compute the display aspect ratio
        double dar = dw / dh;
        // The mode is fixed to fill, so dw and dh stay the frame size, possibly swapped.
        int id = SURFACE_FILL;
        switch (id) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = videoVisibleHeight;
                dw = visibleWidth;
                break;
        }

        // set display size
        int width = (int) Math.ceil(dw * videoWidth / videoVisibleWidth);
        int height = (int) Math.ceil(dh * videoHeight / videoVisibleHeight);


        // force surface buffer size
        final SurfaceView surface = this.surfaceView;
        final FrameLayout frame = this.surfaceFrame;
        final ViewGroup.LayoutParams lp = surface.getLayoutParams();

        // Both dimensions get 10 extra pixels; e.g. 1920x1088 becomes 1930x1098.
        lp.width = width + 10;
        lp.height = height + 10;

        surface.setLayoutParams(lp);


        // if not null (Closed captions)
        if (subtitleView != null) subtitleView.setLayoutParams(lp);

        // set frame size (crop if necessary)
        final ViewGroup.LayoutParams lpFrame = frame.getLayoutParams();

        // If this changes the frame's bounds, onLayoutChange fires and schedules this method
        // again; once the size is stable, no further pass follows.
        lpFrame.width = window.getDecorView().getWidth();
        lpFrame.height = window.getDecorView().getHeight();


        frame.setLayoutParams(lpFrame);
        surface.invalidate();
        if (subtitleView != null) subtitleView.invalidate();
    }

    @Override
    public void play() {
        Logger.d(TAG, "play");
        mediaPlayer.play();
    }


    @Override
    public void stop() {
        Logger.d(TAG, "stop");
        // isPlaying checks mediaPlayer for null, so stop and pause do nothing after release or
        // when already stopped.
        if (isPlaying()) {
            Logger.d(TAG, "stop: called - isPlaying return true");
            mediaPlayer.stop();
        }
    }

    @Override
    public void pause() {
        Logger.d(TAG, "pause");
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getLength();
    }

    @Override
    public long getCurrentPosition(long durationMillis) {
        // LibVLC reports position as a 0 to 1 fraction, which is scaled by the caller's duration;
        // e.g. 0.25 with 120000 ms gives 30000 ms.
        float position = mediaPlayer.getPosition();
        long currentPosition = (long) (durationMillis * position);
        Logger.d(TAG, "getCurrentPosition, position: " + position + ", durationMs: " + durationMillis + ", currentPosition: " + currentPosition);
        return currentPosition;
    }

    @Override
    public void setPosition(long timeMillis, long durationMillis) {
        // Converts the time to a fraction truncated to three decimals: 30000 of 120000 gives 0.25,
        // while 1000 of 3000 gives 333.33, truncated to 333, so 0.333. With a zero duration, a
        // time of 0 gives NaN, cast to 0, and any other time gives a huge value.
        float position = ((float) ((long) ((float) timeMillis / durationMillis * 1000f))) / 1000;
        Logger.d(TAG, "setPosition, positionMs: " + timeMillis + ", durationMs: " + durationMillis + ", position: " + position);
        mediaPlayer.setPosition(position);
    }

    @Override
    public void setSubtitleTrack(int id) {
        // The choice is also saved in the media, so checkSetTracks restores it on the next
        // Buffering event.
        media.setTextTrack(id);
        mediaPlayer.setSpuTrack(id);
        Logger.d(TAG, "setSubtitleTrack: " + id);
    }

    @Override
    public SparseArray<String> getSubtitleTracks() {
        MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getSpuTracks();
        SparseArray<String> subtitleTracks = new SparseArray<>();
        // Tracks are keyed by LibVLC track id with their names as values; a null array gives an
        // empty result.
        if (trackDescriptions != null) {
            for (MediaPlayer.TrackDescription trackDescription : trackDescriptions) {
                subtitleTracks.put(trackDescription.id, trackDescription.name);
            }
        }
        return subtitleTracks;
    }

    @Override
    public void setAudioTrack(int id) {
        Logger.d(TAG, "setAudioTrack: " + id);
        // Saved in the media first, so muting keeps this track and unmuting restores it.
        media.setAudioTrack(id);
        mediaPlayer.setAudioTrack(id);
    }

    @Override
    public SparseArray<String> getAudioTracks() {
        MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getAudioTracks();
        SparseArray<String> audioTracks = new SparseArray<>();
        if (trackDescriptions != null) {
            for (MediaPlayer.TrackDescription trackDescription : trackDescriptions) {
                audioTracks.put(trackDescription.id, trackDescription.name);
            }
        }
        return audioTracks;
    }

    @Override
    public int getCurrentSubtitleTrack() {
        return mediaPlayer.getSpuTrack();
    }

    @Override
    public int getCurrentAudioTrack() {
        int audioTrack = mediaPlayer.getAudioTrack();
        Logger.d(TAG, "getAudioTrack: " + audioTrack);
        return audioTrack;
    }

    @Override
    public void setVolume(int volume) {
        // Volume changes are ignored for recordings; for channels a volume of 0 both sets mute and
        // disables the audio track, keeping the current track in the media for unmuting.
        if (media.isRecording()) {
            return;
        }
        Log.d(TAG, "setVolume: " + volume);
        mediaPlayer.setVolume(volume);
        media.setMute(volume == 0);
        if (media.isMute()) {
            if (mediaPlayer.getAudioTrack() != -1) {
                media.setAudioTrack(mediaPlayer.getAudioTrack());
            }
            mediaPlayer.setAudioTrack(-1);
        } else {
            mediaPlayer.setAudioTrack(media.getAudioTrack());
        }
    }

    @Override
    public VBoxMedia getMedia() {
        return media;
    }

    @Override
    public String getPreferenceKey() {
        // The same constant for every instance of this player type.
        return KEY_INTERNAL;
    }

    /**
     * Best fit - fit the video inside the frame keeping its aspect ratio
     */
    private static final int SURFACE_BEST_FIT = 0;
    /**
     * Fit horizontal - the player will be the width of the hosting View
     */
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    /**
     * Fit vertical - the player will be the height of the hosting View
     */
    private static final int SURFACE_FIT_VERTICAL = 2;
    /**
     * Fill - the player takes the full size of the hosting View
     */
    private static final int SURFACE_FILL = 3;
    /**
     * 16:9
     */
    private static final int SURFACE_16_9 = 4;
    /**
     * 4:3
     */
    private static final int SURFACE_4_3 = 5;
    /**
     * Original size
     */
    private static final int SURFACE_ORIGINAL = 6;

}
