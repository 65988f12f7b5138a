/*
 * Downloads a chat image into a folder under the public DCIM directory on IntentService's worker
 * thread and reports the result. The Intent's image URL or bare file name, chat type and room id
 * are kept in fields that onImageDownloaded reads, so they are set first. On success the file is
 * media-scanned, two toasts are shown and its path is saved against the source URL. On success or
 * failure the room's downloading count is lowered in the private or group store and an
 * "imageDownloaded" local broadcast carries the room id and chat type.
 */
package com.daltetec.sestyc.Services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.FileDownloader;
import app.util.MediaFileScanner;

import com.daltetec.sestyc.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class DownloadImageService extends IntentService {

    private final String folderName = "/Lumo Images";


    /**
     * Overwritten for each Intent; IntentService handles one at a time, so a job's values stay put
     * while it runs.
     */
    String imageUrl;
    String chatType;
    String chatRoomId;


    public DownloadImageService() {
        super("Download Image Service");
    }


    /**
     * A null file means the download failed: no toast is shown and nothing is saved, but the
     * counter still goes down and the broadcast is sent, so the room's banner goes.
     */
    private void onImageDownloaded(File uri) {
        if (uri != null) {
            CustomToast
                    .make(this)
                    .setTextColor(ContextCompat.getColor(this, R.color.custom_toast_font_success))
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.custom_toast_background_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .setMessage(getString(R.string.success_download_image))
                    .show();




            CustomToast2.showToast(this, this.getString(R.string.image_saved_to) + " " + folderName);

            // The File's path becomes a Uri with no scheme, only a path.
            String uri2 = uri.toString();
            FileDownloader.saveDownloadedUri(this, imageUrl, Uri.parse(uri2));
        }

        // chatType must not be null here; any value but "private_chat" goes to the group store.
        if (chatType.equals("private_chat")) {
            new PrivateChatManager(this).decrementDownloading(chatRoomId);
        }
        else {
            new GroupChatStore(this).decrementDownloading(chatRoomId);
        }


        Intent finish = new Intent("imageDownloaded");
        finish.putExtra("chatRoomId", chatRoomId);
        finish.putExtra("chatType", chatType);

        LocalBroadcastManager.getInstance(this).sendBroadcast(finish);
    }




    private void scanMedia(File file) {
        new MediaFileScanner(this, file);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The service needs an Intent with all three extras; imageUrl and chatType are
        // dereferenced later.
        imageUrl = intent.getStringExtra("imageUrl");
        chatType = intent.getStringExtra("chatType");
        chatRoomId = intent.getStringExtra("chatRoomId");


        CustomToast2.makeToast(this, getString(R.string.downloading_image), Toast.LENGTH_LONG).show();
        try {

            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + folderName);
            // If mkdirs fails, opening the output file throws and the catch reports a failure.
            if (!file.exists()) {
                file.mkdirs();
            }

            long ts = System.currentTimeMillis();

            // File names have millisecond resolution and use the 24-hour "HH" field, so each
            // download gets its own name.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // Gives lumo_messenger_, then 17 digits from year to millisecond, then .jpg.
            String fileName = "lumo_messenger_" + format.format(ts) + ".jpg";


            System.out.println("Downloading");


            // The chat screens hand over the image's full URL; a bare file name is looked up in
            // the content folder.
            URL url = new URL(imageUrl.startsWith("http") ? imageUrl : "https://nos.wjv-1.neo.id/lumo-main/content-file/" + imageUrl);


            // Firebase Performance wraps the connection so the request is timed; the bytes
            // themselves come through FirebasePerfUrlConnection.openStream.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            int lengthOfFile = connection.getContentLength();

            File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + folderName + "/" + fileName);
            // try-with-resources closes both streams even when a read or write throws; the
            // exception then reaches the outer catch.
            try (InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                 OutputStream output = new FileOutputStream(newFile)) {


            // read can return fewer than 1024 bytes, so only count bytes are written; -1 marks the
            // end of the stream.
            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {

                output.write(data, 0, count);


            }

            output.flush();
            }



            scanMedia(newFile);
            onImageDownloaded(newFile);

        } catch (Exception e) {
            // Any failure, from a bad URL to a network or write error, still calls the callback
            // with null so the count and broadcast happen.
            e.printStackTrace();
            onImageDownloaded(null);
        }
    }
}
