/*
 * Routes touches on the post image into a GestureDetector wired to ImageDoubleTapGestureListener
 * and into ImageZoomHelper. The activity and the tapLocked array are kept as package fields so
 * that gesture listener can read and change them.
 */
package com.daltetec.sestyc.Moments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ImageZoomHelper;

/**
 * Feeds every touch on the post image to both the double-tap detector and ImageZoomHelper.
 */
class ImageDoubleTapTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    final MomentRepostedDetailActivity activity;
    final boolean[] tapLocked;
    final ImageZoomHelper gestureHelper;

    ImageDoubleTapTouchListener(MomentRepostedDetailActivity activity, boolean[] tapLocked, ImageZoomHelper gestureHelper) {
        this.activity = activity;
        this.tapLocked = tapLocked;
        this.gestureHelper = gestureHelper;
        gestureDetector = new GestureDetector(this.activity, new ImageDoubleTapGestureListener(this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        gestureHelper.handleTouchEvent(motionEvent);
        // Returning true consumes each event, so the detector keeps getting the full gesture
        // stream and the view's own click handling never runs.
        return true;
    }
}
