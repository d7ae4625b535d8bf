/*
 * Maps a UserSettings player type to a new VLCPlayer, AndroidNativePlayer or ExoPlayer, each built
 * from the same configuration and listener.
 */
package com.zentevia.media;

import com.zentevia.interfaces.MediaListener;
import com.zentevia.media.exoplayer.ExoPlayer;
import com.zentevia.objects.UserSettings;

public class PlayerFactory {

    public VBoxPlayer createPlayer(int type, PlayerConfiguration playerConfiguration,  MediaListener mediaListener) {
        VBoxPlayer mVBoxPlayer = null;
        // Any other type value matches no case, so null is returned and callers must check the
        // result.
        switch (type) {
            case UserSettings.PLAYER_INTERNAL:
                mVBoxPlayer = new VLCPlayer(playerConfiguration, mediaListener);
                break;
            case UserSettings.PLAYER_NATIVE:
                mVBoxPlayer = new AndroidNativePlayer(playerConfiguration, mediaListener);
                break;
            case UserSettings.PLAYER_EXOPLAYER:
                mVBoxPlayer = new ExoPlayer(playerConfiguration, mediaListener);
                break;
        }
        return mVBoxPlayer;
    }
}
