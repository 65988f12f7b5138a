// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), whose served version drags in
// androidx.core 1.13: measures nothing and passes the connection through.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
