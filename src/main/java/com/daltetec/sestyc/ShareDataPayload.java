package com.daltetec.sestyc;

import android.app.Activity;

import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoDialog;
import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoHelper;

/**
 * The data of a locked long video, handed to FullScreenVideoDialog. When a premium member unlocks
 * it, the video opens full screen as premium content that may be watched.
 */
public class ShareDataPayload implements FullScreenVideoDialog.UnlockListener {

    final Activity activity;
    final String postId, userId, displayName, displayPicture, pictureFrame, postPicture, videoUrl, timeStamp, caption;
    final int likeCount, commentCount;

    public ShareDataPayload(Activity activity, String postId, String userId, String displayName, String displayPicture,
                            String pictureFrame, String postPicture, String videoUrl, String timeStamp, String caption,
                            int likeCount, int commentCount) {
        this.activity = activity;
        this.postId = postId;
        this.userId = userId;
        this.displayName = displayName;
        this.displayPicture = displayPicture;
        this.pictureFrame = pictureFrame;
        this.postPicture = postPicture;
        this.videoUrl = videoUrl;
        this.timeStamp = timeStamp;
        this.caption = caption;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
    }

    @Override
    public void onUnlocked() {
        activity.startActivity(FullScreenVideoHelper.createIntent(activity, postId, userId, displayName, displayPicture,
                pictureFrame, postPicture, videoUrl, timeStamp, caption, likeCount, commentCount, true, true));
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
