// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: why a call ended.
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE, HUNG_UP, CANCELED, DENIED
}
