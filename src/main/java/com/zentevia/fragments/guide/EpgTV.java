/*
 * Fragment that plays the currently selected channel on a video surface. onViewCreated takes the
 * channel from ChannelManager and finds the surface and its frame, onResume builds a player on
 * them and starts the channel's URL, and onPause releases the player. onResume dereferences
 * channel and surface, so it depends on onViewCreated having run first. Radio channels also get a
 * RadioAnimation fragment layered over the video frame.
 */
package com.zentevia.fragments.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.RadioAnimation;
import com.zentevia.managers.ChannelManager;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.Channel;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class EpgTV extends BaseFragment {

    public static final String TAG = EpgTV.class.getName();

    private static final String CHANNEL_INDEX = "channelIndex";

    private Channel channel;
    private VboxMediaManager vboxMediaManager;
    private SurfaceView surface;
    private FrameLayout surfaceFrame;

    /**
     * Stores the index in the arguments bundle, which the framework keeps when the fragment is
     * re-created.
     */
    public static EpgTV newInstance(int channelIndex) {
        Logger.i(TAG, "newInstance");

        EpgTV fragment = new EpgTV();

        Bundle args = new Bundle();
        args.putInt(CHANNEL_INDEX, channelIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");

        return inflater.inflate(R.layout.layout_play_recorded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        channel = ChannelManager.getInstance().getCurrentChannel();

        surface = view.findViewById(R.id.recorded_surface_video);
        surfaceFrame = view.findViewById(R.id.recorded_surface_video_parent_frame);
    }

    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();

        vboxMediaManager = VboxMediaManager.getInstance();
        // A player is created on every resume because onPause releases it, so each resume and
        // pause pair owns one player.
        vboxMediaManager.createPlayer(surface, surfaceFrame, getActivity().getWindow());
        vboxMediaManager.playChannel(channel.getUrl());

        ifRadioChannelShowAnimation();
    }

    private void ifRadioChannelShowAnimation() {
        // The tag lookup stops a second RadioAnimation from being added when the fragment resumes
        // while one is still attached.
        if (channel.isRadio()
                && getFragmentManager().findFragmentByTag(RadioAnimation.TAG) == null) {
            Logger.d(TAG, "ifRadioChannelShowAnimation: Radio Channel - showing animation");

            RadioAnimation radioAnimation = new RadioAnimation();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.recorded_surface_video_parent_frame,
                            radioAnimation , RadioAnimation.TAG)
                    .commit();
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();

        // Null when the fragment is paused before it was ever resumed.
        if (vboxMediaManager != null) {
            vboxMediaManager.releasePlayer();
        }
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyPressed(int action, KeyEvent event) {
        Logger.i(TAG, "onKeyPressed");

        // Every key gets false after logging; this fragment handles no keys itself.
        return false;
    }

}
