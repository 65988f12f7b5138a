// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: a client error.
package com.sinch.android.rtc;

public class SinchError {
    private final int code;
    private final String message;

    public SinchError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
