package app.widgets;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;

/**
 * The indicator a PullRefreshLayout shows above its content. While the user pulls, the layout
 * reports the pull as a progress from 0 to 1 and the distance the content moved; while it is
 * refreshing the layout starts the drawable and stops it when the refresh ends.
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {
    private final Context context;
    private final PullRefreshLayout refreshLayout;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context context() {
        return context;
    }

    public PullRefreshLayout refreshLayout() {
        return refreshLayout;
    }

    /**
     * How far the pull has come towards the refresh point: 0 at rest, 1 once releasing refreshes.
     */
    public abstract void setProgress(float progress);

    public abstract void setColorSchemeColors(int[] colors);

    /**
     * The content moved by offset pixels (down when positive).
     */
    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
