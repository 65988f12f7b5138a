// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard (no server, no media). callUser rings the callee's client when it is on line in this process
// (onIncomingCall on the main looper); otherwise the call keeps progressing until it is hung up.
package com.sinch.android.rtc.calling;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallClient {
    private static final Map<String, CallClient> ONLINE = new ConcurrentHashMap<>();

    private final String localUserId;
    private final List<CallClientListener> listeners = new CopyOnWriteArrayList<>();
    final Map<String, Call> calls = new ConcurrentHashMap<>();

    /** Made by SinchClient for its user. */
    public CallClient(String localUserId) {
        this.localUserId = localUserId;
    }

    /** SinchClient.start/terminate: on line, the client can be rung; going off line hangs up its calls. */
    public void setOnline(boolean online) {
        if (online) {
            ONLINE.put(localUserId, this);
        } else {
            ONLINE.remove(localUserId, this);
            for (Call call : calls.values()) call.hangup();
        }
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    public void removeCallClientListener(CallClientListener listener) {
        listeners.remove(listener);
    }

    public Call getCall(String callId) {
        return calls.get(callId);
    }

    public Call callUser(String userId) {
        return place(userId, false);
    }

    public Call callUserVideo(String userId) {
        return place(userId, true);
    }

    private Call place(String remoteUserId, boolean video) {
        String callId = UUID.randomUUID().toString();
        Call outgoing = new Call(this, callId, remoteUserId, video, false);
        calls.put(callId, outgoing);
        outgoing.progress();
        CallClient callee = ONLINE.get(remoteUserId);
        if (callee != null && callee != this) {
            Call incoming = new Call(callee, callId, localUserId, video, true);
            outgoing.peer = incoming;
            incoming.peer = outgoing;
            callee.calls.put(callId, incoming);
            incoming.progress();
            Call.postMain(() -> {
                for (CallClientListener l : callee.listeners) l.onIncomingCall(callee, incoming);
            });
        }
        return outgoing;
    }
}
