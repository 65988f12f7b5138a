// Stand-in for code-scanner (com.budiyev.android:code-scanner), which no registry serves: the scanner. There is no camera
// here, so nothing is decoded: the preview does not start and the decode callback is only held (a test can
// fetch it with getDecodeCallback and hand it a zxing Result).
package com.budiyev.android.codescanner;

import android.content.Context;

public final class CodeScanner {
    private DecodeCallback decodeCallback;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    /** No camera: nothing to preview. */
    public void startPreview() {
    }

    /** No camera: nothing to release. */
    public void releaseResources() {
    }
}
