/*
 * Handles a double tap on a moment's detail screen. If the stored like state is not "liked", it
 * marks the moment liked in the UI, raises the activity's like count and label, and starts
 * MomentLikeService with the post's details. In every accepted tap it also plays a two-step heart
 * animation. All state lives on the MomentDetailActivity reached through the owning
 * DetailLikeTouchListener, and a shared one-element busy flag ignores further double taps for 900
 * ms.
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

class DetailLikeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Gives access to the activity's fields and the shared busy flag; this touch listener builds
     * the gesture listener and feeds it events.
     */
    final DetailLikeTouchListener touchListener;

    DetailLikeGestureListener(DetailLikeTouchListener touchListener) {
        this.touchListener =  touchListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The flag is a one-element array shared with whoever created the touch listener, so
        // setting it here is seen by every holder of that array until the delayed reset runs.
        if(!touchListener.busy[0]){
            touchListener.busy[0] = true;
            TextView likeCountDisplay = touchListener.activity.findViewById(R.id.likeCountDisplay);
            SharedPreferences sharedPreferences = touchListener.activity.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
            // Re-reads the like state from the app's private preferences on every double tap,
            // keyed by "moment_like_" plus the post id; a missing key yields an empty string,
            // which counts as not liked.
            touchListener.activity.likeState = sharedPreferences.getString("moment_like_"+touchListener.activity.postId, "");
            if(!touchListener.activity.likeState.equals("liked")){
                // Press like by double tapping upon moment
                touchListener.activity.likeIcon.setImageResource(R.drawable.like_fill);

                // The UI is updated before the service runs: a count of 1 becomes 2 and shows "2 "
                // plus the plural string, while 0 becomes 1 and uses the singular string.
                touchListener.activity.likeCount += 1;
                if(touchListener.activity.likeCount > 1)
                    likeCountDisplay.setText(String.valueOf(touchListener.activity.likeCount)+" "+touchListener.activity.getString(R.string.holder_likes));
                else if(touchListener.activity.likeCount > 0)
                    likeCountDisplay.setText(String.valueOf(touchListener.activity.likeCount)+" "+touchListener.activity.getString(R.string.holder_like));
                else
                    likeCountDisplay.setVisibility(View.GONE);

                // The service receives the post id, owner, owner's FCM id and picture, with the
                // type fixed to REGULAR.
                Intent like = new Intent(touchListener.activity, MomentLikeService.class);
                like.putExtra("post_id", touchListener.activity.postId);
                like.putExtra("post_owner", touchListener.activity.postOwner);
                like.putExtra("post_owner_fcm_id", touchListener.activity.fcmId);
                like.putExtra("post_picture", touchListener.activity.postPicture);
                like.putExtra("post_type", "REGULAR");
                touchListener.activity.startService(like);
            }
            // The flag clears after 900 ms whether or not a like was sent, so any double tap
            // inside that window does nothing, animation included.
            Handler handler = new Handler();
            handler.postDelayed(() -> touchListener.busy[0] = false,
                    900);


            // The heart is shown and scaled with the first animation at once; 500 ms later the
            // second animation starts and the view is hidden.
            touchListener.activity.doubleTapAnim.setVisibility(View.VISIBLE);
            touchListener.activity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.activity, R.anim.scale1));
            Handler heartAnimationHandler = new Handler();
            heartAnimationHandler.postDelayed(() -> {
                touchListener.activity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.activity, R.anim.scale2));
                touchListener.activity.doubleTapAnim.setVisibility(View.GONE);
            }, 500);
        }
        // Returns whatever the base class returns, so the result says nothing about whether a like
        // was sent.
        return super.onDoubleTap(e);
    }

}
