// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard (no server, no media): clients started in this process reach each other by user id.
package com.sinch.android.rtc;

public final class Sinch {
    private Sinch() {}

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
