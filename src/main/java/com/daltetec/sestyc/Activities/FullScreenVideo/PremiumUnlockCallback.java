package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Unlocks the premium video SVidPlayerActivity is playing, once a premium member chose to watch it
 * in FullScreenVideoDialog: the lock overlay goes away and the video plays on at full volume.
 */
class PremiumUnlockCallback implements FullScreenVideoDialog.UnlockListener {

    final SVidPlayerActivity activity;
    final RelativeLayout premiumContainer;

    PremiumUnlockCallback(SVidPlayerActivity activity, RelativeLayout premiumContainer) {
        this.activity = activity;
        this.premiumContainer = premiumContainer;
    }

    @Override
    public void onUnlocked() {
        premiumContainer.setVisibility(View.GONE);
        // An unlocked video is no longer faded out and paused by the player's timer.
        activity.currentVideo.setUnlocked(true);
        if (activity.player != null) {
            activity.player.setVolume(1f);
            activity.player.setPlayWhenReady(true);
        }
    }
}
