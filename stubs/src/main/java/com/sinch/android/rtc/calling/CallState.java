// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: the state of a call.
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING, PROGRESSING, ESTABLISHED, ENDED
}
