// Stand-in for code-scanner (com.budiyev.android:code-scanner), which no registry serves: the callback of a decoded code.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
