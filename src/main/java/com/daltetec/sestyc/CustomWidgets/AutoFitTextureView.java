/*
 * A TextureView that, once given a ratioWidth:ratioHeight aspect ratio, measures itself to the
 * smallest size with that ratio that still covers both sizes offered by the parent. While either
 * ratio field is 0, it simply takes the parent's sizes.
 */
package com.daltetec.sestyc.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

        /**
         * 0 in either field means no ratio is applied.
         */
        private int ratioWidth = 0;
        private int ratioHeight = 0;

        public AutoFitTextureView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Get aspect ratio of this view.
         */
        public float getAspectRatio() {
            // Float division, so a zero ratioHeight yields Infinity or NaN rather than throwing.
            return ((float) ratioWidth / (float) ratioHeight);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

            // Perform standard measure
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // getSize ignores the spec mode, so AT_MOST and EXACTLY are treated alike.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            // The zero check also keeps the integer divisions below from dividing by zero. With
            // ratio 4:3 and 1080x1920, 1080 < 2560, so the result is 2560x1920. With 1920x1080,
            // 1920 >= 1440, so the result is 1920x1440; in each case one side overflows the
            // parent.
            if (0 == ratioWidth || 0 == ratioHeight) {

                // No aspect ratio: Just measure then use that
                setMeasuredDimension(width, height);

            } else if (width < (height * ratioWidth) / ratioHeight) {

                // Height defines the dimensions
                setMeasuredDimension((ratioWidth * height) / ratioHeight, height);

            } else {

                // Width defines the dimensions
                setMeasuredDimension(width, (ratioHeight * width) / ratioWidth);
            }
        }
}
