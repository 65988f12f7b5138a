// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard (no camera, no media): the local and remote video are plain black views.
package com.sinch.android.rtc.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class VideoController {
    private final View localView;
    private final View remoteView;

    public VideoController(Context context) {
        localView = new View(context);
        localView.setBackgroundColor(Color.BLACK);
        remoteView = new View(context);
        remoteView.setBackgroundColor(Color.BLACK);
    }

    public View getLocalView() {
        return localView;
    }

    public View getRemoteView() {
        return remoteView;
    }

    /** Switches between the front and the back camera; there is no camera here. */
    public void toggleCaptureDevicePosition() {
    }
}
