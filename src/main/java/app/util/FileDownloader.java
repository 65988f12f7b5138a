/*
 * Downloads a remote file into a per-app folder under the public Downloads directory through the
 * system DownloadManager, and remembers where it was saved. startDownload checks storage
 * permission, builds the URL and target path, enqueues the request and registers a
 * DownloadCompleteReceiver. When the broadcast names the enqueued id, onDownloadFinished queries
 * DownloadManager and stores the local URI in shared preferences under the file key, then shows a
 * completion toast. After that the receiver unregisters itself and the callback fires.
 * getDownloadedUri reads the stored URI back later.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.R;

import java.io.File;

/**
 * Each instance tracks one download: startDownload writes the fields below and the inner receiver
 * reads them, so a second startDownload on the same instance replaces them and the receiver
 * reference.
 */
public class FileDownloader {
    private long downloadId;
    private DownloadCompleteReceiver receiver;
    private String fileName;
    private String fileKey;
    private DownloadCallback callback;

    /**
     * Selects both the URL path and the completion message style; download() passes 103, and any
     * value other than 101 takes the same branches.
     */
    private int downloadType = 103;

    public FileDownloader(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates a throwaway instance with type 103; the caller keeps no reference to it, so
     * stopReceiver is reached only through the receiver's own completion path.
     */
    public static void download(Activity activity, String fileKey, String fileName, DownloadCallback downloadCallback) {
        FileDownloader downloader = new FileDownloader(downloadCallback);
        downloader.startDownload(activity, fileKey, fileName, 103);
    }

    private String getDescription(Context context, String fileName, int messageType) {
        if (LocaleUtils.isIndonesian(context)) {
            return "Mengunduh " + fileName + "...";
        } else {
            return "Downloading " + fileName + "...";
        }
    }

    /**
     * Type 101 maps to one bucket path and every other type to the other; fileKey is appended as
     * given.
     */
    private static String getDownloadUrl(String fileKey, int downloadType) {
        String downloadUrl;
        if (downloadType == 101) {
            downloadUrl = "https://nos.wjv-1.neo.id/media-bucket/content-file/" +  fileKey;
        } else {
            downloadUrl = "https://nos.wjv-1.neo.id/media-bucket/documents/chat/" +  fileKey;
        }
        return  downloadUrl;
    }

    private String getNotificationTitle(Context context, String fileName, int messageType) {
        if (LocaleUtils.isIndonesian(context)) {
            return "Pesan Nimbus";
        } else {
            return "Nimbus Messaging";
        }
    }

    /**
     * Type 101 shows the success-styled toast with a fixed string resource; all other types show a
     * localized message that includes the file name.
     */
    private static void showCompletionMessage(Context context, String fileName, int messageType) {
        if (messageType == 101) {
            CustomToast.make(context).setTextColor(ContextCompat.getColor(context, R.color.custom_toast_font_success))
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.custom_toast_background_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .setMessage(context.getString(R.string.success_download_image))
                    .show();
        } else {
            if (LocaleUtils.isIndonesian(context)) {
                CustomToast2.showToast(context, "Selesai Mengunduh " + fileName);
            } else {
                CustomToast2.showToast(context, "Downloaded " + fileName);
            }
        }
    }

    /**
     * The key is a fixed prefix plus fileKey, so a later download of the same key overwrites the
     * earlier URI; apply() writes asynchronously.
     */
    public static void saveDownloadedUri(Context context, String fileKey, Uri uri) {
        AppPreferences.sharedPreferences(context).edit().putString("WOILO_DOWNLOAD_" + fileKey, uri.toString()).apply();
    }

    /**
     * Returns null when no entry exists, because the stored default is the empty string.
     */
    public static Uri getDownloadedUri(Context context, String fileKey) {
        String savedUri = AppPreferences.sharedPreferences(context).getString("WOILO_DOWNLOAD_" + fileKey, "");
        if (savedUri.length() > 0) {
            Uri uri = Uri.parse(savedUri);
            if (uri != null) {
                return uri;
            }
        }
        return  null;
    }

    /**
     * Static, so it relies only on the values the receiver passes in. -1 is what getLongExtra
     * yields when the broadcast carries no id, and such a call skips the query. Only a
     * STATUS_SUCCESSFUL row records its local URI; failed or missing rows, and any exception from
     * the query, still fall through to the completion message.
     */
    private static void onDownloadFinished(Context context, long downloadId, String fileKey, String fileName, int messageType) {
        if (downloadId != -1) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                        int downloadStatus = cursor.getInt(statusIndex);
                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            String fileUri = cursor.getString(uriIndex);
                            saveDownloadedUri(context, fileKey, Uri.parse(fileUri));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        showCompletionMessage(context, fileName, messageType);
    }

    /**
     * Without write permission this only requests it with request code 101 and returns: nothing is
     * enqueued and the callback does not run, so the caller must start again after the grant. Any
     * exception during setup, including a rejected name, is logged and reported through the
     * callback as if the download had finished.
     */
    public void startDownload(Activity activity, String fileKey, String fileName, int messageType) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            try {
                // Stored before the request so the receiver can hand them to onDownloadFinished.
                this.fileKey = fileKey;
                this.fileName = fileName;
                this.downloadType = messageType;
                File folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), activity.getString(io.agora.rtc.R.string.app_name));
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // getName() drops any directory part, so "../x.pdf" becomes "x.pdf". The
                // canonical-parent check then rejects names that still resolve outside the folder,
                // such as "..".
                File target = new File(folder, new File(fileName).getName());
                File targetParent = target.getCanonicalFile().getParentFile();
                if (targetParent == null || !targetParent.equals(folder.getCanonicalFile())) {
                    throw new java.io.IOException("Invalid file name: " + fileName);
                }

                String fileUrl = getDownloadUrl(fileKey, messageType);
                String title = getNotificationTitle(activity, fileName, downloadType);
                String description = getDescription(activity, fileName, downloadType);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl))
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(title)
                        .setDescription(description)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationUri(Uri.fromFile(target));

                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = downloadManager.enqueue(request);

                // Registered after enqueue so downloadId already holds the new id when a
                // completion broadcast is compared against it.
                receiver = new DownloadCompleteReceiver();
                activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onDownloadComplete();
                }
            }
        }
    }

    /**
     * Nulls the field after unregistering, so a second call does nothing.
     */
    public void stopReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }


    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other downloads fall through because their id differs from the stored
            // one.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                onDownloadFinished(context, downloadId, fileKey, fileName, downloadType);

                // The receiver is unregistered and the callback runs after the completion
                // broadcast that names this download.
                stopReceiver(context);
                if (callback != null) {
                    callback.onDownloadComplete();
                }
            }
        }
    }

    public interface DownloadCallback {
        public void onDownloadComplete();
    }
}
