// Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which no registry serves: a plain in-process
// switchboard: builds a client (the key, secret and host are not checked).
package com.sinch.android.rtc;

import android.content.Context;

public final class SinchClientBuilder {
    private Context context;
    private String userId;

    SinchClientBuilder() {}

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClient build() {
        if (context == null || userId == null || userId.isEmpty())
            throw new IllegalStateException("context and userId must be set");
        return new SinchClient(context, userId);
    }
}
