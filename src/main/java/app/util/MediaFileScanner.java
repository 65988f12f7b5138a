package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/*
Notifies the media scanner about a file so the system indexes it, then disconnects once the scan completes.
 */
public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection scanner;
    private final File file;

    public MediaFileScanner(Context context, File file) {
        this.file = file;
        scanner = new MediaScannerConnection(context, this);
        // The scan cannot start here because connect() returns before the service is bound. It is
        // issued from onMediaScannerConnected instead.
        scanner.connect();

    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Each instance scans one file, so the connection is released after the first completed
        // scan.
        scanner.disconnect();
    }
}
