/*
 * Downloads a chat video into a folder under the public DCIM directory on IntentService's worker
 * thread. The Intent's video URL or bare file name, chat type and room id go into fields that
 * onVideoDownloaded reads after the copy. On success the file is media-scanned, a toast names the
 * folder and the path is saved against the source URL. On success or failure the room's
 * downloading count is lowered in the private or group store and a "videoDownloaded" local
 * broadcast carries the room id and chat type.
 */
package com.daltetec.sestyc.Services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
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

public class DownloadVideoService extends IntentService {

    /**
     * Has a leading "/" since it is appended to the DCIM path and shown in the toast as is.
     */
    private final String folderName = "/Lumo Videos";


    String videoUrl;
    String chatType;
    String chatRoomId;


    public DownloadVideoService() {
        super("Download Video Service");
    }


    /**
     * A null path means the download failed: no toast is shown and nothing is saved, but the
     * counter still goes down and the broadcast is sent, so the room's banner goes.
     */
    private void onVideoDownloaded(String uri) {

        if (uri != null) {
            CustomToast2.showToast(this, this.getString(R.string.video_saved_to) + " " + folderName);
            // A plain path string parses to a Uri with no scheme.
            FileDownloader.saveDownloadedUri(this, videoUrl, Uri.parse(uri));
        }

        // chatType must not be null; any value but "private_chat" goes to the group store.
        if (chatType.equals("private_chat")) {
            new PrivateChatManager(this).decrementDownloading(chatRoomId);
        }
        else {
            new GroupChatStore(this).decrementDownloading(chatRoomId);
        }


        Intent finish = new Intent("videoDownloaded");
        finish.putExtra("chatRoomId", chatRoomId);
        finish.putExtra("chatType", chatType);

        LocalBroadcastManager.getInstance(this).sendBroadcast(finish);

    }




    private void scanMedia(File file) {
        new MediaFileScanner(this, file);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // All three extras are needed; videoUrl and chatType are dereferenced later.
        videoUrl = intent.getStringExtra("videoUrl");
        chatType = intent.getStringExtra("chatType");
        chatRoomId = intent.getStringExtra("chatRoomId");


        CustomToast2.makeToast(this, getString(R.string.downloading_video), Toast.LENGTH_LONG).show();
        try {



            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + folderName);
            if (!file.exists()) {
                file.mkdirs();
            }


            long ts = System.currentTimeMillis();

            // Names use millisecond resolution and a 24-hour hour, so each download gets its
            // own name.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // Gives lumo_messenger_, 17 digits from year to millisecond, then .mp4.
            String fileName = "lumo_messenger_" + format.format(ts) + ".mp4";


            System.out.println("Downloading");


            // The chat screens hand over the video's full URL; a bare file name is looked up in
            // the video folder.
            URL url = new URL(videoUrl.startsWith("http") ? videoUrl : "https://nos.wjv-1.neo.id/lumo-main/content-file-video/" + videoUrl);


            // The connection is wrapped for Firebase Performance timing; the copy reads from a
            // stream opened by FirebasePerfUrlConnection.openStream.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();


            File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + folderName + "/" + fileName);
            try (InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                 OutputStream output = new FileOutputStream(newFile)) {


            byte data[] = new byte[1024];



            int count;
            // Only count bytes of each read are written, since a read may fill less than the
            // 1024-byte array.
            while ((count = input.read(data)) != -1) {

                output.write(data, 0, count);


            }

            output.flush();
            }



            scanMedia(newFile);
            // The callback gets the path as a string; it runs after the streams close, so the file
            // is complete.
            onVideoDownloaded(newFile.toString());

        } catch (Exception e) {
            // Any failure, including a bad URL, network or write error, calls the callback with
            // null so the count and broadcast still happen.
            e.printStackTrace();
            onVideoDownloaded(null);
        }
    }
}
