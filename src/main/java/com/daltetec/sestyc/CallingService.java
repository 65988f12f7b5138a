package com.daltetec.sestyc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;

/**
 * Holds the calling client of the signed-in user while a call screen is bound to it. The screen
 * starts the client, then either places the call (callUser) or waits: an incoming call is the
 * other side calling back after it accepted the ring, so it is answered at once. Call events go to
 * the one CallListener the screen set, split into voice and video events by the call's type.
 */
public class CallingService extends Service {

    private static final String APP_KEY = "sestyc-calling-key";
    private static final String APP_SECRET = "sestyc-calling-secret";
    private static final String ENVIRONMENT = "clientapi.sinch.com";

    public interface CallListener {
        void onClientRegistered();

        void onClientRegistrationFailed(SinchError error);

        void onCallEstablished();

        void onCallEnded();

        void onVideoCallEstablished();

        void onVideoCallEnded();

        void onVideoTrackAdded();

        void onVideoTrackPaused();

        void onVideoTrackResumed();
    }

    private final CallBinder binder = new CallBinder();
    private SinchClient sinchClient;
    private Call currentCall;
    private CallListener callListener;

    /**
     * The bound screen's handle on the service.
     */
    public class CallBinder extends Binder {

        /**
         * Builds and starts the client for the signed-in user. A client that is already running
         * reports itself registered again, so a second screen can go on at once. Either way the
         * event comes on the main looper.
         */
        public void startClient() {
            if (sinchClient == null) {
                SessionManager session = new SessionManager(CallingService.this);
                sinchClient = Sinch.getSinchClientBuilder()
                        .context(getApplicationContext())
                        .userId(session.getUserId())
                        .applicationKey(APP_KEY)
                        .applicationSecret(APP_SECRET)
                        .environmentHost(ENVIRONMENT)
                        .build();
                sinchClient.addSinchClientListener(clientListener);
                sinchClient.getCallClient().addCallClientListener(incomingCallListener);
                sinchClient.start();
            } else if (sinchClient.isStarted()) {
                // Posted like the start event, so a listener set right after this call hears it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callListener != null) callListener.onClientRegistered();
                });
            }
        }

        /**
         * "videoCall" places a video call; any other type a voice call.
         */
        public void callUser(String userId, String callType) {
            if (sinchClient == null || !sinchClient.isStarted()) return;
            CallClient callClient = sinchClient.getCallClient();
            if ("videoCall".equals(callType)) {
                currentCall = callClient.callUserVideo(userId);
            } else {
                currentCall = callClient.callUser(userId);
            }
            currentCall.addCallListener(sinchCallListener);
        }

        public void hangUp() {
            if (currentCall != null) {
                currentCall.hangup();
            }
        }

        public VideoController getVideoController() {
            return sinchClient == null ? null : sinchClient.getVideoController();
        }

        public void setCallListener(CallListener listener) {
            callListener = listener;
        }

        public void removeCallListener() {
            callListener = null;
        }
    }

    private final SinchClientListener clientListener = new SinchClientListener() {
        @Override
        public void onClientStarted(SinchClient client) {
            Log.e("calling progress", "client started");
            if (callListener != null) callListener.onClientRegistered();
        }

        @Override
        public void onClientStopped(SinchClient client) {
            Log.e("calling progress", "client stopped");
        }

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            Log.e("calling progress", "client failed: " + error.getMessage());
            client.terminate();
            sinchClient = null;
            if (callListener != null) callListener.onClientRegistrationFailed(error);
        }
    };

    private final CallClientListener incomingCallListener = new CallClientListener() {
        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Log.e("calling progress", "incoming call from " + call.getRemoteUserId());
            // One call at a time: a second caller is turned away.
            if (currentCall != null) {
                call.hangup();
                return;
            }
            currentCall = call;
            call.addCallListener(sinchCallListener);
            call.answer();
        }
    };

    private final VideoCallListener sinchCallListener = new VideoCallListener() {
        @Override
        public void onCallProgressing(Call call) {
            Log.e("calling progress", "progressing");
        }

        @Override
        public void onCallEstablished(Call call) {
            if (callListener == null) return;
            if (call.getDetails().isVideoOffered()) callListener.onVideoCallEstablished();
            else callListener.onCallEstablished();
        }

        @Override
        public void onCallEnded(Call call) {
            Log.e("calling progress", "ended: " + call.getDetails().getEndCause());
            if (call == currentCall) currentCall = null;
            if (callListener == null) return;
            if (call.getDetails().isVideoOffered()) callListener.onVideoCallEnded();
            else callListener.onCallEnded();
        }

        @Override
        public void onVideoTrackAdded(Call call) {
            if (callListener != null) callListener.onVideoTrackAdded();
        }

        @Override
        public void onVideoTrackPaused(Call call) {
            if (callListener != null) callListener.onVideoTrackPaused();
        }

        @Override
        public void onVideoTrackResumed(Call call) {
            if (callListener != null) callListener.onVideoTrackResumed();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The last screen unbound: the call in progress ends and the client goes off line.
     */
    @Override
    public void onDestroy() {
        if (currentCall != null) {
            currentCall.hangup();
            currentCall = null;
        }
        if (sinchClient != null) {
            sinchClient.terminateGracefully();
            sinchClient = null;
        }
        super.onDestroy();
    }
}
