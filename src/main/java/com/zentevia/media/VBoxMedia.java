/*
 * Describes one item to play, either a live channel or a recording with a duration, together with
 * playback choices that players read and write back: a stream profile appended to the URL, a mute
 * flag and saved audio and subtitle track ids. Type, URL and duration are fixed once built, while
 * the other fields stay mutable.
 */
package com.zentevia.media;

public class VBoxMedia {

    private final static String TYPE_CHANNEL = "CHANNEL";
    private final static String TYPE_RECORDING = "RECORDING";
    /**
     * Example: a URL "stream?id=7" with profile "hd" becomes "stream?id=7&Profile=hd".
     */
    private final static String URL_PROFILE = "%s&Profile=%s";

    private final String type;
    private final String url;
    private final long duration;
    private String profile;
    private boolean mute = false;
    /**
     * NA (-1) means no saved track, so setting a track to -1 makes hasAudioTrack or hasTextTrack
     * false again, while DISABLE_TRACK (-100) still counts as set.
     */
    private int audioTrack = NA;
    private int textTrack = NA;

    private VBoxMedia(String type, String url, long duration) {
        this.type = type;
        // Spaces are encoded once here, e.g. "my show.ts" becomes "my%20show.ts"; no other
        // characters are changed.
        this.url = url.replace(" ", "%20");
        this.duration = duration;
    }

    static VBoxMedia createChannel(String url) {
        // A channel has no known length, so its duration is -1.
        return new VBoxMedia(TYPE_CHANNEL, url, -1);
    }

    static VBoxMedia createRecording(String url, long duration) {
        return new VBoxMedia(TYPE_RECORDING, url, duration);
    }

    /*
     * Get media url.
     */
    public String getUrl() {
        // The profile is appended at read time, so changing it alters every later getUrl result
        // while the stored url stays unchanged.
        if (profile != null) {
            return String.format(URL_PROFILE, url, profile);
        }
        return url;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean hasAudioTrack() {
        return audioTrack != NA;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public int getTextTrack() {
        return textTrack;
    }

    public boolean hasTextTrack() {
        return textTrack != NA;
    }

    public void setTextTrack(int textTrack) {
        this.textTrack = textTrack;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public boolean isRecording() {
        return TYPE_RECORDING.equals(type);
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "VBoxMedia{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", profile='" + profile + '\'' +
                ", mute=" + mute +
                ", audioTrack=" + audioTrack +
                ", textTrack=" + textTrack +
                '}';
    }

    private static final int NA = -1;
}
