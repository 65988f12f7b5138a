/*
 * Touch listener that passes every event to a GestureDetector and turns the detector's callbacks
 * into hooks: swipes in four directions, single tap, double tap and long press. Subclasses
 * override only the hooks they need, and each default does nothing.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, new GestureCallbacks());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's result becomes the touch listener's result, so consumed gestures count as
        // handled by the view.
        return detector.onTouchEvent(event);
    }

    private final class GestureCallbacks extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown lets the detector go on to report flings and taps for
            // this gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Each hook runs before the superclass call, and the SimpleOnGestureListener versions
            // return false.
            onDoubleTap2();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            boolean result = false;

            try {

                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();

                // The larger movement picks the axis. For example, dx=150 and dy=-40 is
                // horizontal, and with |velocityX| above 100 it counts as a right swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    // Both thresholds are strict, in pixels and pixels per second, so exactly 100
                    // does not trigger.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {

                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }

                        result = true;

                    }

                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {

                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }

                    result = true;

                }

            } catch (Exception e) {
                // Any exception is swallowed and the fling is reported as not handled.
                e.printStackTrace();
            }

            return result;

        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongPress2();
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Default no-op hooks, called from GestureCallbacks on the matching detector callbacks.
     */
    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

    public void onLongPress2() {

    }

    public void onSingleTap() {

    }

    public void onDoubleTap2() {

    }

}
