// Stand-in for rtplibrary (com.github.pedroSG94.rtmp-rtsp-stream-client-java), which no registry serves: the
// camera preview view, a plain SurfaceView here (no OpenGL rendering, no camera).
package com.pedro.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OpenGlView extends SurfaceView {
    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the GL renderer; there is none here. */
    public void init() {
    }
}
