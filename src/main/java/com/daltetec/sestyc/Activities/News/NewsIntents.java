package com.daltetec.sestyc.Activities.News;

import android.content.Context;
import android.content.Intent;

/**
 * Utility class for creating intents related to News activities.
 */
public class NewsIntents {
    /**
     * Creates an intent to open the News Search activity.
     *
     * @param context The context from which the intent originates.
     * @return An Intent for opening the News Search activity.
     */
    public static Intent newSearchIntent(Context context) {
        return new Intent(context, SearchNewsActivity.class);
    }

    /**
     * Creates an intent to open a specific News Category activity.
     *
     * @param context  The context from which the intent originates.
     * @param category The category of news to be displayed.
     * @return An Intent for opening the News Category activity.
     */
    public static Intent newCategoryIntent(Context context, String category) {
        // The category travels in the "category" extra.
        Intent intent = new Intent(context, NewsCategoryActivity.class);
        intent.putExtra("category", category);
        return intent;
    }

    /**
     * Creates an intent to open the News Site activity with specific news details.
     *
     * @param context      The context from which the intent originates.
     * @param url          The URL of the news article.
     * @param sourceName   The name of the news source.
     * @param imageUrl     The URL of the image associated with the news article.
     * @param title        The title of the news article.
     * @param description  The description or content of the news article.
     * @param timeStamp    The display text with the source and time of the news article.
     * @return An Intent for opening the News Site activity.
     */
    public static Intent newSiteIntent(Context context, String url, String sourceName, String imageUrl, String title, String description, String timeStamp) {
        // These keys must match the ones NewsSiteActivity reads. A key it cannot find yields null
        // there, which shows up as missing titles or a missing URL.
        Intent intent = new Intent(context, NewsSiteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("source_name", sourceName);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("time_stamp", timeStamp);

        return intent;
    }
}
