// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: client events.
package com.sinch.android.rtc;

public interface SinchClientListener {
    void onClientStarted(SinchClient client);

    void onClientStopped(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);
}
