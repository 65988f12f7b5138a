/*
 * Stores the feed's video auto-play flag in the app's shared preferences; auto-play stays on until
 * it is set to false.
 */
package app.util;

import android.content.Context;

/**
 * Apps feed related settings.
 */
public class FeedSettings {

    public static boolean isFeedAutoPlayVideo(Context context){
        return AppPreferences.sharedPreferences(context).getBoolean("FEED_AUTO_PLAY_VIDEO", true);
    }

    public static void setFeedAutoPlayVideo(Context context, boolean value){
        AppPreferences.sharedPreferences(context).edit().putBoolean("FEED_AUTO_PLAY_VIDEO", value).apply();
    }
}
