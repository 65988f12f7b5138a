// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: the details of a call.
package com.sinch.android.rtc.calling;

public class CallDetails {
    private final boolean videoOffered;
    private volatile long establishedTime;
    private volatile long endedTime;
    private volatile CallEndCause endCause = CallEndCause.NONE;

    CallDetails(boolean videoOffered) {
        this.videoOffered = videoOffered;
    }

    void established() {
        establishedTime = System.currentTimeMillis();
    }

    void ended(CallEndCause cause) {
        endedTime = System.currentTimeMillis();
        endCause = cause;
    }

    public boolean isVideoOffered() {
        return videoOffered;
    }

    public CallEndCause getEndCause() {
        return endCause;
    }

    /** Seconds from establishing to the end (0 if never established). */
    public int getDuration() {
        return establishedTime == 0 || endedTime == 0 ? 0 : (int) ((endedTime - establishedTime) / 1000);
    }
}
