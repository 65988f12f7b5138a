/*
 * Static factories, each building an explicit Intent for one Jalrerix activity with the extras
 * that activity reads; none of them starts the activity. Two factories target the secondary
 * screen: one uses a localized title, refresh on and a preset extension endpoint, and the other
 * takes all three from the caller.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;

import com.daltetec.sestyc.Activities.Jalrerix.JalrerixHastagActivity;
import com.daltetec.sestyc.Activities.Jalrerix.JalrerixSecondaryActivity;
import com.daltetec.sestyc.Activities.Jalrerix.JalrerixTagDetailActivity;
import com.daltetec.sestyc.Activities.Jalrerix.Search.JalrerixSearchVideoActivity;
import com.daltetec.sestyc.Activities.Jalrerix.Search.Trending.JalrerixTrendingActivity;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixHastag;
import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Builds the intents for the Jalrerix screens. The extra keys here are the contract with each target
 * activity.
 */
public class JalrerixIntents {
    public static Intent hastagIntent(Context context, JalrerixHastag hastag) {
        Intent intent = new Intent(context, JalrerixHastagActivity.class);
        intent.putExtra("jalrerix_hastag", hastag);
        return intent;
    }

    /**
     * The two strings go under the keys "title" and "message", in that order, and the hashtag list
     * goes under "array_list".
     */
    public static Intent trendingIntent(Context context, ArrayList<JalrerixHastag> hastags, String adPlacement, String adId) {
        Intent intent = new Intent(context, JalrerixTrendingActivity.class);
        intent.putExtra("array_list", hastags);
        intent.putExtra("title", adPlacement);
        intent.putExtra("message", adId);
        return intent;
    }

    /**
     * Same keys as secondaryIntentWithExtension; it equals calling that with the For You string as
     * title, canRefresh true and the fixed extension endpoint. The context must be able to resolve
     * string resources.
     */
    public static Intent secondaryIntent(Context context, ArrayList<JalrerixContent> contents) {
        Intent intent = new Intent(context, JalrerixSecondaryActivity.class);
        intent.putExtra("jalrerix_content_list", contents);
        intent.putExtra("title", context.getString(R.string.jalrerix_for_you));
        intent.putExtra("canRefresh", true);
        intent.putExtra("extension_url", "https://service.example/app/apis/android/jalrerix/jalrerix_extension.php");
        return intent;
    }

    /**
     * The query is sent under "title", the key the other factories use for titles.
     */
    public static Intent searchVideoIntent(Context context, String query) {
        Intent intent = new Intent(context, JalrerixSearchVideoActivity.class);
        intent.putExtra("title", query);
        return intent;
    }

    /**
     * Every value is passed through as given, so a null extensionUrl or title is put into the
     * intent unchanged.
     */
    public static Intent secondaryIntentWithExtension(Context context, ArrayList<JalrerixContent> contents, boolean canRefresh, String title, String extensionUrl) {
        Intent intent = new Intent(context, JalrerixSecondaryActivity.class);
        intent.putExtra("jalrerix_content_list", contents);
        intent.putExtra("title", title);
        intent.putExtra("canRefresh", canRefresh);
        intent.putExtra("extension_url", extensionUrl);
        return intent;
    }

    public static Intent tagDetailIntent(Context context, JalrerixTag tag) {
        Intent intent = new Intent(context, JalrerixTagDetailActivity.class);
        intent.putExtra("jalrerix_tag", tag);
        return intent;
    }
}
