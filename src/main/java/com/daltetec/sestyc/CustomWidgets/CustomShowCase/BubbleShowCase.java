package com.daltetec.sestyc.CustomWidgets.CustomShowCase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A tutorial bubble over the screen: the screen is dimmed except for the target view, and a
 * rounded card with an image, a title, a description and a close image points at the target
 * (below it for ArrowPosition.TOP, above it for BOTTOM). Views are built in code and laid over
 * the activity's content, so no layout is needed.
 */
public class BubbleShowCase {

    public enum ArrowPosition {TOP, BOTTOM, LEFT, RIGHT}

    public enum HighlightMode {VIEW_LAYOUT, VIEW_SURFACE}

    private final ShowCaseBuilder builder;
    private final Activity activity;
    private FrameLayout overlay;

    BubbleShowCase(ShowCaseBuilder builder) {
        this.builder = builder;
        this.activity = builder.activity;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Adds the overlay once the target has been laid out, so its position on screen is known.
     */
    void show() {
        if (builder.targetView == null || builder.targetView.getWidth() == 0) {
            if (builder.targetView != null) {
                builder.targetView.post(this::attach);
            }
            return;
        }
        attach();
    }

    private void attach() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || overlay != null) return;

        int[] contentOnScreen = new int[2];
        content.getLocationOnScreen(contentOnScreen);
        int[] targetOnScreen = new int[2];
        builder.targetView.getLocationOnScreen(targetOnScreen);
        int targetLeft = targetOnScreen[0] - contentOnScreen[0];
        int targetTop = targetOnScreen[1] - contentOnScreen[1];
        int targetWidth = builder.targetView.getWidth();
        int targetHeight = builder.targetView.getHeight();

        final RectF hole = new RectF(targetLeft, targetTop, targetLeft + targetWidth, targetTop + targetHeight);
        final float holeRadius = builder.highlightMode == HighlightMode.VIEW_SURFACE ? dp(4) : dp(12);
        final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        overlay = new FrameLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                Path dim = new Path();
                dim.setFillType(Path.FillType.EVEN_ODD);
                dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                dim.addRoundRect(hole, holeRadius, holeRadius, Path.Direction.CW);
                canvas.drawPath(dim, dimPaint);
                super.dispatchDraw(canvas);
            }
        };
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onDismissed(this);
        });

        // The target shows through a clear window cut in the dim, and a tap on it completes the step.
        View highlight = new View(activity);
        GradientDrawable window = new GradientDrawable();
        window.setColor(Color.argb(60, 255, 255, 255));
        window.setCornerRadius(builder.highlightMode == HighlightMode.VIEW_SURFACE ? dp(4) : dp(12));
        highlight.setBackground(window);
        FrameLayout.LayoutParams highlightParams = new FrameLayout.LayoutParams(targetWidth, targetHeight);
        highlightParams.leftMargin = targetLeft;
        highlightParams.topMargin = targetTop;
        highlight.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onCompleted(this);
        });
        overlay.addView(highlight, highlightParams);

        overlay.addView(buildBubble(), bubbleParams(content, targetTop, targetHeight));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FrameLayout.LayoutParams bubbleParams(ViewGroup content, int targetTop, int targetHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(16);
        params.rightMargin = dp(16);
        if (builder.arrowPosition == ArrowPosition.BOTTOM) {
            // Above the target.
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = Math.max(0, content.getHeight() - targetTop) + dp(8);
        } else {
            // Below the target.
            params.gravity = Gravity.TOP;
            params.topMargin = targetTop + targetHeight + dp(8);
        }
        return params;
    }

    private View buildBubble() {
        LinearLayout bubble = new LinearLayout(activity);
        bubble.setOrientation(LinearLayout.HORIZONTAL);
        bubble.setPadding(dp(12), dp(12), dp(12), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(activity, builder.backgroundColorResourceId));
        background.setCornerRadius(dp(10));
        bubble.setBackground(background);
        bubble.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onSkipped(this);
        });

        if (builder.image != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageDrawable(builder.image);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            imageParams.rightMargin = dp(10);
            bubble.addView(imageView, imageParams);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(builder.textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
        titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        TextView descriptionView = new TextView(activity);
        descriptionView.setText(builder.description);
        descriptionView.setTextColor(builder.textColor);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.descriptionTextSize);
        texts.addView(titleView);
        texts.addView(descriptionView);
        bubble.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (builder.closeActionImage != null) {
            ImageView closeView = new ImageView(activity);
            closeView.setImageDrawable(builder.closeActionImage);
            closeView.setOnClickListener(v -> {
                if (builder.listener != null) builder.listener.onClosed(this);
            });
            bubble.addView(closeView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        }
        return bubble;
    }

    /**
     * Takes the bubble and the dim off the screen. Safe to call more than once.
     */
    public void dismiss() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
