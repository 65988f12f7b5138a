// Stand-in for rtplibrary (com.github.pedroSG94.rtmp-rtsp-stream-client-java), which no registry serves: the
// connection events of a stream.
package com.pedro.common;

public interface ConnectChecker {
    void onConnectionStarted(String url);

    void onConnectionSuccess();

    void onConnectionFailed(String reason);

    void onNewBitrate(long bitrate);

    void onDisconnect();

    void onAuthError();

    void onAuthSuccess();
}
