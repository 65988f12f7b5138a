/*
 * Handles a double tap on the video player of MomentRepostedDetailActivity, with the same steps as
 * the image version. If the post's stored like state is not "liked", it fills the icon, raises
 * likeCount, relabels it and starts MomentLikeService. The activity and the one-element tapLocked
 * array come from the PlayerDoubleTapTouchListener that creates this listener. Each accepted tap
 * locks out new ones for 900 ms and plays the heart animation, whether or not a like was sent.
 */
package com.daltetec.sestyc.Moments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;

class PlayerDoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Source of the activity reference and the lock shared with the touch listener; set once.
     */
    final PlayerDoubleTapTouchListener touchListener;

    PlayerDoubleTapGestureListener(PlayerDoubleTapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // The alias writes into the same array the touch listener holds, so the lock and its
        // delayed release act on one flag.
        boolean[] tapLocked = touchListener.tapLocked;

        if (!tapLocked[0]) {
            tapLocked[0] = true;

            final TextView likeCountDisplay = touchListener.activity.findViewById(R.id.likeCountDisplay);
            final SharedPreferences sharedPreferences = touchListener.activity.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
            // The stored state is re-read and copied into the activity's likeState, keeping like()
            // and onResume in step.
            touchListener.activity.likeState = sharedPreferences.getString("moment_like_" + touchListener.activity.postId, "");
            if (!touchListener.activity.likeState.equals("liked")) {
                touchListener.activity.likeIcon.setImageResource(R.drawable.like_fill);
                // Raised before choosing the label: 1 becomes "2" with the plural string, 0
                // becomes "1" with the singular.
                touchListener.activity.likeCount = touchListener.activity.likeCount + 1;
                if (touchListener.activity.likeCount > 1) {
                    likeCountDisplay.setText(touchListener.activity.likeCount + " " + touchListener.activity.getString(R.string.holder_likes));
                } else if (touchListener.activity.likeCount > 0) {
                    likeCountDisplay.setText(touchListener.activity.likeCount + " " + touchListener.activity.getString(R.string.holder_like));
                } else {
                    likeCountDisplay.setVisibility(View.GONE);
                }

                Intent likeIntent = new Intent(touchListener.activity, MomentLikeService.class);
                likeIntent.putExtra("post_id", touchListener.activity.postId);
                likeIntent.putExtra("post_owner", touchListener.activity.postOwner);
                likeIntent.putExtra("post_owner_fcm_id", touchListener.activity.ownerFcmId);
                likeIntent.putExtra("post_picture", touchListener.activity.postPicture);
                likeIntent.putExtra("post_type", "REGULAR");
                touchListener.activity.startService(likeIntent);
            }

            Handler handler = new Handler();
            // Releases the lock after 900 ms; double taps before then do nothing.
            handler.postDelayed(() -> tapLocked[0] = false, 900);

            touchListener.activity.doubleTapAnim.setVisibility(View.VISIBLE);
            touchListener.activity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.activity, R.anim.scale1));
            final Handler dataTimer = new Handler();
            // After 500 ms the shrink animation starts and the overlay is hidden.
            dataTimer.postDelayed(() -> {
                touchListener.activity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.activity, R.anim.scale2));
                touchListener.activity.doubleTapAnim.setVisibility(View.GONE);
            }, 500);
        }
        return super.onDoubleTap(e);
    }
}
