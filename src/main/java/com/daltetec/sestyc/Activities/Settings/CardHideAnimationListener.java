/*
 * Hides a card once its animation ends by setting it GONE, so the card stops taking layout space
 * after it slides out; start and repeat do nothing.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.view.View;
import android.view.animation.Animation;

import com.google.android.material.card.MaterialCardView;

class CardHideAnimationListener implements Animation.AnimationListener {
    final SettingsActivity activity;
    final MaterialCardView card;

    CardHideAnimationListener(SettingsActivity activity, MaterialCardView card){
        this.activity = activity;
        this.card = card;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        card.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
