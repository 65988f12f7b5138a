// Stand-in for rtplibrary (com.github.pedroSG94.rtmp-rtsp-stream-client-java), which no registry serves: the
// camera-to-RTMP streamer. Plain: no camera, no encoders, no RTMP. Encoders always prepare, and startStream
// reports the connection as started and then as made, on the main looper; the microphone mute is kept.
package com.pedro.rtplibrary.rtmp;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.pedro.common.ConnectChecker;
import com.pedro.rtplibrary.view.OpenGlView;

import java.util.ArrayList;
import java.util.List;

public class RtmpCamera1 {
    private final ConnectChecker connectChecker;
    private boolean streaming;
    private boolean audioMuted;

    public RtmpCamera1(OpenGlView openGlView, ConnectChecker connectChecker) {
        this.connectChecker = connectChecker;
    }

    /** The preview sizes of the back camera: 1280x720 and 640x480. */
    public List<Camera.Size> getResolutionsBack() {
        List<Camera.Size> sizes = new ArrayList<>();
        try {
            // Camera.Size is an inner class; it only holds the two numbers, so no Camera is needed.
            java.lang.reflect.Constructor<Camera.Size> c = Camera.Size.class.getDeclaredConstructor(Camera.class, int.class, int.class);
            sizes.add(c.newInstance(null, 1280, 720));
            sizes.add(c.newInstance(null, 640, 480));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return sizes;
    }

    public boolean prepareAudio() {
        return true;
    }

    public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation) {
        return true;
    }

    /** No camera: nothing to preview. */
    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void startStream(String url) {
        streaming = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            connectChecker.onConnectionStarted(url);
            if (streaming) connectChecker.onConnectionSuccess();
        });
    }

    public void stopStream() {
        streaming = false;
    }

    /** Switches between the back and the front camera; there is no camera here. */
    public void switchCamera() {
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public void enableAudio() {
        audioMuted = false;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    /** Stops the stream and the preview. */
    public void release() {
        stopStream();
        stopPreview();
    }
}
