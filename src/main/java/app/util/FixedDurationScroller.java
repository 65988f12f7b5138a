package app.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always last the given duration in milliseconds, whatever duration the
 * caller asks for. Put into a ViewPager, it slows its animated page changes to that duration.
 */
public class FixedDurationScroller extends Scroller {
    private final int duration;

    public FixedDurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
