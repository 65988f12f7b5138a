/*
 * Handles a double tap on the carousel pager. If the post is not stored as liked, it raises the
 * owning activity's like count and starts MomentLikeService. On every accepted tap it plays the
 * overlay pop animation. All activity state is reached through the creating
 * DoubleTapTouchListener, whose one-element tapLock array blocks further double taps for 900 ms
 * after one is accepted.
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

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;

class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DoubleTapTouchListener touchListener;

    DoubleTapGestureListener(DoubleTapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The lock is set before any work, so a double tap inside the 900 ms window falls straight
        // through to the super call without liking or animating again.
        if (!touchListener.tapLock[0]){
            touchListener.tapLock[0] = true;
            SharedPreferences sharedPreferences = touchListener.activity.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
            // The stored like state is re-read on every tap and copied into the activity's
            // likeState, so the check uses the current stored value, not the one loaded at start.
            touchListener.activity.likeState = sharedPreferences.getString("moment_like_" + touchListener.activity.postId, "");
            if (!touchListener.activity.likeState.equals("liked")){
                touchListener.activity.likeIcon.setImageResource(R.drawable.like_fill);
                touchListener.activity.likeCount++;
                if (touchListener.activity.likeCount > 1){
                    touchListener.activity.likeCountView.setText(String.valueOf(touchListener.activity.likeCount) + " " + touchListener.activity.getString(R.string.holder_likes));
                }else if (touchListener.activity.likeCount > 0){
                    touchListener.activity.likeCountView.setText(String.valueOf(touchListener.activity.likeCount) + " " + touchListener.activity.getString(R.string.holder_like));
                }else {
                    touchListener.activity.likeCountView.setVisibility(View.GONE);
                }
                Intent likeIntent = new Intent(touchListener.activity, MomentLikeService.class);
                likeIntent.putExtra("post_id", touchListener.activity.postId); likeIntent.putExtra("post_owner", touchListener.activity.owner);
                likeIntent.putExtra("post_owner_fcm_id", touchListener.activity.fcmId);
                // Sends the first carousel image with the like; this needs postPicture to parse to
                // at least one image.
                likeIntent.putExtra("post_picture", touchListener.activity.parseImageList(touchListener.activity.postPicture).get(0));
                likeIntent.putExtra("post_type", "CAROUSEL");
                touchListener.activity.startService(likeIntent);
            }
            // Handler() binds to the calling UI thread's looper, so the unlock runs there.
            new Handler().postDelayed(() -> touchListener.tapLock[0] = false, 900);
            touchListener.activity.doubleTapAnim.setVisibility(View.VISIBLE);
            touchListener.activity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.activity ,R.anim.scale1));
            new Handler().postDelayed(() -> {
                touchListener.activity.doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(touchListener.activity ,R.anim.scale2));
                touchListener.activity.doubleTapAnim.setVisibility(View.GONE);
            }, 500);
        }
        return super.onDoubleTap(e);
    }
}
