/*
 * Turns fling gestures on a view into four swipe callbacks that subclasses override; the base
 * callbacks do nothing. onTouch feeds each event to a GestureDetectorCompat, which calls onFling
 * here. Events the detector does not consume go to the view's own onTouchEvent.
 */
package com.zentevia.fragments;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class OnSwipeTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private final GestureDetectorCompat detector;

    /**
     * Distance is in pixels and velocity in pixels per second, and a swipe must exceed both
     * thresholds.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public OnSwipeTouchListener(Context context) {
        detector = new GestureDetectorCompat(context, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Let GestureDetectorCompat analyse the motion event first
        if (detector.onTouchEvent(event)) {
            return true;
        }

        return v.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The axis with the larger movement wins. For example, dx 150, dy -40, vx 300 is a right
     * swipe. dx -50, dy -120, vy -200 is an up swipe, since screen y grows downward. Any exception
     * is printed and swallowed, and true is returned even when no swipe passed the thresholds.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float distanceY;
        float distanceX;
        try {
            distanceY = e2.getY() - e1.getY();
            distanceX = e2.getX() - e1.getX();

            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(distanceY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
