/*
 * Touch listener for a regular moment item that passes every event to a GestureDetector driving
 * DoubleTapGestureListener, then to the zoom helper. Its package-private fields are the state that
 * the gesture listener and DoubleTapFadeOutListener read back.
 */
package feed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ImageZoomHelper;

import com.daltetec.sestyc.Objects.Moment;

class MomentTouchListener implements View.OnTouchListener {
    final MomentAdapter adapter;
    final boolean[] tapLock;
    final Moment moment;
    final MomentAdapter.MomentViewHolder holder;
    final ImageZoomHelper zoomHelper;

    private final GestureDetector detector;

    MomentTouchListener(MomentAdapter adapter, boolean[] tapLock, Moment moment, MomentAdapter.MomentViewHolder holder, ImageZoomHelper zoomHelper) {
        this.adapter = adapter;
        this.tapLock = tapLock;
        this.moment = moment;
        this.holder = holder;
        this.zoomHelper = zoomHelper;
        detector = new GestureDetector(adapter.context, new DoubleTapGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        zoomHelper.handleTouch(event);
        // Returning true consumes the event, so the view's own onTouchEvent and click handling do
        // not run. The carousel listener returns false instead.
        return true;
    }
};
