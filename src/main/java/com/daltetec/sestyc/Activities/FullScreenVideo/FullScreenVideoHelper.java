package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Opens long videos in SVidPlayerActivity. A post screen cuts a long video short and offers a
 * button to watch it full screen; premium content goes through FullScreenVideoDialog first, and
 * only a premium member's unlock leads here with isUnlocked true.
 */
public class FullScreenVideoHelper {

    /**
     * Logs that the full-screen offer of a long video was shown for this post, so reports can
     * compare offers with the videos watched.
     */
    public static void prepare(Context context, String postId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("post_id", postId);

        firebaseAnalytics.logEvent("long_video_offered", bundle);
    }

    /**
     * The player intent for one video post. isPremium marks premium content; isUnlocked is true
     * once the viewer may watch it (a premium member who chose to watch, or a video that is not
     * locked).
     */
    public static Intent createIntent(Context context, String postId, String userId, String displayName,
                                      String displayPicture, String pictureFrame, String postPicture,
                                      String videoUrl, String timeStamp, String caption, int likeCount,
                                      int commentCount, boolean isPremium, boolean isUnlocked) {
        Intent intent = new Intent(context, SVidPlayerActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("picture_frame", pictureFrame);
        intent.putExtra("post_picture", postPicture);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("time_stamp", timeStamp);
        intent.putExtra("post_description", caption);
        intent.putExtra("like_count", likeCount);
        intent.putExtra("comment_count", commentCount);
        intent.putExtra("is_premium", isPremium);
        intent.putExtra("is_unlocked", isUnlocked);
        return intent;
    }

    /**
     * The player intent for a video already shown by the player, e.g. one of its more videos.
     */
    public static Intent createPlayerIntent(Context context, VideoItem item) {
        return createIntent(context, item.getPostId(), item.getUserId(), item.getDisplayName(),
                item.getDisplayPicture(), item.getPictureFrame(), item.getPostPicture(),
                item.getVideoFile(), item.getTimeStamp(), item.getCaption(), item.getLikeCount(),
                item.getCommentCount(), item.isPremium(), item.isUnlocked());
    }
}
