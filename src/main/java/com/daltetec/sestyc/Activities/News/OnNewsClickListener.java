/*
 * Callback that receives the NewsObject of a tapped news row.
 */
package com.daltetec.sestyc.Activities.News;

public interface OnNewsClickListener {
    void onNewsClick(NewsObject newsObject);
}
