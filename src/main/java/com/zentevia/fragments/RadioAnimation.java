/*
 * Plays a frame animation on an image view while the fragment is resumed, and stops it on pause.
 * The drawable is set up in onViewCreated and released in onDestroy.
 */
package com.zentevia.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanoto.R;

/**
 * Represent RadioAnimation fragment
 */
public class RadioAnimation extends BaseFragment {
    public static final String TAG = RadioAnimation.class.getName();
    private AnimationDrawable mRadioAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.radio_animation_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView radioAnimation = view.findViewById(R.id.radio_anim);
        radioAnimation.setBackgroundResource(R.drawable.radio_animation);
        // The cast requires R.drawable.radio_animation to inflate to an AnimationDrawable;
        // onResume and onPause both depend on this reference.
        mRadioAnimation = (AnimationDrawable) radioAnimation.getBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRadioAnimation.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRadioAnimation.stop();
    }

    @Override
    public void onDestroy() {
        // Cleared before the superclass call so the fragment holds no reference to the drawable
        // after destruction.
        mRadioAnimation = null;
        super.onDestroy();
    }
}
