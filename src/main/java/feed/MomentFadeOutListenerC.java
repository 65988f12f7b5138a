/*
 * Animator listener for a moment row's heart animation. It hides the like icon when the animation
 * starts, and at the end it restores the icon, sets a fade-out on the heart view and hides it. The
 * adapter supplies only the context for loading the fade-out.
 */
package feed;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.daltetec.sestyc.R;

class MomentFadeOutListenerC implements Animator.AnimatorListener {

    final MomentAdapter adapter;
    final MomentAdapter.MomentViewHolder holder;

    MomentFadeOutListenerC(MomentAdapter adapter, MomentAdapter.MomentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.heartAnimationView.setAnimation(AnimationUtils.loadAnimation(adapter.context, R.anim.fade_out));
        holder.likeIconView.setVisibility(View.VISIBLE);
        holder.heartAnimationView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        holder.likeIconView.setVisibility(View.GONE);
    }

    /**
     * Cancel is left empty because onAnimationEnd also follows a cancel, so the icon still comes
     * back.
     */
    @Override
    public void onAnimationCancel(Animator animation) {}
    @Override
    public void onAnimationRepeat(Animator animation) {}
}
