/*
 * Plays a media URL with Android's MediaPlayer on the surface taken from a PlayerConfiguration,
 * and places a TextView at the bottom of the video frame for timed-text subtitles. prepareAndPlay
 * resets the player and prepares it asynchronously. onPrepared then marks it ready, selects the
 * media's audio and text tracks, starts playback, applies any seek saved while it was not ready,
 * and restores mute. Most controls check isReady, meaning a live player with isPrepared set, and
 * otherwise do nothing or return 0. Changing the audio or subtitle track prepares the same media
 * again. release tears down the player, the surface callback and the subtitle view, and clears
 * their references.
 */
package com.zentevia.media;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentevia.interfaces.MediaListener;
import com.zentevia.utils.Logger;

import java.util.Locale;

public class AndroidNativePlayer implements VBoxPlayer,
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnTimedTextListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = AndroidNativePlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private FrameLayout videoFrame;
    private TextView subtitles;
    /**
     * Set only in onPrepared. It is cleared by stop, release, prepareAndPlay on a ready player,
     * and the two error codes handled in onError.
     */
    private boolean isPrepared;
    /**
     * Seek position in milliseconds held until the next onPrepared; 0 means there is no pending
     * seek.
     */
    private long startTime = 0;
    /**
     * Set by prepareAndPlay. setVolume, onPrepared and the track getters and setters read it, so
     * prepareAndPlay must come first.
     */
    private VBoxMedia media;
    private MediaListener listener;

    private static final String KEY_NATIVE = "KEY_NATIVE";

    public AndroidNativePlayer(PlayerConfiguration playerConfiguration, MediaListener mediaListener){
        surfaceHolder = playerConfiguration.getSurfaceView().getHolder();
        videoFrame = playerConfiguration.getVideoFrameView();
        // Only the surface holder and the frame view are kept; the configuration is disposed right
        // after they are read.
        playerConfiguration.dispose();
        listener = mediaListener;
        // The subtitle view is added to the frame before the player exists, so onTimedText always
        // has a view to write to.
        addSubtitleView();
        initMediaPlayer();
    }

    private void addSubtitleView() {
        subtitles = new TextView(videoFrame.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, anchored to the bottom centre of the frame, with the text centred inside it.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        subtitles.setGravity(Gravity.CENTER);
        subtitles.setTextColor(Color.WHITE);
        videoFrame.addView(subtitles, layoutParams);
    }

    private void initMediaPlayer() {
        mediaPlayer =  new MediaPlayer();
        mediaPlayer.setAudioAttributes(buildAudioAttributes());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnTimedTextListener(this);
        mediaPlayer.setOnInfoListener(this);
        // Registering here means surfaceCreated and surfaceChanged attach the display whenever the
        // surface appears.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
    }

    private AudioAttributes buildAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
    }

    @Override
    public void prepareAndPlay(VBoxMedia media) {
        Logger.i(TAG, "prepareAndPlay: " + media.getUrl());
        if (mediaPlayer == null) {
            return;
        }
        this.media = media;
        // A prepared player is stopped first, and isPrepared is cleared so the controls ignore
        // calls until the next onPrepared.
        if (isReady()) {
            mediaPlayer.stop();
            isPrepared = false;
        }
        try {
            // reset returns MediaPlayer to its idle state, which setDataSource requires after any
            // earlier playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(media.getUrl());
            // Returns at once; playback starts later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "playChannel: can not prepareAndPlay media player " + e.getMessage());
            // Any exception from reset, setDataSource or prepareAsync, such as an illegal state or
            // an I/O failure, is reported to the listener as a media error.
            listener.onMediaError();
        }
    }

    @Override
    public void play() {
        Logger.i(TAG, "play");
        if (isReady()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        Logger.i(TAG, "pause");
        if (isReady()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        Logger.i(TAG, "stopPlaying");
        // Only a playing player is stopped. A paused player keeps its prepared state and can be
        // resumed with play.
        if (isReady() && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            isPrepared = false;
        }
    }

    @Override
    public void setAspectRatio(String aspectRatio) {
        // Here can not support aspect ratio
        Logger.d(TAG, "NOT IMPLEMENTED");
    }

    @Override
    public String getAspectRatio() {
        return null;
    }

    @Override
    public long getCurrentPosition(long programDuration) {
        Logger.d(TAG, "getCurrentPosition");
        if (isReady()) {
            // The programDuration argument is not used; this is MediaPlayer's position in
            // milliseconds.
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setPosition(long position, long duration) {
        Logger.d(TAG, "setPosition: " + position);
        // Seeks at once while prepared. Otherwise the position is kept in startTime and
        // applied after start in the next onPrepared.
        if (isReady()) {
            seekTo(position);
        } else {
            startTime = position;
        }
    }

    private boolean isReady() {
        return mediaPlayer != null && isPrepared;
    }

    @Override
    public boolean isPlaying() {
        return isReady() && mediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        Logger.d(TAG, "getDuration");
        if (isReady()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void setVolume(int vol) {
        // A volume of 0 marks the media as muted so the next onPrepared keeps it silent. vol is
        // scaled from 0..100 to 0.0..1.0, so 50 gives 0.5 on both channels.
        media.setMute(vol == 0);
        float volume = vol/100.0f;
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void release() {
        Logger.i(TAG, "release");
        if (mediaPlayer != null) {
            // stop is called only on a prepared player, but release is always called on a non-null
            // one.
            if (isReady()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }
        // Removing the callback stops surface events from reaching a released player.
        surfaceHolder.removeCallback(this);
        surfaceHolder = null;

        videoFrame.removeView(subtitles);
        videoFrame = null;
        subtitles = null;
        listener = null;
    }

    @Override
    public VBoxMedia getMedia() {
        return media;
    }

    @Override
    public String getPreferenceKey() {
        return KEY_NATIVE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared: " + mp);
        isPrepared = true;
        mediaPlayer = mp;
        // The stored track numbers are indices into getTrackInfo, as listed by getAudioTracks and
        // getSubtitleTracks.
        if (media.hasAudioTrack()) {
            mediaPlayer.selectTrack(media.getAudioTrack());
        }
        if (media.hasTextTrack()) {
            mediaPlayer.selectTrack(media.getTextTrack());
        }
        // Playback starts before the pending seek is applied, and startTime is reset so the seek
        // happens once.
        mediaPlayer.start();
        if (startTime != 0) {
            seekTo(startTime);
            startTime = 0;
        }
        // Only a muted media item changes the volume here; otherwise the player's current volume
        // is kept.
        if (media.isMute()) {
            mediaPlayer.setVolume(0,0);
        }
    }

    private void seekTo(long position) {
        Log.d(TAG, "seekTo: " + position + ", duration: " + getDuration());
        // The long position is narrowed to int for MediaPlayer.seekTo, which takes milliseconds.
        mediaPlayer.seekTo((int)position);
    }

    @Override
    public int getCurrentSubtitleTrack() {
        return media.getTextTrack();
    }

    @Override
    public SparseArray<String> getSubtitleTracks() {
        // Keys are indices into getTrackInfo, the same indices selectTrack takes. DISABLE_TRACK is the
        // disable entry, added only when at least one subtitle track exists.
        SparseArray<String> subtitleTracks = new SparseArray<>();
        if (isReady()) {
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            for (int i = 0; i < trackInfos.length; i++) {
                if (isSubtitleTrack(trackInfos[i])) {
                    subtitleTracks.put(i, getTrackName(i, trackInfos[i].getLanguage()));
                }
            }
            if (subtitleTracks.size() > 0) {
                // Entry that turns subtitles off
                subtitleTracks.put(DISABLE_TRACK, "Disable");
            }
        }
        return subtitleTracks;
    }

    private boolean isSubtitleTrack(MediaPlayer.TrackInfo trackInfo) {
        // Both SUBTITLE and TIMEDTEXT track types are listed as subtitles.
        return trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE ||
                trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
    }

    @Override
    public void setSubtitleTrack(int textTrack) {
        Log.d(TAG, "setSubtitleTrack: " + textTrack);
        // Choosing the current track does nothing. A new track is stored on the media; if the
        // player is ready it is prepared again so onPrepared selects the track. startTime is not
        // set here, so the current position is not carried over. If the player is not ready, the
        // track is applied at the next onPrepared.
        if (media.getTextTrack() != textTrack) {
            media.setTextTrack(textTrack);
            if (isReady()) {
                prepareAndPlay(media);
            }
        }
    }

    @Override
    public int getCurrentAudioTrack() {
        return media.getAudioTrack();
    }

    @Override
    public void setAudioTrack(int track) {
        Log.d(TAG, "setAudioTrack: " + track);
        if (media.getAudioTrack() != track) {
            media.setAudioTrack(track);
            if (isReady()) {
                prepareAndPlay(media);
            }
        }
    }

    @Override
    public SparseArray<String> getAudioTracks() {
        // Unlike getSubtitleTracks, this list has no disable entry; it is empty when nothing is
        // prepared or no audio track exists.
        SparseArray<String> audioTracks = new SparseArray<>();
        if (isReady()) {
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            for (int i = 0; i < trackInfos.length; i++) {
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTracks.put(i, getTrackName(i, trackInfos[i].getLanguage()));
                }
            }
        }
        return audioTracks;
    }

    private String getTrackName(int trackIndex, String language) {
        Log.d(TAG, "getTrackName: " + language);
        // A language tag becomes its display name in the default locale, so "fr" gives "French" in
        // an English locale. A null or empty language falls back to TRACK_PREFIX formatted with
        // the track index.
        return !TextUtils.isEmpty(language) ? Locale.forLanguageTag(language).getDisplayLanguage() : String.format(Locale.US, TRACK_PREFIX, trackIndex);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError (callback): [what: " + what + " extra: " + extra);
        // MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED clear the prepared state. Returning true
        // means MediaPlayer does not call onCompletion after an error.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            isPrepared = false;
        }
        // Every error reaches the listener; error codes other than the two above leave isPrepared
        // as it is.
        listener.onMediaError();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: ");
        listener.onMediaFinished();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.d(TAG, "OnInfo: " + what + ", extra: " + extra);
        // Only the first-rendered-frame event counts as playing; other info codes are only logged.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            listener.onMediaPlaying();
        }
        return true;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        Log.d(TAG, "onTimedText: " + text);
        // A null TimedText leaves the last subtitle on screen.
        if (text != null) {
            Log.d(TAG, "onTimedText: " + text.getText());
            subtitles.setText(text.getText());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "surfaceCreated");
        // Attaches the new surface to the player. surfaceChanged does the same, so the display
        // follows the current holder.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "surfaceChanged");
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceDestroyed");
        // The callback stays registered, so a recreated surface is reattached in surfaceCreated.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
