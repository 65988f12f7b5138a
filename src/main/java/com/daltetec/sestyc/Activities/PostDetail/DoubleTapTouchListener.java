/*
 * Sends every touch on the post view both to a GestureDetector and to the image zoom helper. The
 * detector's DoubleTapGestureListener reads this object's package-visible fields: the activity,
 * the tap lock and the preferences.
 */
package com.daltetec.sestyc.Activities.PostDetail;

import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ImageZoomHelper;

class DoubleTapTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    final PostDetailActivity postDetailActivity;
    final boolean[] tapLock;
    final SharedPreferences preferences;
    final ImageZoomHelper imageZoomHelper;

    DoubleTapTouchListener(PostDetailActivity postDetailActivity, boolean[] tapLock, SharedPreferences preferences, ImageZoomHelper imageZoomHelper) {
        // The detector is created before the fields below are set, but its listener reads them
        // only when events arrive, after construction has finished.
        this.gestureDetector = new GestureDetector(postDetailActivity.getApplicationContext(), new DoubleTapGestureListener(this));
        this.postDetailActivity = postDetailActivity;
        this.tapLock = tapLock;
        this.preferences = preferences;
        this.imageZoomHelper = imageZoomHelper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both consumers see every event; returning true claims the gesture so the rest of the
        // touch sequence keeps arriving here.
        gestureDetector.onTouchEvent(event);
        imageZoomHelper.handleTouch(event);
        return true;
    }
}
