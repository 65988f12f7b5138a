/*
 * Passes each touch on the carousel pager to a GestureDetector driven by DoubleTapGestureListener,
 * and returns false so the pager still gets the event and swiping keeps working.
 */
package com.daltetec.sestyc.Moments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class DoubleTapTouchListener implements View.OnTouchListener {
    final MomentCarouselRepostedDetailActivity activity;
    /**
     * One-element flag shared with, read and set by, the gesture listener.
     */
    final boolean[] tapLock;
    private final GestureDetector gestureDetector;

    DoubleTapTouchListener(MomentCarouselRepostedDetailActivity activity, boolean[] tapLock) {
        this.activity = activity;
        this.tapLock = tapLock;
        gestureDetector = new GestureDetector(this.activity, new DoubleTapGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
