/*
 * Sends every touch on the moment view both to a GestureDetector wired to
 * DetailLikeGestureListener, for double-tap likes, and to the ImageZoomHelper, for zoom gestures.
 */
package com.daltetec.sestyc.Moments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ImageZoomHelper;

class DetailLikeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    final MomentDetailActivity activity;
    final boolean[] busy;
    final ImageZoomHelper gestureHelper;

    DetailLikeTouchListener(MomentDetailActivity activity, boolean[] busy, ImageZoomHelper gestureHelper) {
        this.activity = activity;
        this.busy = busy;
        this.gestureHelper = gestureHelper;
        this.gestureDetector = new GestureDetector(this.activity, new DetailLikeGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        gestureHelper.handleTouchEvent(event);
        // Returning true keeps the view receiving the rest of each gesture, which the detector
        // needs in order to recognise a double tap.
        return true;
    }
}
