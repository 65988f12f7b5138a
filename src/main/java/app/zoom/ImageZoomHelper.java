package app.zoom;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinch to zoom on one image view, as in a feed: while two fingers pinch, the view grows (1x to
 * 4x) around the point between them and its parents stop clipping it and stop intercepting the
 * touch; when the fingers lift, it animates back to its place and those parents clip again. The
 * owner passes every touch event of the view to handleTouch (handleTouchEvent is the same).
 */
public class ImageZoomHelper {

    private static final float MAX_SCALE = 4f;

    final Activity activity;
    final View view;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private boolean zooming = false;
    private final List<android.view.ViewGroup> clipping = new ArrayList<>();

    public ImageZoomHelper(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                startZoom(detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                ImageZoomHelper.this.view.setScaleX(scale);
                ImageZoomHelper.this.view.setScaleY(scale);
                return true;
            }
        });
    }

    public boolean handleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (zooming && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            endZoom();
        }
        return zooming;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    private void startZoom(float focusX, float focusY) {
        zooming = true;
        view.setPivotX(focusX);
        view.setPivotY(focusY);
        view.bringToFront();
        ViewParent parent = view.getParent();
        while (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) parent;
            group.requestDisallowInterceptTouchEvent(true);
            if (group.getClipChildren()) clipping.add(group);
            group.setClipChildren(false);
            parent = group.getParent();
        }
    }

    private void endZoom() {
        zooming = false;
        scale = 1f;
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).withEndAction(() -> {
            for (android.view.ViewGroup group : clipping) group.setClipChildren(true);
            clipping.clear();
        }).start();
        ViewParent parent = view.getParent();
        while (parent instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) parent).requestDisallowInterceptTouchEvent(false);
            parent = parent.getParent();
        }
    }
}
