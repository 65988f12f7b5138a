/*
 * Draws the pull-to-refresh indicator as a rounded blue arc. While pulling, setProgress grows the
 * arc's sweep; after start, draw rotates the arc one step per frame and invalidates itself to
 * request the next frame. onBoundsChange must run before draw, because it builds arcBounds from
 * the layout's final offset. stop ends the loop and resets rotation.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.R;

public class SpinnerDrawable extends RefreshDrawable {
    private final Path path;
    private final Context context;
    private final Paint paint;
    private RectF arcBounds;
    private float rotation;
    private int arcWidth;
    private int arcHeight;
    private float sweepAngle;
    private int frame;
    private boolean running;

    public SpinnerDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(toPixels(3));
        paint.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();
    }

    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics());
    }

    private void drawArc(Canvas canvas) {
        path.reset();
        // Angle 270 puts the arc's start at the top of the bounds, since Android measures angles
        // clockwise from three o'clock.
        path.arcTo(arcBounds, 270, sweepAngle, true);
        canvas.drawPath(path, paint);
    }

    private void updateFrame(int frame) {
        // One full turn takes 50 frames. For example, frame 75 gives 25/50 = 0.5, which is a
        // rotation of 180 degrees.
        float rawProgress = (frame % 50);
        float progress = rawProgress / 50;
        paint.setColor(context.getResources().getColor(R.color.primary_blue));
        rotation = progress * 360;
    }

    @Override
    public void setColorSchemeColors(int[] colors) {

    }

    @Override
    public void offsetTopAndBottom(int offset) {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, arcBounds.centerX(), arcBounds.centerY());
        drawArc(canvas);
        canvas.restore();
        if (running) {
            frame = frame >= 200 ? 0 : frame + 1;
            updateFrame(frame);
            invalidateSelf();
        }
    }

    @Override
    public void setProgress(float progress) {
        paint.setColor(context.getResources().getColor(R.color.primary_blue));
        // A full pull gives a 340-degree sweep, leaving a gap so the arc never closes into a ring.
        // A progress of 0.5 gives 170 degrees.
        sweepAngle = 340 * progress;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The arc box is a square whose side is the layout's final offset, centred horizontally,
        // then inset by 15dp on each side. For example, a 200px offset at density 2 leaves a 140px
        // square.
        arcHeight = arcWidth = refreshLayout().getFinalOffset();
        arcBounds = new RectF(
                bounds.width() / 2 - arcWidth / 2,
                bounds.top,
                bounds.width() / 2 + arcWidth / 2,
                bounds.top + arcHeight);
        arcBounds.inset(toPixels(15), toPixels(15));
    }

    @Override
    public void start() {
        // Frame 50 maps to rotation 0, so spinning begins from the current upright arc.
        frame = 50;
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        // Resetting rotation makes the next pull draw the arc from the top again.
        rotation = 0;
    }
}
