// Stand-in for rtplibrary (com.github.pedroSG94.rtmp-rtsp-stream-client-java), which no registry serves: the
// camera preview view, a plain SurfaceView here (no OpenGL rendering, no camera). Its surface is made when the view is
// attached to a window and dropped when it is detached, as a device's would be; there is no display behind it.
package com.pedro.rtplibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenGlView extends SurfaceView {
    private final Holder holder = new Holder();

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the GL renderer; there is none here. */
    public void init() {
    }

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (holder.surface != null) return;
            holder.surface = new Surface() {
                @Override
                public boolean isValid() {
                    return holder.surface == this;
                }
            };
            for (SurfaceHolder.Callback c : holder.callbacks) c.surfaceCreated(holder);
            for (SurfaceHolder.Callback c : holder.callbacks) c.surfaceChanged(holder, 0, getWidth(), getHeight());
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (holder.surface != null) {
            for (SurfaceHolder.Callback c : holder.callbacks) c.surfaceDestroyed(holder);
            holder.surface = null;
        }
        super.onDetachedFromWindow();
    }

    private final class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        Surface surface;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, getWidth(), getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
