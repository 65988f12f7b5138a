// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), whose served version drags in
// androidx.core 1.13: measures nothing and executes the call as it is.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {}

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
