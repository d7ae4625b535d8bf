/*
 * Wraps one VBoxPlayer in a singleton that the UI uses to play live channels and recordings.
 * createPlayer must run before any playback call. It reads the current device and the default
 * player type from settings, then builds the player through PlayerFactory with this object as its
 * MediaListener. Channel media gets the mute state, a transcoding profile, and the audio and
 * subtitle tracks saved for the current channel. The saved tracks live in shared preferences under
 * keys made from the player's preference key and the channel index. Player callbacks are passed on
 * to every registered EventListener.
 */
package com.zentevia.media;

import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.MediaListener;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;

import java.util.ArrayList;
import java.util.List;

public class VboxMediaManager implements MediaListener {
    private static final String TAG = VboxMediaManager.class.getName();
    /**
     * Value the preference lookups return when no track was saved for a channel. A track equal to
     * it is not applied to the media.
     */
    private static final int DEFAULT_TRACK_VALUE = -100;

    /**
     * Player type id from user settings. It is read again on construction, in createPlayer and in
     * changePlayers, but only createPlayer uses it to build a player.
     */
    private int currentPlayerType;

    private VBoxPlayer player;

    private SettingsManager settingsManager;
    /**
     * Starts from the saved mute setting and is applied to each new media and to volume changes.
     */
    private boolean isMuted;
    private VBoxDevice device;

    private List<EventListener> eventListeners = new ArrayList<>();

    /**
     * Suffixes appended to player.getPreferenceKey() before formatting, where %d becomes the
     * channel index. For example, channel index 5 gives the audio key "<playerKey>_AUDIO_5".
     */
    private static final String KEY_AUDIO_FOR_CHANNEL = "_AUDIO_%d";
    private static final String KEY_SUBTITLE_FOR_CHANNEL = "_SUBTITLES_%d";

    private static VboxMediaManager instance;

    private VboxMediaManager() {
        this.settingsManager = VBoxApp.getSettingsManager();

        isMuted = settingsManager.isMuteEnabled();

        updatePlayerType();
    }

    private void updatePlayerType() {
        currentPlayerType = settingsManager.getUserSettings().getDefaultPlayer();
    }

    /**
     * The first call constructs the instance, which reads settings through VBoxApp, and later
     * calls return that same object.
     */
    public static VboxMediaManager getInstance() {
        if (instance == null) {
            instance = new VboxMediaManager();
        }
        return instance;
    }

    void registerEventListener(EventListener eventListener) {
        this.eventListeners.add(eventListener);
    }

    void unregisterEventListener(EventListener eventListener) {
        this.eventListeners.remove(eventListener);
    }

    public void createPlayer(SurfaceView surfaceView, FrameLayout videoLayout, Window window) {
        createPlayer(surfaceView, null, videoLayout, window);
    }

    /**
     * secondView may be null, because the three-argument overload passes null. The device captured
     * here is what loadTranscodingProfile reads later, so this must run before playChannel.
     */
    public void createPlayer(SurfaceView surfaceView, SurfaceView secondView, FrameLayout videoLayout, Window window) {
        this.device = VBoxConnect.getDeviceManager().getCurrentDevice();

        updatePlayerType();

        boolean showSubtitle = settingsManager.getUserSettings().isClosedCaptionEnabled();

        PlayerConfiguration configuration = new PlayerConfiguration(surfaceView, secondView, videoLayout, window, showSubtitle);
        PlayerFactory playerFactory = new PlayerFactory();
        player = playerFactory.createPlayer(currentPlayerType, configuration, this);

        Logger.d(TAG, "createPlayer: " + player.getPreferenceKey());
    }

    public void playChannel(String channelUrl) {
        VBoxMedia media = createChannelMedia(channelUrl);

        Logger.d(TAG, "playChannel: " + media);

        player.prepareAndPlay(media);
    }

    public void playRecording(Record record) {
        // Duration is stop minus start of the record. For example, start 1000 and stop 4600 give
        // 3600 in the record's own units.
        VBoxMedia media = VBoxMedia.createRecording(record.mURL, record.mStop - record.mStart);
        media.setMute(isMuted);

        Logger.d(TAG, "playRecording: " + media);

        player.prepareAndPlay(media);
    }

    /**
     * Only the URL comes from the argument. The saved-track lookup uses the channel ChannelManager
     * reports as current, so that channel must already be set when this runs.
     */
    private VBoxMedia createChannelMedia(String url) {
        VBoxMedia media = VBoxMedia.createChannel(url);
        media.setProfile(loadTranscodingProfile());
        media.setMute(isMuted);
        loadUserSavedTracks(media);
        return media;
    }

    private void loadUserSavedTracks(VBoxMedia media) {
        int channelAudioPreference =  getChannelAudioPreference();
        Logger.d(TAG, "loadUserSavedTracks, audio track: " + channelAudioPreference);
        // A saved value replaces the media's default track, and a missing one leaves it untouched.
        if (channelAudioPreference != DEFAULT_TRACK_VALUE) {
            media.setAudioTrack(channelAudioPreference);
        }

        int subTrack = getChannelSubtitlePreference();
        Logger.d(TAG, "loadUserSavedTracks, subtitle track: " + subTrack);
        if (subTrack != DEFAULT_TRACK_VALUE) {
            media.setTextTrack(subTrack);
        }
    }

    /**
     * A local device gets null, meaning no profile. Otherwise the home profile is replaced by the
     * away profile for an external device. A per-channel profile wins when it is non-empty and not
     * "None", then the default under the same test, else null. For example, channel "None" with
     * away "SD" on an external device returns "SD".
     */
    private String loadTranscodingProfile() {
        if (device.isLocalDevice()) {
            return null;
        }

        String defaultTranscodingProfile = settingsManager.getUserSettings().getHomeTranscoding();

        if (device.isExternalDevice()) {
            defaultTranscodingProfile = settingsManager.getUserSettings().getAwayTranscoding();
        }

        String channelTranscoding = settingsManager.getChannelTranscodingProfile();
        if (!channelTranscoding.isEmpty() && !channelTranscoding.equals("None")) {
            return channelTranscoding;
        } else if (!defaultTranscodingProfile.isEmpty() && !defaultTranscodingProfile.equals("None")) {
            return defaultTranscodingProfile;
        }


        return null;
    }

    /**
     * Refreshes only the stored type. The existing player keeps running until createPlayer builds
     * a new one.
     */
    public void changePlayers() {
        Logger.d(TAG,"changePlayers");

        updatePlayerType();
    }

    public void stopVideo() {
        Logger.d(TAG,"stopVideo");
        player.stop();
    }

    /**
     * Clearing the reference is what isReleased reports, and calling it again does nothing.
     */
    public void releasePlayer() {
        Logger.d(TAG,"releasePlayer");
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void play() {
        Logger.d(TAG,"play");
        player.play();
    }

    public void pause() {
        Logger.d(TAG,"pause");
        player.pause();
    }

    public boolean isPlaying() {

        Logger.d(TAG,"isPlaying");
        return player.isPlaying();
    }

    public void stop() {
        Logger.d(TAG,"stop");
        player.stop();
    }

    public long getPosition(long duration) {
        long time = player.getCurrentPosition(duration);
        Logger.d(TAG,"getCurrentPosition: " + time);

        return time;
    }

    public void setPosition(long newPosition, long duration) {
        Logger.d(TAG,"setPosition: " + newPosition + ", durationMs: " + duration);
        player.setPosition(newPosition, duration);
    }

    public boolean isSoundMuted() {
        Logger.d(TAG,"isSoundMuted: " + isMuted);
        return isMuted;
    }

    /**
     * Returns the new mute state. Unmuting always sets volume 100 rather than the level last
     * passed to setVolume.
     */
    public boolean toggleMute() {
        if (isMuted) {
            Logger.d(TAG,"toggleMute: unmute");
            isMuted = false;
            player.setVolume(100);
            return false;
        } else {
            isMuted = true;
            Logger.d(TAG,"toggleMute: mute");
            player.setVolume(0);
            return true;
        }
    }

    /**
     * While muted, volume requests are dropped so the player stays at 0.
     */
    public void setVolume(int volume) {
        Logger.d(TAG,"setVolume: " + volume +", isMuted: " + isMuted);
        if (!isMuted) {
            player.setVolume(volume);
        }
    }

    /**
     * Applies the track and then saves it for this player type and the current channel, so the
     * next playChannel on that channel restores it.
     */
    public void setSubtitleTrack(int track) {
        Log.d(TAG, "setSubtitleTrack: " + track);
        player.setSubtitleTrack(track);
        saveChannelSubtitlePreference(track);
    }

    public SparseArray<String> getSubtitleTracks() {
        return player.getSubtitleTracks();
    }

    public int getCurrentSubtitleTrack() {
        int currentSubtitleTrack = player.getCurrentSubtitleTrack();

        Logger.d(TAG, "getCurrentSubtitleTrack, track: " + currentSubtitleTrack);
        return currentSubtitleTrack;
    }

    public SparseArray<String> getAudioTracks() {
        return player.getAudioTracks();
    }

    /**
     * Like setSubtitleTrack, applies the track and then saves it under the audio key for the
     * current channel.
     */
    public void setAudioTrack(int track) {
        Logger.d(TAG,"setAudioTrack: " + track);
        player.setAudioTrack(track);
        saveChannelAudioPreference(track);
    }

    public int getCurrentAudioTrack() {
        int currentAudioTrack = player.getCurrentAudioTrack();

        Logger.d(TAG,"getCurrentAudioTrack, track: " + currentAudioTrack);

        return currentAudioTrack;
    }

    private void saveChannelAudioPreference(int track) {
        Channel channel = ChannelManager.getInstance().getCurrentChannel();
        // The player key is concatenated before formatting, so both parts form one format string.
        String key = String.format(player.getPreferenceKey() + KEY_AUDIO_FOR_CHANNEL, channel.getChanIndex());
        SharedPrefrencesHelper.putInt(key, track);
        Logger.d(TAG,"saveChannelAudioPreference, key: " + key + " = " + track);
    }

    private int getChannelAudioPreference() {
        Channel channel = ChannelManager.getInstance().getCurrentChannel();
        String key = String.format(player.getPreferenceKey() + KEY_AUDIO_FOR_CHANNEL, channel.getChanIndex());
        // Returns DEFAULT_TRACK_VALUE when the key has never been written.
        int value = SharedPrefrencesHelper.getInt(key, DEFAULT_TRACK_VALUE);
        Logger.d(TAG, "getChannelAudioPreference: " + value);
        return value;
    }

    private void saveChannelSubtitlePreference(int track) {
        Channel channel = ChannelManager.getInstance().getCurrentChannel();
        String key = String.format(player.getPreferenceKey() + KEY_SUBTITLE_FOR_CHANNEL, channel.getChanIndex());
        SharedPrefrencesHelper.putInt(key, track);
        Logger.d(TAG,"saveChannelSubtitlePreference, key: " + key + " = " + track);
    }

    private int getChannelSubtitlePreference() {
        Channel channel = ChannelManager.getInstance().getCurrentChannel();
        String key = String.format(player.getPreferenceKey() + KEY_SUBTITLE_FOR_CHANNEL, channel.getChanIndex());
        int value = SharedPrefrencesHelper.getInt(key, DEFAULT_TRACK_VALUE);
        Logger.d(TAG, "getChannelSubtitlePreference: " + value);
        return value;
    }

    /**
     * Saves the profile first and then restarts the current channel, so that createChannelMedia
     * picks the new profile up through loadTranscodingProfile.
     */
    public void setChannelTranscoding(String transcoding) {
        settingsManager.saveChannelTranscodingProfile(transcoding);
        Channel channel = ChannelManager.getInstance().getCurrentChannel();
        playChannel(channel.getUrl());
    }

    public void setAspectRatio(String aspectRatio) {
        Logger.d(TAG,"setAspectRatio: " + aspectRatio);
        player.setAspectRatio(aspectRatio);
    }

    public String getAspectRatio() {
        Logger.d(TAG,"getAspectRatio");
        return player.getAspectRatio();
    }

    /**
     * Returns whatever media the player last prepared, as the player tracks it.
     */
    public VBoxMedia getCurrentMedia() {
        return player.getMedia();
    }

    public boolean isReleased() {
        return player == null;
    }

    /**
     * Each callback notifies listeners in registration order.
     */
    @Override
    public void onMediaPlaying() {
        Log.d(TAG, "onMediaPlaying: ");
        for (EventListener eventListener : eventListeners) {
            eventListener.onMediaPlaybackStarted();
        }
    }

    @Override
    public void onMediaFinished() {
        Log.d(TAG, "onMediaFinished: ");
        for (EventListener eventListener : eventListeners) {
            eventListener.onMediaPlaybackCompleted();
        }
    }

    @Override
    public void onMediaError() {
        Log.d(TAG, "onMediaError: ");
        for (EventListener eventListener : eventListeners) {
            eventListener.onMediaError();
        }
    }
}
