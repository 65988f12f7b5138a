/*
 * Sets themes and status bar colours on activities, and captures a screenshot with the status bar
 * cropped off. captureScreenshot stores the view's on-screen position and the bitmap in static
 * fields that later callers read through the getters. Only one capture is held at a time: the next
 * call replaces it and clearScreenshot releases it. applyTheme chooses dark or light from the
 * global night mode and the user's preference.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.Helper.Falcon;
import com.daltetec.sestyc.R;

public class StatusBarHelper {

    public static int viewX;
    public static int viewY;
    public static Bitmap screenshot;

    /**
     * For example, a 1080x2400 capture with a visible frame whose top is 63 becomes a 1080x2337
     * bitmap starting at y = 63. A null capture clears any earlier screenshot instead of keeping
     * it.
     */
    public static void captureScreenshot(Activity activity, View androidView){
        int[] location = new int[2];
        androidView.getLocationOnScreen(location);
        viewX = location[0];
        viewY = location[1];

        Bitmap source = Falcon.takeScreenshotBitmap(activity);

        if (source == null){
            screenshot = null;
            return;
        }

        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int height = source.getHeight() - statusBarHeight;

        try {
            // A cropping failure is only logged, and the previous screenshot stays in place.
            screenshot = Bitmap.createBitmap(source, 0,  statusBarHeight, source.getWidth(), height, null, true);
        }catch (Exception e) {e.printStackTrace();}
    }


    public static void applyDarkTheme(Activity activity){
        activity.setTheme(R.style.AppThemeNoActionBarDark);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.ui_dark_background_color_primary));
    }

    public static int getViewX() {
        return viewX;
    }

    public static int getViewY() {
        return viewY;
    }

    public static Bitmap getScreenshot() {
        return screenshot;
    }

    public static void clearScreenshot() {
        StatusBarHelper.screenshot = null;
    }

    /**
     * Dark is chosen if the default night mode is MODE_NIGHT_YES or UserPrefs reports dark mode;
     * the return value tells whether the dark theme was applied. setTheme affects only views
     * inflated afterwards, so call this before setContentView.
     */
    public static boolean applyTheme(Activity activity){

        boolean isDarkMode = false;

        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            isDarkMode = true;
        } else if (new UserPrefs(activity).isDarkMode()) {
            isDarkMode = true;
        }

        if (isDarkMode){
            activity.setTheme(R.style.AppThemeNoActionBarDark);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.ui_dark_background_color_primary));

        } else {
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES){
                activity.setTheme(R.style.AppThemeNoActionBar);
                // The light status bar flag needs API 23, so older versions get a colorGray bar
                // instead of the light background colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.ui_light_background_color_primary));
                } else {
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorGray));
                }

            } else {
                activity.setTheme(R.style.AppThemeNoActionBarDark);
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.ui_dark_background_color_primary));
                return true;
            }
        }
        return isDarkMode;
    }

    public static void applyStoryTheme(Activity activity){
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.ui_story_background));
    }
}
