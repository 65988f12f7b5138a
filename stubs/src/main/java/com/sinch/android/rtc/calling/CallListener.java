// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: the events of a call.
package com.sinch.android.rtc.calling;

public interface CallListener {
    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
