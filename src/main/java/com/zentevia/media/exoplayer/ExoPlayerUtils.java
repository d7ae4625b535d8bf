package com.zentevia.media.exoplayer;

import android.media.tv.TvTrackInfo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Helpers between ExoPlayer's formats and the TV input framework.
 */
public class ExoPlayerUtils {

    /**
     * Describes an audio, video or text format as a TvTrackInfo with the format's id, language and
     * the audio or video properties it knows. Returns null for any other kind of format and for a
     * format without an id, which a TvTrackInfo requires.
     */
    public static TvTrackInfo buildTvTrackInfo(Format format) {
        if (format.id == null) {
            return null;
        }

        TvTrackInfo.Builder builder;
        switch (MimeTypes.getTrackType(format.sampleMimeType)) {
            case C.TRACK_TYPE_AUDIO:
                builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, format.id);
                if (format.channelCount != Format.NO_VALUE) {
                    builder.setAudioChannelCount(format.channelCount);
                }
                if (format.sampleRate != Format.NO_VALUE) {
                    builder.setAudioSampleRate(format.sampleRate);
                }
                break;

            case C.TRACK_TYPE_VIDEO:
                builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, format.id);
                if (format.width != Format.NO_VALUE) {
                    builder.setVideoWidth(format.width);
                }
                if (format.height != Format.NO_VALUE) {
                    builder.setVideoHeight(format.height);
                }
                if (format.frameRate != Format.NO_VALUE) {
                    builder.setVideoFrameRate(format.frameRate);
                }
                builder.setVideoPixelAspectRatio(format.pixelWidthHeightRatio);
                break;

            case C.TRACK_TYPE_TEXT:
                builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, format.id);
                break;

            default:
                return null;
        }

        builder.setLanguage(format.language);
        return builder.build();
    }
}
