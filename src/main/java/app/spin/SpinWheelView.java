package app.spin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.Objects.SpinPrize;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The daily spin wheel: one slice per prize, clockwise from the top, each labelled with its amount.
 * A fixed pointer at the top marks the slice the wheel stops on.
 */
public class SpinWheelView extends View {

    private static final int FULL_TURNS = 5;
    private static final long SPIN_DURATION = 4000;

    private final ArrayList<SpinPrize> prizes = new ArrayList<>();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();
    private final Path pointer = new Path();
    private final int[] sliceColors;
    /**
     * The wheel is drawn turned by this angle; the pointer is not.
     */
    private float wheelRotation;

    public SpinWheelView(Context context) {
        super(context);
        sliceColors = new int[]{
                ContextCompat.getColor(context, R.color.primary_blue),
                ContextCompat.getColor(context, R.color.secondary_blue)
        };
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        pointerPaint.setColor(ContextCompat.getColor(context, R.color.font_primary_light));
    }

    public void setPrizes(ArrayList<SpinPrize> prizes) {
        this.prizes.clear();
        this.prizes.addAll(prizes);
        invalidate();
    }

    /**
     * Used by the spin animation.
     */
    public void setWheelRotation(float wheelRotation) {
        this.wheelRotation = wheelRotation;
        invalidate();
    }

    public float getWheelRotation() {
        return wheelRotation;
    }

    /**
     * Turns the wheel a few full turns and stops with the slice of prizeId under the pointer. An
     * unknown prize id stops on the first slice. onEnd runs once the wheel stands still.
     */
    public void spinTo(int prizeId, Runnable onEnd) {
        int index = 0;
        for (int i = 0; i < prizes.size(); i++) {
            if (prizes.get(i).getId() == prizeId) {
                index = i;
                break;
            }
        }
        float sweep = prizes.isEmpty() ? 360f : 360f / prizes.size();
        // Slice i is centred at (i + 0.5) * sweep clockwise from the top, so turning the wheel back
        // by that angle brings it under the pointer.
        float target = FULL_TURNS * 360f - (index + 0.5f) * sweep;

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "wheelRotation", 0f, target);
        animator.setDuration(SPIN_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, as wide as allowed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0 || prizes.isEmpty()) return;

        float inset = size * 0.08f;
        wheelBounds.set(inset, inset, size - inset, size - inset);
        float centerX = wheelBounds.centerX();
        float centerY = wheelBounds.centerY();
        float radius = wheelBounds.width() / 2f;
        float sweep = 360f / prizes.size();

        canvas.save();
        canvas.rotate(wheelRotation, centerX, centerY);
        for (int i = 0; i < prizes.size(); i++) {
            // Angles start at the top (-90 degrees) and run clockwise.
            float start = -90f + i * sweep;
            slicePaint.setColor(sliceColors[i % sliceColors.length]);
            canvas.drawArc(wheelBounds, start, sweep, true, slicePaint);

            double middle = Math.toRadians(start + sweep / 2f);
            float labelX = centerX + (float) (Math.cos(middle) * radius * 0.65f);
            float labelY = centerY + (float) (Math.sin(middle) * radius * 0.65f) - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(String.valueOf(prizes.get(i).getPrize()), labelX, labelY, textPaint);
        }
        canvas.restore();

        // The pointer at the top, pointing down into the wheel.
        pointer.reset();
        pointer.moveTo(centerX - inset / 2f, 0);
        pointer.lineTo(centerX + inset / 2f, 0);
        pointer.lineTo(centerX, inset * 1.5f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
