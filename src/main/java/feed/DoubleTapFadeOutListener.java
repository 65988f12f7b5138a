/*
 * Animator listener for the heart animation played by a regular post's double-tap like. It hides
 * the like icon when the animation starts, and at its end it shows the icon again and hides the
 * heart view. All views come from the holder of the gesture listener's touchListener, so it acts
 * on the item that touch listener was built for.
 */
package feed;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.daltetec.sestyc.R;

class DoubleTapFadeOutListener implements Animator.AnimatorListener {

    final DoubleTapGestureListener gestureListener;

    DoubleTapFadeOutListener(DoubleTapGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        gestureListener.touchListener.holder.heartAnimationView.setAnimation(AnimationUtils.loadAnimation(gestureListener.touchListener.adapter.context, R.anim.fade_out));
        gestureListener.touchListener.holder.likeIconView.setVisibility(View.VISIBLE);
        gestureListener.touchListener.holder.heartAnimationView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        gestureListener.touchListener.holder.likeIconView.setVisibility(View.GONE);
    }

    /**
     * No cancel handling is needed, because an Animator calls onAnimationEnd after a cancel as
     * well, and that restores the icon.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
};
