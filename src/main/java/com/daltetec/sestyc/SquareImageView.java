/*
 * Image view that keeps itself square by overriding measurement so its height always equals its
 * measured width.
 */
package com.daltetec.sestyc;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so a 120px-wide result becomes 120x120.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get Width
        int finalWidth = getMeasuredWidth();
        // Set Width And Height
        setMeasuredDimension(finalWidth, finalWidth);
    }
}
