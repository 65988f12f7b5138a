package com.daltetec.sestyc.CustomWidgets.CustomPullRefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.widgets.RefreshDrawable;
import app.widgets.SpinnerDrawable;

/**
 * Pull-to-refresh container for one content view. Pulling down while the content is scrolled to
 * its top moves the content down and fills the refresh drawable; releasing past the final offset
 * keeps the content there, starts the drawable and calls the listener. setRefreshing(false) moves
 * the content back. Disabled (setEnabled(false)) it passes every touch to the content.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int FINAL_OFFSET_DP = 64;
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_DURATION = 300;

    private final ImageView refreshView;
    private final int finalOffset;
    private final int touchSlop;

    private View target;
    private RefreshDrawable refreshDrawable;
    private OnRefreshListener listener;
    private ValueAnimator offsetAnimator;

    private boolean refreshing;
    private boolean dragging;
    private float initialMotionY;
    private int activePointerId = -1;
    private int currentOffsetTop;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        finalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FINAL_OFFSET_DP,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshView = new ImageView(context);
        refreshView.setVisibility(View.GONE);
        addView(refreshView, 0);
        setRefreshDrawable(new SpinnerDrawable(context, this));
    }

    /**
     * The distance in pixels the content rests at while refreshing; also the pull that refreshes.
     */
    public int getFinalOffset() {
        return finalOffset;
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        setRefreshing(false);
        if (refreshDrawable != null) {
            refreshDrawable.stop();
        }
        refreshDrawable = drawable;
        refreshView.setImageDrawable(drawable);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refresh state from code; the listener is not called.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        this.refreshing = refreshing;
        ensureTarget();
        if (refreshing) {
            showRefreshView();
            if (refreshDrawable != null) {
                refreshDrawable.setProgress(1f);
                refreshDrawable.start();
            }
            animateOffsetTo(finalOffset, notify);
        } else {
            if (refreshDrawable != null) {
                refreshDrawable.stop();
            }
            animateOffsetTo(0, false);
        }
    }

    private void animateOffsetTo(int offset, final boolean notify) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffsetTop, offset);
        offsetAnimator.setDuration(ANIMATION_DURATION);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(animation -> setTargetOffsetTop((Integer) animation.getAnimatedValue()));
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (!refreshing) {
                    refreshView.setVisibility(View.GONE);
                } else if (notify && listener != null) {
                    listener.onRefresh();
                }
            }
        });
        offsetAnimator.start();
    }

    private void setTargetOffsetTop(int offsetTop) {
        int delta = offsetTop - currentOffsetTop;
        currentOffsetTop = offsetTop;
        if (target != null) {
            target.offsetTopAndBottom(delta);
        }
        if (refreshDrawable != null) {
            refreshDrawable.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    /**
     * The indicator is shown only once the layout has a size: the drawable gets its bounds from
     * the indicator view's layout and cannot draw before. onLayout shows it for a refresh that
     * started earlier.
     */
    private void showRefreshView() {
        if (getWidth() > 0 && getHeight() > 0) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    private void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != refreshView) {
                    target = child;
                    break;
                }
            }
        }
    }

    private boolean canChildScrollUp() {
        return target != null && target.canScrollVertically(-1);
    }

    /**
     * Wraps its content: wrap_content takes the content's height (0 without content), a fixed or
     * match_parent size is kept. The content and the indicator then fill the layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureTarget();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (target != null && target.getVisibility() != View.GONE) {
            measureChild(target, widthMeasureSpec, heightMeasureSpec);
            contentWidth = target.getMeasuredWidth();
            contentHeight = target.getMeasuredHeight();
        }
        int width = resolveSize(contentWidth + horizontalPadding, widthMeasureSpec);
        int height = resolveSize(contentHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width - horizontalPadding, 0), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height - verticalPadding, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        refreshView.layout(left, top, right, bottom);
        if (refreshing && refreshView.getVisibility() != View.VISIBLE) {
            showRefreshView();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshView) {
                child.layout(left, top + currentOffsetTop, right, bottom + currentOffsetTop);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialMotionY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                if (ev.getY(index) - initialMotionY > touchSlop && !dragging) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = -1;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialMotionY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float overScroll = (ev.getY(index) - initialMotionY) * DRAG_RATE;
                if (!dragging && overScroll > touchSlop * DRAG_RATE) {
                    dragging = true;
                }
                if (dragging) {
                    float progress = Math.min(1f, Math.max(0f, overScroll / finalOffset));
                    showRefreshView();
                    if (refreshDrawable != null) {
                        refreshDrawable.setProgress(progress);
                    }
                    // The content follows the finger up to one and a half times the final offset.
                    int offset = (int) Math.min(Math.max(overScroll, 0), finalOffset * 1.5f);
                    setTargetOffsetTop(offset);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int index = ev.findPointerIndex(activePointerId);
                activePointerId = -1;
                if (!dragging || index < 0) {
                    dragging = false;
                    return false;
                }
                dragging = false;
                float overScroll = (ev.getY(index) - initialMotionY) * DRAG_RATE;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && overScroll > finalOffset) {
                    setRefreshing(true, true);
                } else {
                    refreshing = false;
                    animateOffsetTo(0, false);
                }
                return true;
            }
        }
        return true;
    }
}
