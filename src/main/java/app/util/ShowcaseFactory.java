/*
 * Builds one-time onboarding bubbles for the chat, follow and gift targets. Each method checks its
 * own boolean flag in the app preferences (true by default), clears it, and then assembles a
 * ShowCaseBuilder with a per-feature title, description and icon. The builder is returned without
 * being shown, so the caller decides when to display it. A null result means nothing should be
 * shown.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.CustomWidgets.CustomShowCase.BubbleShowCase;
import com.daltetec.sestyc.CustomWidgets.CustomShowCase.ShowCaseBuilder;
import com.daltetec.sestyc.R;

import java.util.Objects;

import showcase.ShowCaseListener;

/**
 * Builds onboarding showcases that are shown only once per preference flag.
 */
public class ShowcaseFactory {

    /**
     * Returns null for a null activity, for a flag that is already cleared, or when the icon
     * drawable is missing.
     */
    public static ShowCaseBuilder showChatShowcase(Activity activity, View targetView, ShowCaseListener listener) {
        if (activity == null) return null;
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(activity);
        boolean shouldShow = sharedPreferences.getBoolean("should_showcase_profile_chat", true);
        if (!shouldShow) return null;

        // The flag is cleared before building, so this showcase is never offered again even if
        // building fails below. apply() writes the change asynchronously.
        sharedPreferences.edit().putBoolean("should_showcase_profile_chat", false).apply();
        try {
            // The styling is the same in all three methods: white background, black text, title
            // size 17, description size 12, top arrow and view-layout highlight. Only the texts
            // and the icon differ.
            ShowCaseBuilder tempShowCase = new ShowCaseBuilder(activity)
                    .title(activity.getString(R.string.showcase_chat_title))
                    .description(activity.getString(R.string.showcase_chat_description))
                    .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                    .backgroundColorResourceId(R.color.color_white)
                    .textColor(Color.BLACK)
                    .titleTextSize(17)
                    .descriptionTextSize(12)
                    .highlightMode(BubbleShowCase.HighlightMode.VIEW_LAYOUT);
            Drawable image = ContextCompat.getDrawable(activity, R.drawable.ui_light_home_navigator_chat_active);
            // A missing icon throws here, and the catch turns that into a null result.
            Objects.requireNonNull(image);
            return tempShowCase
                    .image(image)
                    .closeActionImage(ContextCompat.getDrawable(activity, com.google.android.material.R.drawable.abc_ic_clear_material))
                    .listener(listener)
                    .targetView(targetView);
        } catch (NullPointerException e) {
            // Only NullPointerException is caught here; any other exception from the builder
            // reaches the caller.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as the chat showcase, keyed by should_showcase_profile_follow and using the
     * profile navigator icon.
     */
    public static ShowCaseBuilder showFollowShowcase(Activity activity, View targetView, ShowCaseListener listener) {
        if (activity == null) return null;
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(activity);
        boolean shouldShow = sharedPreferences.getBoolean("should_showcase_profile_follow", true);
        if (!shouldShow) return null;

        sharedPreferences.edit().putBoolean("should_showcase_profile_follow", false).apply();
        try {
            ShowCaseBuilder tempShowCase = new ShowCaseBuilder(activity)
                    .title(activity.getString(R.string.showcase_follow_title))
                    .description(activity.getString(R.string.showcase_follow_description))
                    .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                    .backgroundColorResourceId(R.color.color_white)
                    .textColor(Color.BLACK)
                    .titleTextSize(17)
                    .descriptionTextSize(12)
                    .highlightMode(BubbleShowCase.HighlightMode.VIEW_LAYOUT);
            Drawable image = ContextCompat.getDrawable(activity, R.drawable.ui_light_home_navigator_profile_active);
            Objects.requireNonNull(image);

            return tempShowCase
                    .image(image)
                    .closeActionImage(ContextCompat.getDrawable(activity, com.google.android.material.R.drawable.abc_ic_clear_material))
                    .listener(listener)
                    .targetView(targetView);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern for the gift showcase, keyed by should_showcase_profile_gift. Each key is
     * independent, so showing one showcase never suppresses the others.
     */
    public static ShowCaseBuilder showGiftShowcase(Activity activity, View targetView, ShowCaseListener listener) {
        if (activity == null) return null;
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(activity);
        boolean shouldShow = sharedPreferences.getBoolean("should_showcase_profile_gift", true);
        if (!shouldShow) return null;

        sharedPreferences.edit().putBoolean("should_showcase_profile_gift", false).apply();
        try {
            ShowCaseBuilder tempShowCase = new ShowCaseBuilder(activity)
                    .title(activity.getString(R.string.showcase_gift_title))
                    .description(activity.getString(R.string.showcase_gift_description))
                    .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                    .backgroundColorResourceId(R.color.color_white)
                    .textColor(Color.BLACK)
                    .titleTextSize(17)
                    .descriptionTextSize(12)
                    .highlightMode(BubbleShowCase.HighlightMode.VIEW_LAYOUT);
            Drawable image = ContextCompat.getDrawable(activity, R.drawable.ui_profile_gift);
            Objects.requireNonNull(image);

            return tempShowCase
                    .image(image)
                    .closeActionImage(ContextCompat.getDrawable(activity, com.google.android.material.R.drawable.abc_ic_clear_material))
                    .listener(listener)
                    .targetView(targetView);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
