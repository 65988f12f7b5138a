/*
 * Puts the like button back after the like animation finishes. onLikeClicked hides likeIcon and
 * shows storyLikeAnim before playing it, and onAnimationEnd reverses that swap. The start, cancel
 * and repeat callbacks do nothing.
 */
package app.story2;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.daltetec.sestyc.R;

class LikeAnimationListener implements Animator.AnimatorListener {
    final StoryFragment storyFragment;

    LikeAnimationListener(StoryFragment sf) {
        storyFragment = sf;
    }

    @Override
    public void onAnimationStart(@NonNull Animator animator) {

    }

    @Override
    public void onAnimationEnd(@NonNull Animator animator) {
        // A fade-out is set on the animation view before it is hidden. The icon shown again
        // already holds the red filled image that onLikeClicked set.
        storyFragment.storyLikeAnim.setAnimation(AnimationUtils.loadAnimation(storyFragment.getContext(), R.anim.fade_out));
        storyFragment.likeIcon.setVisibility(View.VISIBLE);
        storyFragment.storyLikeAnim.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animator) {

    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animator) {

    }
}
