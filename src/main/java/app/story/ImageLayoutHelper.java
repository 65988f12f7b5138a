/*
 * Decides how a story image is laid out, based on whether the bitmap, scaled to the decor view's
 * width, is at least 90% of that view's height. applyImageLayout uses center crop with no
 * background for tall images. For shorter ones it fits the image and shows the same bitmap behind
 * it. isTallImage runs the same test from raw dimensions. The decor view must already be measured,
 * or its width and height read as 0.
 */
package app.story;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class ImageLayoutHelper {
    // returns 1 when the blurred background is shown, else 0
    public static int applyImageLayout(View decor,
                                        ImageView imageView,
                                        ImageView blurBackgroundImage,
                                        Bitmap bitmap,
                                        boolean shouldShowImage) {
        int screenWidth = decor.getMeasuredWidth();
        int screenHeight = decor.getMeasuredHeight();

        // Worked case: on a 1080x1920 decor, a 1000x1500 bitmap scales to 1500*1080/1000 = 1620.
        // The threshold is 1920*9/10 = 1728, so the blur branch is taken. A bitmap width of 0
        // throws ArithmeticException here, and nothing catches it.
        int adjustedHeight = (bitmap.getHeight() * screenWidth) / bitmap.getWidth();
        int statusBarAndNavBarHeight_simulation = (screenHeight * 9) / 10;

        int blurActiveStat;
        // Tall images fill the screen by cropping, and the background's drawable is released.
        if ((adjustedHeight >= statusBarAndNavBarHeight_simulation)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            blurBackgroundImage.setVisibility(View.GONE);
            blurBackgroundImage.setImageDrawable(null);
            blurActiveStat = 0;
        } else {
            blurActiveStat = 1;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            blurBackgroundImage.setVisibility(View.VISIBLE);
            blurBackgroundImage.setImageBitmap(bitmap);
        }

        // Only the main image depends on this flag. The layout above is applied either way, so the
        // return value always reflects the image's shape.
        if (shouldShowImage) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
        }

        return blurActiveStat;
    }
    public static boolean isTallImage(View decor, int width, int height) {
        // Catches the ArithmeticException from a width of 0 and reports the image as not tall.
        try {
            int screenWidth = decor.getMeasuredWidth();
            int screenHeight = decor.getMeasuredHeight();

            // Same formula and threshold as applyImageLayout, so both agree for the same
            // dimensions.
            int adjustedHeight = (height * screenWidth) / width;
            int statusBarAndNavBarHeightSimulation = (screenHeight * 9) / 10;

            return adjustedHeight >= statusBarAndNavBarHeightSimulation;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
