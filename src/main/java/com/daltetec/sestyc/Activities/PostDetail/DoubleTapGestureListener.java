/*
 * Handles double taps on the post detail view for its DoubleTapTouchListener, which supplies the
 * activity, the shared preferences and a one-element tap-lock array. When the lock is free, a
 * double tap likes the post unless preferences already mark it as liked. The heart overlay is
 * scaled in, then scaled out and hidden 500 ms later, and the lock is released after 900 ms.
 */
package com.daltetec.sestyc.Activities.PostDetail;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.daltetec.sestyc.R;

class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final DoubleTapTouchListener touchListener;

    DoubleTapGestureListener(DoubleTapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Clears the flag inside the array shared with the touch listener, so both objects see the
     * released lock.
     */
    private static void resetTapLock(boolean[] tapLock) {
        tapLock[0] = false;
    }

    private void hideHeartAnimation() {
        touchListener.postDetailActivity.doubleTapAnim.startAnimation(
                AnimationUtils.loadAnimation(touchListener.postDetailActivity, R.anim.scale2)
        );
        touchListener.postDetailActivity.doubleTapAnim.setVisibility(View.GONE);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The lock ignores further double taps until it is released after a delay
        if (!touchListener.tapLock[0]) {
            touchListener.tapLock[0] = true;
            // The key is built from the post id; only a stored "liked" value skips the like, and a
            // missing key defaults to empty and counts as not liked.
            if (!touchListener.preferences.getString("moment_like_" + touchListener.postDetailActivity.postId, "").equals("liked")) {
                touchListener.postDetailActivity.likeAnimation.setVisibility(View.VISIBLE);
                touchListener.postDetailActivity.likeAnimation.playAnimation();
                touchListener.postDetailActivity.likeAnimation.addAnimatorListener(touchListener.postDetailActivity);
                touchListener.postDetailActivity.likeIcon.setImageResource(R.drawable.ui_like_fill_red);

                touchListener.postDetailActivity.likePost("REGULAR");
            }

            // A second double tap 600 ms after the first is ignored because the lock lasts 900 ms,
            // even though the heart already hid at 500 ms.
            new Handler().postDelayed(() -> resetTapLock(touchListener.tapLock), 900);
            touchListener.postDetailActivity.doubleTapAnim.setVisibility(View.VISIBLE);
            touchListener.postDetailActivity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.postDetailActivity, R.anim.scale1));

            new Handler().postDelayed(this::hideHeartAnimation, 500);
        }
        // Returns the base class result, which is false for SimpleOnGestureListener.
        return super.onDoubleTap(e);
    }
}
