/*
 * Sizes a TextureView to a width:height ratio. setAspectRatio stores the ratio and requests a new
 * layout, so onMeasure then resizes the view; until both parts of the ratio are non-zero, the view
 * keeps the size it is offered.
 */
package com.daltetec.sestyc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioHeight = height;
        ratioWidth = width;
        requestLayout();
    }

    public float getAspectRatio(){
        float aspectRatio;
        // This is float division, so a ratioHeight of 0 gives Infinity (or NaN when both are 0)
        // instead of throwing.
        aspectRatio = (float) ratioWidth/ratioHeight;
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Uses integer division and picks the size that covers the offered area. For example,
            // 1080x1920 offered at 3:4 gives 1920*3/4 = 1440, which is above 1080, so the view
            // measures 1440x1920.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            } else {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            }
        }
    }

}
