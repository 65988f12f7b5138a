package app.messaging;

import android.app.Activity;
import android.net.Uri;

import app.util.FileDownloader;
import app.util.FileOpener;

public class ChatFileOpener {

    /**
     * Looks the file up again after the download and opens it only if it is now found.
     */
    private static void openFile(Activity activity, String fileName) {
        Uri fileUri = FileDownloader.getDownloadedUri(activity, fileName);
        if (fileUri != null) {
            FileOpener.openFile(activity, fileUri);
        }
    }

    /**
     * Open a local file immediately, or download it first then open it.
     */
    public static void openFileOrPrompt(Activity activity, String fileName, String originalFileName) {
        // A local copy is opened at once, with no download.
        Uri localUri = FileDownloader.getDownloadedUri(activity, fileName);

        if (localUri != null) {
            FileOpener.openFile(activity, localUri);
        } else {
            FileDownloader.download(activity, fileName, originalFileName, () -> openFile(activity, fileName));
        }
    }
}
