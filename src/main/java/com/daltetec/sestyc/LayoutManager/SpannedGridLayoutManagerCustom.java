package com.daltetec.sestyc.LayoutManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of equal cells for the profile and collection grids: every item takes one cell, so a row
 * holds exactly spans items. The screens pad their tail markers to whole rows of spans for that
 * reason. getLastVisiblePosition and findLastVisibleItemPosition give the same position.
 */
public class SpannedGridLayoutManagerCustom extends GridLayoutManager {

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * VERTICAL fills rows of spans cells and scrolls down; HORIZONTAL fills columns and scrolls
     * sideways.
     */
    public SpannedGridLayoutManagerCustom(Orientation orientation, int spans) {
        // The layout manager needs no context; it only sets the orientation and span count.
        super(null, spans, orientation == Orientation.HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
    }

    /**
     * Adapter position of the last item on screen, or RecyclerView.NO_POSITION when none is.
     */
    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
