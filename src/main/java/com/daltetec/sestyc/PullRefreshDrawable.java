package com.daltetec.sestyc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import app.widgets.RefreshDrawable;

import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;

/**
 * Refresh indicator that moves down with the pulled content: a ring that closes as the pull
 * progresses and turns while refreshing, changing to the next scheme color on every turn.
 */
public class PullRefreshDrawable extends RefreshDrawable {
    private static final long TURN_DURATION = 1000;

    private final Paint paint;
    private final RectF ringBounds = new RectF();
    private int[] colors;
    private int top;
    private float progress;
    private boolean running;
    private long startTime;

    public PullRefreshDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(toPixels(3));
        colors = new int[]{ContextCompat.getColor(context, R.color.primary_blue)};
    }

    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics());
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidateSelf();
        }
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        top += offset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring sits in the gap above the content, centred in the final offset.
        int size = toPixels(30);
        int finalOffset = refreshLayout().getFinalOffset();
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().top + top - finalOffset / 2f;
        ringBounds.set(centerX - size / 2f, centerY - size / 2f, centerX + size / 2f, centerY + size / 2f);

        float rotation = 0;
        int turn = 0;
        if (running) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            turn = (int) (elapsed / TURN_DURATION);
            rotation = (elapsed % TURN_DURATION) * 360f / TURN_DURATION;
        }
        paint.setColor(colors[turn % colors.length]);

        canvas.save();
        canvas.rotate(rotation, ringBounds.centerX(), ringBounds.centerY());
        canvas.drawArc(ringBounds, 270, 340 * progress, false, paint);
        canvas.restore();

        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
