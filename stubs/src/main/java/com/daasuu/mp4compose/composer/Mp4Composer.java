// Stand-in for Mp4Composer-android (com.daasuu.mp4compose), which no registry serves. Without MediaCodec here
// nothing is transcoded or flipped: composing copies the source file to the destination on a worker thread,
// reporting progress by the bytes copied, then completion (or the failure).
package com.daasuu.mp4compose.composer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class Mp4Composer {
    private final String srcPath;
    private final String destPath;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer flipHorizontal(boolean flipHorizontal) {
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::compose, "Mp4Composer").start();
        return this;
    }

    private void compose() {
        try (FileInputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            FileChannel channel = in.getChannel();
            long total = channel.size();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null && total > 0) listener.onProgress((double) done / total);
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onFailed(e);
            return;
        }
        if (listener != null) listener.onCompleted();
    }

    public interface Listener {
        /** Progress from 0 to 1. */
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }
}
