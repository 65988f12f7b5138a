/*
 * Makes a ViewPager page vertically. A page transformer cancels the horizontal slide and moves
 * pages along Y instead, while touch coordinates are mirrored across the diagonal so vertical
 * drags reach the pager's logic as horizontal ones. Touch handling is off until
 * setTouchEnabled(true), and overscroll is turned off.
 */
package com.daltetec.sestyc.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class VerticalViewPagerAnnouncer extends ViewPager {
    /**
     * While false, both touch methods return false without calling super, so user drags never turn
     * pages.
     */
    private boolean touchEnabled = false;
    public VerticalViewPagerAnnouncer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * For positions in [-1, 1], the X translation cancels the pager's own horizontal offset and
     * the Y translation moves the page by its height times position; at 0.5 the page sits half a
     * height lower. Pages beyond that range are hidden with alpha 0.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position){

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1){
                view.setAlpha(0);
            }else if(position <= 1){
                view.setAlpha(1);
                view.setTranslationX(pageWidth * -position);
                view.setTranslationY(pageHeight * position);
            }else {
                view.setAlpha(0);
            }
        }
    }
    private void init(){
        // Passing true draws pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);

    }

    // Maps vertical swipes onto the horizontal axis the pager works with
    private MotionEvent swapXY(MotionEvent motionEvent){
        float width = getWidth();
        float height = getHeight();

        // Each coordinate keeps its fraction of the other axis: on a 1080x1920 view, (0, 1920)
        // becomes (1080, 0), so the bottom-left maps to the top-right.
        float newX = motionEvent.getY() / height * width;
        float newY = motionEvent.getX() / width * height;

        // Mutates and returns the same event, so calling this twice restores the original
        // coordinates.
        motionEvent.setLocation(newX, newY);
        return motionEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent){
        if (touchEnabled) {
            // The pager's intercept logic decides on the swapped coordinates.
            boolean intercepted = super.onInterceptTouchEvent(swapXY(motionEvent));
            // swap back so children receive the original coordinates
            swapXY(motionEvent);
            return intercepted;
        }
        // When touch is disabled, nothing is intercepted, so children keep receiving their events.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        if (touchEnabled) {
            // The event is handed on in swapped coordinates and is not swapped back.
            return super.onTouchEvent(swapXY(motionEvent));
        }
        return false;
    }

    public void setTouchEnabled(boolean val){
        touchEnabled = val;
    }

}
