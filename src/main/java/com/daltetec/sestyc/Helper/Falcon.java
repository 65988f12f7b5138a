package com.daltetec.sestyc.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screenshot of what an activity shows: its window's view tree drawn into a bitmap of the
 * window's size. null while the window has no size yet (not laid out).
 */
public class Falcon {

    private Falcon() {
    }

    public static Bitmap takeScreenshotBitmap(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
