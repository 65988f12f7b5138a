/*
 * Handles double taps on a carousel post. The first double tap on an unliked post plays the heart
 * animation, raises the like count shown and stored on the moment, and starts MomentLikeService
 * with the post details. Every accepted double tap, liked or not, pops the centred heart view and
 * hides it after 500 ms. The touch listener's tapLock flag gates all of this and is cleared 900 ms
 * later, so double taps in between are ignored.
 */
package feed;

import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;

class CarouselDoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CarouselTouchListener touchListener;

    CarouselDoubleTapGestureListener(CarouselTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Runs from a delayed Handler post. It writes into the array the touch listener holds, so the
     * next onDoubleTap sees the flag cleared.
     */
    private static void unlock(boolean[] tapLock) {
        tapLock[0] = false;
    }

    private void hideHeartAnimated(MomentAdapter.MomentViewHolder holder) {
        Animation hideAnim = AnimationUtils.loadAnimation(touchListener.adapter.context, R.anim.scale2);
        holder.doubleTapHeartView.startAnimation(hideAnim);
        holder.doubleTapHeartView.setVisibility(View.GONE);
    }

    @Override
    public boolean onDoubleTap(@NonNull MotionEvent e) {
        // Check if the tap lock is active to prevent multiple triggers
        if (!touchListener.tapLock[0]) {
            // Set before any other work. Because the array belongs to the touch listener, anything
            // else holding the same array is locked too.
            touchListener.tapLock[0] = true; // Activate the tap lock

            // Handle like action if not already liked
            if (!touchListener.moment.isLiked()) {
                touchListener.holder.heartAnimationView.setVisibility(View.VISIBLE);
                // Removes listeners left from earlier plays before the fade-out listener is added,
                // so one play does not fire several fade-out listeners.
                touchListener.holder.heartAnimationView.removeAllAnimatorListeners();
                touchListener.holder.heartAnimationView.playAnimation();
                touchListener.holder.heartAnimationView.addAnimatorListener(new CarouselDoubleTapFadeOutListener(this));
                touchListener.holder.likeIconView.setImageResource(R.drawable.ui_like_fill_red);

                // Update like count UI
                if (touchListener.moment.getPostLikes() + 1 > 1) {
                    // The stored count is incremented only after this block, so the shown value is
                    // the stored count plus one. For example, 4 stored likes shows
                    // formatLikeCount(5), and 0 stored reaches the second branch and shows
                    // formatLikeCount(1). The hidden case is reached only when the stored count
                    // plus one is below one.
                    touchListener.holder.likeCountView.setVisibility(View.VISIBLE);
                    touchListener.holder.likeCountView.setText(String.valueOf(touchListener.moment.getPostLikes() + 1));
                    touchListener.holder.likeCountView.setText(touchListener.adapter.formatLikeCount(touchListener.moment.getPostLikes() + 1));
                } else if (touchListener.moment.getPostLikes() + 1 == 1) {
                    touchListener.holder.likeCountView.setVisibility(View.VISIBLE);
                    touchListener.holder.likeCountView.setText(String.valueOf(touchListener.moment.getPostLikes() + 1));
                    touchListener.holder.likeCountView.setText(touchListener.adapter.formatLikeCount(touchListener.moment.getPostLikes() + 1));
                } else {
                    touchListener.holder.likeCountView.setVisibility(View.GONE);
                }

                // Increment the like count on the moment object
                touchListener.moment.setPostLikes(touchListener.moment.getPostLikes() + 1);

                // Start the like service for this post
                Intent intent = new Intent(touchListener.adapter.context, MomentLikeService.class);
                intent.putExtra("post_id", touchListener.moment.getPostId());
                intent.putExtra("post_owner", touchListener.moment.getUserId());
                intent.putExtra("post_owner_fcm_id", touchListener.moment.getFcmId());
                // Only the first entry returned by parseCarouselPictures goes out as the picture,
                // and the post type is fixed to CAROUSEL, unlike the regular-post path.
                intent.putExtra("post_picture", touchListener.adapter.parseCarouselPictures(touchListener.moment.getPostPicture()).get(0));
                intent.putExtra("post_type", "CAROUSEL");
                touchListener.adapter.context.startService(intent);

                // Mark the moment as liked
                touchListener.moment.setLiked(true);
            }

            // Unlock after a delay of 0.9 seconds
            Handler unlockTapHandler = new Handler();
            Runnable unlockTapRunnable = () -> unlock(touchListener.tapLock);
            // Handler() binds to the current thread's looper, so the unlock runs on the thread
            // that delivered the touch event.
            unlockTapHandler.postDelayed(unlockTapRunnable, 900);

            // Show and animate the double-tap heart view
            touchListener.holder.doubleTapHeartView.setVisibility(View.VISIBLE);
            // scale1 pops the heart in, and hideHeartAnimated plays scale2 and hides the view.
            touchListener.holder.doubleTapHeartView.startAnimation(AnimationUtils.loadAnimation(touchListener.adapter.context, R.anim.scale1));

            // Hide the double-tap heart view after a delay
            Handler hideHeartHandler = new Handler();
            // The heart hides at 500 ms, before the 900 ms unlock, so it is gone before another
            // double tap can be accepted.
            hideHeartHandler.postDelayed(() -> hideHeartAnimated(touchListener.holder), 500);
        }

        // SimpleOnGestureListener's default returns false, so the double tap is reported as not
        // consumed whatever happened above.
        return super.onDoubleTap(e);
    }

};
