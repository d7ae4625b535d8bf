/*
 * Wraps a SimpleExoPlayer behind the VBoxPlayer interface and acts as its own event listener. The
 * constructor takes the surface and overlay views from the configuration and builds the player,
 * its track selector, its load control and a subtitle view added to the overlay. prepareAndPlay
 * builds a progressive source for the media URL and starts playback. Each onTracksChanged rebuilds
 * the per-type track maps and selected ids, and the get/set track methods read them.
 * onPlayerStateChanged reports playing and finished to the MediaListener and applies the media's
 * audio, text and mute settings once per prepareAndPlay. After release the player field is null,
 * so the other player methods must not be called.
 */
package com.zentevia.media.exoplayer;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.zentevia.interfaces.MediaListener;
import com.zentevia.media.PlayerConfiguration;
import com.zentevia.media.VBoxMedia;
import com.zentevia.media.VBoxPlayer;
import com.zentevia.utils.Logger;
import com.quanoto.R;

import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * Google's ExoPlayer implementation
 */
public class ExoPlayer implements VBoxPlayer,
        Player.EventListener{
    private static final

    String TAG = ExoPlayer.class.getName();

    private static final String KEY_EXOPLAYER = "KEY_EXOPLAYER";
    /**
     * Unit passed to SubtitleView.setFixedTextSize; 0 is TypedValue.COMPLEX_UNIT_PX, so caption
     * sizes are raw pixels.
     */
    private static final int TEXT_UNIT_PIXELS = 0;
    /**
     * Caption height as a fraction of the shorter display side, e.g. 1080 px gives 1080 * 0.0533 =
     * 57.56 px before the minimum and font scale apply.
     */
    private static final float CAPTION_LINE_HEIGHT_RATIO = 0.0533f;
    private static final boolean DEBUG = false;

    private Context context;
    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;
    private SurfaceView surfaceView;
    private VBoxMedia media;

    private TextView debugTextView;
    private DebugTextViewHelper debugViewHelper;
    private SubtitleView subtitleView;
    private FrameLayout overlayView;

    /**
     * Keyed by track group index within the audio renderer and filled only in onTracksChanged, so
     * it is null until tracks are first reported.
     */
    private SparseArray<Format> audioTracks;
    /**
     * Renderer that held the last audio track seen in onTracksChanged, used to disable or override
     * audio selection.
     */
    private int audioRendererIndex;

    /**
     * Collected like the other maps but only used to record the selected video id.
     */
    private SparseArray<Format> videoTracks;

    private SparseArray<Format> textTracks;
    /**
     * Renderer of the last text track seen, used by the subtitle selection methods.
     */
    private int textRendererIndex;

    /**
     * Maps a C.TRACK_TYPE_* constant to the Format.id of the currently selected track of that
     * type.
     */
    private SparseArray<String> selectedTracks;

    private MediaListener mediaListener;
    private boolean isFirstPlayback; // used so that in onPlayerStateChanged, is only run the first time playback starts

    private boolean enableClosedCaptionSubtitles;

    /**
     * Every value needed from the configuration is read before dispose is called, and
     * buildExoPlayer runs last because it needs context, surfaceView and overlayView already set.
     */
    public ExoPlayer(PlayerConfiguration configuration, MediaListener mediaListener) {
        this.context         = configuration.getSurfaceView().getContext();
        this.surfaceView     = configuration.getSurfaceView();
        this.overlayView     = configuration.getVideoFrameView();

        this.enableClosedCaptionSubtitles = configuration.isClosedCaptionSubtitlesEnabled();

        configuration.dispose();
        this.mediaListener  = mediaListener;

        buildExoPlayer();
    }

    //initialize exo mediaPlayer instance
    private void buildExoPlayer() {

        // Kept in a field because the track methods later read mapped track info from it and push
        // parameter changes through it.
        trackSelector = new DefaultTrackSelector();

        DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(context);
        // Extension renderers are allowed but are indexed after the built-in renderers of the same
        // type, so the built-in ones are tried first.
        renderFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        DefaultLoadControl loadControl = buildLoadControl();

        exoPlayer = new SimpleExoPlayer.Builder(context, renderFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        // Registers this object so the Player.EventListener callbacks below receive this player's
        // track, state and error events.
        exoPlayer.addListener(this);
        exoPlayer.setVideoSurfaceView(surfaceView);

        // The view is added to the overlay and registered as a text output, so subtitle cues
        // decoded by the player are drawn above the video.
        subtitleView = createSubtitleView(context);
        overlayView.addView(subtitleView);
        exoPlayer.addTextOutput(subtitleView);
    }

    private DefaultLoadControl buildLoadControl() {
        // Buffers at least 5000 ms and at most 12500 ms, starts playback once 2500 ms is buffered
        // and resumes after a rebuffer once 5000 ms is buffered; time thresholds win over the byte
        // size target.
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        5 * 1000,
                        12500,
                        2500,
                        5000
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .createDefaultLoadControl();
    }

    private SubtitleView createSubtitleView(Context context) {
        // Style and font scale come from the system caption accessibility settings, so user
        // preferences shape the subtitles.
        CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);

        SubtitleView subtitleView = new SubtitleView(context);
        CaptionStyleCompat style = CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
        float fontScale = captioningManager.getFontScale();
        // Scaled size, e.g. a 57.56 px base with a font scale of 1.5 gives 86.34 px.
        float textSize = getCaptionFontSize() * fontScale;

        subtitleView.setStyle(style);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setFixedTextSize(TEXT_UNIT_PIXELS, textSize);
        // Styling carried in the subtitle stream is kept on top of the user's caption style.
        subtitleView.setApplyEmbeddedStyles(true);

        return subtitleView;
    }

    // caption size scales with the shorter display side, but never below the minimum dimension
    private float getCaptionFontSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point displaySize = new Point();
        display.getSize(displaySize);

        // Using the shorter side keeps caption size the same in portrait and landscape, e.g.
        // 1920x1080 gives 1080.
        float referenceDimension = Math.min(displaySize.x, displaySize.y);
        float minimumFontSizePixels = context.getResources().getDimension(R.dimen.subtitle_minimum_font_size);

        // If the dimension resource is larger than the ratio result, e.g. on a small screen, the
        // resource value is used.
        return Math.max(minimumFontSizePixels, CAPTION_LINE_HEIGHT_RATIO * referenceDimension);
    }

    @Override
    public void prepareAndPlay(VBoxMedia media) {
        Logger.i(TAG, "prepareAndPlay: " + media.getUrl());

        // Resetting the flag lets onPlayerStateChanged apply the new media's track and mute
        // settings once it first reaches READY.
        this.media          = media;
        isFirstPlayback     = true;

        MediaSource mediaSource = createMediaSource(media);

        // Both flags reset position and state, so anything left from earlier media is dropped
        // before the new source loads.
        exoPlayer.prepare(mediaSource, true, true);
        exoPlayer.setPlayWhenReady(true);//start playing when ready
    }

    private MediaSource createMediaSource(VBoxMedia media) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        media.isRecording();

        OkHttpClient okHttpClient = builder.build();
        // Network reads use the built-in HTTP data source with a fixed user agent string.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("VBoxAgent");

        // Wrapping the HTTP factory lets http(s) URLs go through it while file, asset and
        // content URIs are read locally.
        DataSource.Factory upstreamfactory = new DefaultDataSourceFactory(context, dataSourceFactory);

        // The extractor factory gets the closed caption flag from the configuration;
        // FLAG_ALLOW_NON_IDR_KEYFRAMES lets the TS reader treat non-IDR frames as keyframes.
        VBoxExtractorsFactory factory = new VBoxExtractorsFactory();
        factory.setClosedCaptionEnabled(enableClosedCaptionSubtitles);
        factory.setTsExtractorMode(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        // A progressive source plays the single URL directly, with no manifest or adaptive
        // switching.
        return new ProgressiveMediaSource.Factory(upstreamfactory, factory)
                .createMediaSource(Uri.parse(media.getUrl()));
    }

    @Override
    public void play() {
        Log.i(TAG, "play");
        // Only sets playWhenReady; if the player is still buffering it starts once ready.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    @Override
    public void release() {
        Log.i(TAG, "VBoxPlayer release");
        // Playback is stopped before views are detached, so no frames or cues go to views being
        // removed.
        exoPlayer.stop();

        if(debugViewHelper != null) {
            debugViewHelper.stop();
            overlayView.removeView(debugTextView);
            debugViewHelper = null;
        }

        if(subtitleView != null) {
            overlayView.removeView(subtitleView);
            subtitleView = null;
        }

        overlayView     = null;
        surfaceView     = null;
        context         = null;
        trackSelector   = null;

        // All four maps are created together in onTracksChanged, so a non-null selectedTracks
        // means the other three are non-null too.
        if(selectedTracks != null) {
            selectedTracks.clear();
            videoTracks.clear();
            audioTracks.clear();
            textTracks.clear();
        }

        // The listener is removed before release, so no callback reaches this object once its
        // fields are cleared.
        exoPlayer.removeListener(this);
        exoPlayer.release();

        exoPlayer = null;
    }

    @Override
    public boolean isPlaying() {
        Log.d(TAG, "isPlaying, getPlayWhenReady: " + exoPlayer.getPlayWhenReady());
        Log.d(TAG, "isPlaying, getPlaybackState: " + exoPlayer.getPlaybackState());

        // Counts as playing while ready or buffering with playWhenReady set, e.g. buffering after
        // a play call is true, while a paused or ended player is false.
        boolean isReady = exoPlayer.getPlaybackState() == Player.STATE_READY;
        boolean isBuffering = exoPlayer.getPlaybackState() == Player.STATE_BUFFERING;

        return (isReady || isBuffering) && exoPlayer.getPlayWhenReady();
    }

    @Override
    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET when the duration is not yet known.
        return exoPlayer.getDuration();
    }

    @Override
    public void setPosition(long currentPosition, long duration) {
        // Position is in milliseconds.
        exoPlayer.seekTo(currentPosition);
    }

    @Override
    public long getCurrentPosition(long duration) {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public SparseArray<String> getSubtitleTracks() {
        SparseArray<String> list = new SparseArray<>();

        // Before onTracksChanged has run, and with no text tracks, the list stays empty, without
        // even the Disable entry.
        if(textTracks != null && textTracks.size() != 0) {
            // DISABLE_TRACK is the "off" key shared with setSubtitleTrack and getCurrentSubtitleTrack.
            // SparseArray sorts by key, so it is listed first.
            list.put(DISABLE_TRACK, "Disable");

            // Keys are track group indices; i is the position in the array, used only to number
            // tracks that have no language.
            for(int i = 0; i < textTracks.size(); i++){
                int key = textTracks.keyAt(i);
                list.put(key, getTrackName(i, textTracks.get(key)));
            }
        }

        return list;
    }

    /**
     * A language tag is shown in the device locale, e.g. "en" as "English"; otherwise TRACK_PREFIX
     * is formatted with the index.
     */
    private String getTrackName(int index, Format format) {
        return format.language != null ?
                Locale.forLanguageTag(format.language).getDisplayLanguage() :
                String.format(Locale.US, TRACK_PREFIX, index);
    }

    @Override
    public void setSubtitleTrack(int trackIndex) {

        Logger.d(TAG, "setSubtitleTrack: " + trackIndex);
        // Disabling the renderer leaves any earlier override in the parameters; choosing a track
        // later re-enables it.
        if(trackIndex == DISABLE_TRACK) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(textRendererIndex, true));
        } else {
            // An index that is not a key in textTracks returns null and the call is ignored.
            Format format = textTracks.get(trackIndex);

            if(format != null) {
                setTextTrackSelectionOverride(trackIndex, format);
            }
        }
    }

    /**
     * Finds the first group of the text renderer that contains the format, then enables the
     * renderer and sets the override in one parameters update.
     */
    private void setTextTrackSelectionOverride(int index, Format format) {

        Log.d(TAG, "setAudioTrack, trackId: " + index + ", format: " + format.sampleMimeType);

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Before tracks are mapped there is nothing to select, so the request is dropped rather
        // than queued.
        if(trackInfo == null) return;

        DefaultTrackSelector.SelectionOverride trackOverride = null;
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(textRendererIndex);

        for(int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

            TrackGroup trackGroup = trackGroups.get(groupIndex);
            int formatIndex = trackGroup.indexOf(format);

            if(formatIndex != -1) {
                trackOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, formatIndex);
                break;
            }
        }

        if(trackOverride != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setRendererDisabled(textRendererIndex, false)
                    .setSelectionOverride(textRendererIndex, trackGroups, trackOverride)
            );
        }
    }

    @Override
    public int getCurrentSubtitleTrack() {
        // Tracks are matched by Format.id. DISABLE_TRACK comes back when nothing is selected or no listed
        // track has that id.
        String id = selectedTracks != null ? selectedTracks.get(C.TRACK_TYPE_TEXT) : null;

        // A non-null id means onTracksChanged has run, so textTracks is set.
        if(id != null) {
            for(int i = 0; i < textTracks.size(); i++) {
                int key = textTracks.keyAt(i);

                if (id.equals(textTracks.get(key).id)) {
                    return key;
                }
            }
        }

        return DISABLE_TRACK;
    }

    @Override
    public SparseArray<String> getAudioTracks() {
        SparseArray<String> list = new SparseArray<>();

        // Unlike the subtitle list, the audio list always holds the Disable entry, even before any
        // tracks are known.
        list.put(DISABLE_TRACK, "Disable");

        // The null check sits in the loop condition, so a null map simply yields no entries.
        for(int i = 0; audioTracks != null && i < audioTracks.size(); i++){
            int key = audioTracks.keyAt(i);
            list.put(key, getTrackName(i, audioTracks.get(key)));
        }

        return list;
    }

    @Override
    public void setAudioTrack(int trackIndex) {
        Logger.d(TAG, "setAudioTrack: " + trackIndex);
        if(trackIndex == DISABLE_TRACK) {
            // Disabling the audio renderer silences output without changing the volume setting.
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(audioRendererIndex, true));
        } else {
            // Keys are audio group indices, as listed by getAudioTracks.
            Format format = audioTracks.get(trackIndex);

            if(format != null) {
                setAudioTrackSelectionOverride(trackIndex, format);
            }
        }
    }

    /**
     * Same group search as the text version but on the audio renderer; a format in no group
     * changes nothing.
     */
    private void setAudioTrackSelectionOverride(int index, Format format) {

        Log.d(TAG, "setAudioTrack, trackId: " + index + ", format: " + format.sampleMimeType);

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if(trackInfo == null) return;

        DefaultTrackSelector.SelectionOverride trackOverride = null;
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(audioRendererIndex);

        for(int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

            TrackGroup trackGroup = trackGroups.get(groupIndex);
            int formatIndex = trackGroup.indexOf(format);

            if(formatIndex != -1) {
                trackOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, formatIndex);
                break;
            }
        }

        if(trackOverride != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setRendererDisabled(audioRendererIndex, false)
                    .setSelectionOverride(audioRendererIndex, trackGroups, trackOverride)
            );
        }
    }

    @Override
    public int getCurrentAudioTrack() {
        // Matched by Format.id as for subtitles; DISABLE_TRACK is returned when no audio track is
        // recorded as selected.
        String id = selectedTracks != null ? selectedTracks.get(C.TRACK_TYPE_AUDIO) : null;

        if(id != null) {
            for (int i = 0; i < audioTracks.size(); i++) {
                int key = audioTracks.keyAt(i);

                if (id.equals(audioTracks.get(key).id)) {
                    return key;
                }
            }
        }

        return DISABLE_TRACK;
    }

    @Override
    public void setVolume(int volume) {
        // Maps a 0–100 volume to ExoPlayer's 0.0–1.0 range, e.g. 50 becomes 0.5.
        exoPlayer.setVolume(volume/100f);
    }

    @Override
    public String getAspectRatio() {
        return null;
    }

    @Override
    public void setAspectRatio(String ratio) {
    }

    @Override
    public String getPreferenceKey() {
        // Key naming this player type.
        return KEY_EXOPLAYER;
    }

    @Override
    public VBoxMedia getMedia() {
        return this.media;
    }

    //region ExoPlayer
    //------------------------------------------------------------------------------------------------------
    //  Exo Player
    //------------------------------------------------------------------------------------------------------

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        // Without mapped track info the previous maps are kept unchanged.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return;

        // Fresh maps on each call drop tracks from earlier media; since keys are group indices, a
        // later track in the same group replaces an earlier one.
        videoTracks = new SparseArray<>();
        audioTracks = new SparseArray<>();
        textTracks  = new SparseArray<>();
        selectedTracks = new SparseArray<>();

        // Tracks are grouped by renderer
        for(int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {

            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
            // Selections are indexed by renderer, and an entry is null when that renderer has
            // nothing selected.
            TrackSelection trackSelection   = trackSelections.get(rendererIndex);

            if (trackGroupArray.length > 0) {
                // All track groups of the renderer
                for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                    TrackGroup trackGroup = trackGroupArray.get(groupIndex);

                    // Individual tracks of the group
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {

                        // Only add format that are playable
                        if (trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == RendererCapabilities.FORMAT_HANDLED) {
                            Format format = trackGroup.getFormat(trackIndex);

                            // Formats for which buildTvTrackInfo returns null are left out of
                            // every list.
                            if (ExoPlayerUtils.buildTvTrackInfo(format) == null) continue;

                            boolean isTrackSelected = getTrackStatusBoolean(trackSelection, trackGroup, trackIndex);
                            switch (MimeTypes.getTrackType(format.sampleMimeType)) {
                                case C.TRACK_TYPE_AUDIO:
                                    // If several renderers carry audio, the last one seen is the
                                    // one later selections use.
                                    audioRendererIndex = rendererIndex;
                                    audioTracks.put(groupIndex, format);

                                    if(isTrackSelected) {
                                        selectedTracks.put(C.TRACK_TYPE_AUDIO, format.id);
                                    }

                                    break;

                                case C.TRACK_TYPE_VIDEO:
                                    videoTracks.put(groupIndex, format);

                                    if(isTrackSelected) {
                                        selectedTracks.put(C.TRACK_TYPE_VIDEO, format.id);
                                    }

                                    break;

                                case C.TRACK_TYPE_TEXT:
                                    textRendererIndex = rendererIndex;
                                    textTracks.put(groupIndex, format);

                                    if(isTrackSelected) {
                                        selectedTracks.put(C.TRACK_TYPE_TEXT, format.id);
                                    }

                                    break;
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "onTracksChanged, selectedTracks: " + selectedTracks);
    }


    /**
     * True only when the selection is for this very group object and contains the given track
     * index.
     */
    private boolean getTrackStatusBoolean(TrackSelection trackSelection, TrackGroup trackGroup, int tracked) {
        return trackSelection != null && trackSelection.getTrackGroup() == trackGroup && (trackSelection.indexOf(tracked) != C.INDEX_UNSET);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // onMediaPlaying is reported every time playback reaches READY with playWhenReady set,
        // including after buffering or resuming from pause.
        if(playWhenReady && playbackState == Player.STATE_READY) {

            mediaListener.onMediaPlaying();

            // apply the media's initial track and mute settings once, when playback first starts
            if(isFirstPlayback) {
                isFirstPlayback = false;

                // The media's stored track indices use the same group-index keys that the track
                // lists return.
                if(media.hasAudioTrack()) {
                    setAudioTrack(media.getAudioTrack());
                }

                if(media.hasTextTrack()) {
                    setSubtitleTrack(media.getTextTrack());
                }

                if(media.isMute()) {
                    // Mute sets volume 0 directly rather than going through setVolume's 0–100
                    // scale.
                    exoPlayer.setVolume(0);
                }
            }
        } else if(playWhenReady && playbackState == Player.STATE_ENDED) {
            // The end is reported only while playWhenReady is set.
            mediaListener.onMediaFinished();
        }

        Log.d(TAG, "onPlayerStateChanged, playWhenReady: " + playWhenReady + ", state: " + playbackState);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError: " + error);
        // The error is only forwarded; the player is not prepared again here.
        mediaListener.onMediaError();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "onPositionDiscontinuity: " + reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "onPlaybackParametersChanged: " + playbackParameters.speed);
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "onSeekProcessed: ");
    }
    //endregion
}
