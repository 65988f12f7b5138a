package com.daltetec.sestyc.Activities.Main.discover;

import com.daltetec.sestyc.Objects.Moment;

import java.util.ArrayList;

/**
 * Implemented by the discover screen for its pages.
 */
public interface DiscoverContentCallbacks {
    /** Re-expands the collapsed header. */
    void expandAppBar();

    /** Opens one post full screen (pages with expand type 1). */
    void openMomentExpand(Moment moment);

    /** Opens the page's posts as a list (pages with expand type 2). */
    void openTrendingExpand(ArrayList<Moment> moments);
}
