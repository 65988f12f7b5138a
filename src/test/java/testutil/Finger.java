package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

/**
 * Taps a view as a finger does: only once it is on the screen with a size. {@code performClick()} alone runs a view's
 * listener whatever its size and place, so a test would pass where a user can't reach the view.
 */
public final class Finger {

    private Finger() {
    }

    /** Scrolls the view on screen as a user would, checks that a finger can hit it, and clicks it. */
    public static void tap(View view) {
        reach(view).performClick();
    }

    /** As {@link #tap}, with a long press. */
    public static void longPress(View view) {
        reach(view).performLongClick();
    }


    /**
     * Asks for the view to be brought on screen (scroll views and lists scroll to it), lets the main looper idle,
     * and fails unless the view is shown, has a width and a height, and its visible rectangle lies in its window.
     */
    public static View reach(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        View root = view.getRootView();
        boolean hit = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && !seen.isEmpty() && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(seen);
        if (!hit) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            fail(name(view) + " can't be tapped: shown=" + view.isShown() + ", measured " + view.getWidth() + "x"
                    + view.getHeight() + " at (" + at[0] + "," + at[1] + ") in a window of " + root.getWidth() + "x"
                    + root.getHeight());
        }
        return view;
    }

    /**
     * Draws the window a few frames apart, as a phone does: a pager's slide, a drawer or a smooth scroll moves on with
     * each drawn frame, and Robolectric draws nothing by itself.
     */
    public static void frames(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int k = 0; k < 3; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            root.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        String id = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                id += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id += " #" + view.getId();
            }
        }
        return id;
    }
}
