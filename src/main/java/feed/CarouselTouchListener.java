/*
 * Touch listener for a carousel item. It feeds each event to a GestureDetector, whose
 * CarouselDoubleTapGestureListener handles double-tap likes, and then to the zoom helper. Its
 * package-private fields are the shared state that the gesture and fade-out listeners read back.
 */
package feed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ImageZoomHelper;

import com.daltetec.sestyc.Objects.Moment;

class CarouselTouchListener implements View.OnTouchListener {
    final MomentAdapter adapter;
    final boolean[] tapLock;
    final Moment moment;
    final MomentAdapter.MomentViewHolder holder;
    final ImageZoomHelper zoomHelper;

    private final GestureDetector detector;

    CarouselTouchListener(MomentAdapter adapter, boolean[] tapLock, Moment moment, MomentAdapter.MomentViewHolder holder, ImageZoomHelper zoomHelper) {
        this.adapter = adapter;
        this.tapLock = tapLock;
        this.moment = moment;
        this.holder = holder;
        this.zoomHelper = zoomHelper;
        detector = new GestureDetector(adapter.context, new CarouselDoubleTapGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        zoomHelper.handleTouch(event);
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs
        // after both helpers have seen it.
        return false;
    }
};
