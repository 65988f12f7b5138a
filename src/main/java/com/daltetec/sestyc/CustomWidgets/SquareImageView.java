/*
 * An image view whose height is forced to equal its measured width.
 */
package com.daltetec.sestyc.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with super first makes getMeasuredWidth reflect the spec and drawable; the
        // height that super computes is discarded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int squareMeasure = getMeasuredWidth();

        // the measured width is used for both sides
        setMeasuredDimension(squareMeasure, squareMeasure);
    }
}
