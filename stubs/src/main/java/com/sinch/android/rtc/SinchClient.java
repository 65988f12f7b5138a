// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: start() puts the client on line under its user id and reports onClientStarted on the main
// looper; terminate() hangs up its calls and takes it off line.
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.video.VideoController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinchClient {
    private final String userId;
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<>();
    private final CallClient callClient;
    private final VideoController videoController;
    private boolean started;

    SinchClient(Context context, String userId) {
        this.userId = userId;
        this.callClient = new CallClient(userId);
        this.videoController = new VideoController(context);
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public String getLocalUserId() {
        return userId;
    }

    public void setSupportCalling(boolean supportCalling) {
    }

    public void startListeningOnActiveConnection() {
    }

    public void stopListeningOnActiveConnection() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public void removeSinchClientListener(SinchClientListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        callClient.setOnline(true);
        postMain(() -> {
            for (SinchClientListener l : listeners) l.onClientStarted(this);
        });
    }

    public boolean isStarted() {
        return started;
    }

    public void terminate() {
        if (!started) return;
        started = false;
        callClient.setOnline(false);
        postMain(() -> {
            for (SinchClientListener l : listeners) l.onClientStopped(this);
        });
    }

    public void terminateGracefully() {
        terminate();
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
