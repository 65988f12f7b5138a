// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard (no media). Both ends of a call hear its events on the main looper: answer() establishes it
// (a video call first adds its video track), hangup() ends it on both ends.
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.video.VideoCallListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Call {
    private final CallClient owner;
    private final String callId;
    private final String remoteUserId;
    private final boolean incoming;
    private final CallDetails details;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private volatile CallState state = CallState.INITIATING;
    Call peer;

    Call(CallClient owner, String callId, String remoteUserId, boolean video, boolean incoming) {
        this.owner = owner;
        this.callId = callId;
        this.remoteUserId = remoteUserId;
        this.incoming = incoming;
        this.details = new CallDetails(video);
    }

    static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void removeCallListener(CallListener listener) {
        listeners.remove(listener);
    }

    /** Answers an incoming call that is still ringing. */
    public void answer() {
        if (!incoming || state != CallState.PROGRESSING) return;
        establish();
        if (peer != null) peer.establish();
    }

    /** Ends the call on both ends: hung up once established, denied by the callee, canceled by the caller. */
    public void hangup() {
        if (state == CallState.ENDED) return;
        CallEndCause cause = state == CallState.ESTABLISHED ? CallEndCause.HUNG_UP
                : incoming ? CallEndCause.DENIED : CallEndCause.CANCELED;
        end(cause);
        if (peer != null) peer.end(cause);
    }

    public void pauseVideo() {
        if (peer != null && state == CallState.ESTABLISHED) peer.fireVideo(false);
    }

    public void resumeVideo() {
        if (peer != null && state == CallState.ESTABLISHED) peer.fireVideo(true);
    }

    void progress() {
        state = CallState.PROGRESSING;
        postMain(() -> {
            for (CallListener l : listeners) l.onCallProgressing(this);
        });
    }

    private void establish() {
        state = CallState.ESTABLISHED;
        details.established();
        postMain(() -> {
            for (CallListener l : listeners) {
                if (details.isVideoOffered() && l instanceof VideoCallListener)
                    ((VideoCallListener) l).onVideoTrackAdded(this);
                l.onCallEstablished(this);
            }
        });
    }

    private void end(CallEndCause cause) {
        if (state == CallState.ENDED) return;
        state = CallState.ENDED;
        details.ended(cause);
        owner.calls.remove(callId, this);
        postMain(() -> {
            for (CallListener l : listeners) l.onCallEnded(this);
        });
    }

    private void fireVideo(boolean resumed) {
        postMain(() -> {
            for (CallListener l : listeners) {
                if (!(l instanceof VideoCallListener)) continue;
                if (resumed) ((VideoCallListener) l).onVideoTrackResumed(this);
                else ((VideoCallListener) l).onVideoTrackPaused(this);
            }
        });
    }
}
