package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.R;

/**
 * Shown instead of the full-screen player when a long video is premium content. A premium member
 * unlocks it with the watch button, which hands over to the caller's UnlockListener (open the
 * player, drop the lock). Anyone else is sent to the premium offer; the video stays locked.
 */
public class FullScreenVideoDialog extends Dialog {

    final String postId;
    final UnlockListener listener;

    public FullScreenVideoDialog(Context context, String postId, UnlockListener listener) {
        super(context);
        this.postId = postId;
        this.listener = listener;
    }

    private void onWatchClick(View view) {
        dismiss();
        if (UserPrefs.isPremiumUser(getContext())) {
            listener.onUnlocked();
        } else {
            SestycPremiumActivity.start(getContext());
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_screen_video_dialog);

        TextView messageText = findViewById(R.id.dialog_message);
        TextView watchButton = findViewById(R.id.confirm);
        TextView cancelButton = findViewById(R.id.cancel);

        // Members read that they can watch; others are told the video needs premium.
        boolean premium = UserPrefs.isPremiumUser(getContext());
        messageText.setText(premium ? R.string.premium_video_unlocked_message : R.string.premium_video_locked_message);
        watchButton.setText(premium ? R.string.premium_video_watch : R.string.premium_video_get_premium);

        watchButton.setOnClickListener(this::onWatchClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Runs once a premium member chose to watch the video.
     */
    public interface UnlockListener {
        void onUnlocked();
    }
}
