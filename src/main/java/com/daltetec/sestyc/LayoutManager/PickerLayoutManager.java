/*
 * Scales and fades the children of a horizontal list by their distance from its center while it
 * scrolls, and reports the largest child to a listener when scrolling stops. The scroll step
 * writes scaleX, scaleY and alpha on each child. The idle callback then reads scaleY back to find
 * the center item, so the snap report depends on the scales left by the last scroll.
 */
package com.daltetec.sestyc.LayoutManager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {
    /**
     * This is the share of size taken off at full distance, not a lower bound: a child at or past
     * the falloff distance gets scale 1 - 0.66 = 0.34.
     */
    private float minScale = 0.66f;
    private float falloffRatio = 0.9f;
    private boolean alphaEnabled = true;
    private OnItemSnapListener listener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public int scrollHorizontallyBy(final int dx, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // When getOrientation() is not HORIZONTAL, nothing is scaled and 0 is reported as consumed.
        if (getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float mid = getWidth() / 2f;
            // Beyond this distance from the center, shrinking stops. For example, width 1000 gives
            // mid 500 and d0 450.
            float d0 = mid * falloffRatio;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMid = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f;
                float d = Math.min(d0, Math.abs(mid - childMid));
                // Scale falls linearly from 1 at the center. With mid 500, d0 450 and a child
                // centered at 725, d is 225 and scale is 1 - 0.66 * 225 / 450 = 0.67.
                float scale = 1f + (-1 * minScale * d / d0);
                child.setScaleX(scale);
                child.setScaleY(scale);

                if (alphaEnabled) {
                    // Alpha takes the same value as scale, so a child at full distance is drawn at
                    // 0.34 opacity.
                    child.setAlpha(scale);
                }
            }

            return scrolled;
        }

        return 0;
    }

    public void setAlphaEnabled(boolean enabled) {
        alphaEnabled = enabled;
    }

    public void setOnItemSnapListener(OnItemSnapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            int pos = 0;
            float max = 0;
            for (int i = 0; i < getChildCount(); i++) {
                // The comparison is strict, so when two children have equal scales the first in
                // layout order wins.
                if (max >= getChildAt(i).getScaleY()) {
                    continue;
                }
                max = getChildAt(i).getScaleY();
                pos = i;
            }
            // The position passed is the adapter position of that child (0 with a null view when
            // there is no child).
            listener.onItemSelected(getChildAt(pos), getChildCount() > 0 ? getPosition(getChildAt(pos)) : pos);
        }
    }

    public interface OnItemSnapListener {
        void onItemSelected(View view, int position);
    }
}
