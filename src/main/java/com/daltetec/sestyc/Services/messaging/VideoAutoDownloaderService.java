/*
 * Downloads a chat video over Wi-Fi into a folder on external storage when an intent arrives.
 * onHandleIntent reads the video name, checks that the Wi-Fi network reports connected, and starts
 * a VideoDownloadTask with the full URL and the name. The task creates the folder if needed and
 * streams the response into a file named from the current time. It then hands the file to
 * MediaFileScanner and records the name-to-path pair through DownloadSettings. The task reads the
 * downloadSettings field, so onHandleIntent assigns it before starting the task.
 */
package com.daltetec.sestyc.Services.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.util.MediaFileScanner;
import com.daltetec.sestyc.Services.DownloadSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class VideoAutoDownloaderService extends IntentService {

    /**
     * Assigned anew on each handled intent and read by the download task to store where a video
     * was saved.
     */
    DownloadSettings downloadSettings;
    /**
     * Name from the most recent intent; it is both the last URL segment and the key stored with
     * the saved path.
     */
    String videoName;

    public VideoAutoDownloaderService(){
        super("video auto download service");
    }

    class VideoDownloadTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            Log.e("videoDownloading","starting");
        }

        @Override
        protected String doInBackground(String... url) {
            int count;
            try {

                // The folder is created only when missing, and mkdirs also creates any absent
                // parent directories.
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Videos");
                if (!dir.exists()) {
                    File temp = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Videos/");
                    temp.mkdirs();
                    Log.e("directory","not existed, create new");
                }

                long unixTime = System.currentTimeMillis();

                // Names have millisecond resolution and a 24-hour hour field. Downloads started in
                // the same millisecond get the same name, and the later file replaces the earlier.
                String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(unixTime);
                fileName = fileName+".mp4";

                Log.e("fileName", fileName);

                System.out.println("Downloading");
                // url[0] is the full address to fetch and url[1] is the video name used as the
                // library key, in the order onHandleIntent passes them.
                URL linkUrl = new URL(url[0]);
                URLConnection connection = linkUrl.openConnection();
                connection.connect();

                File videoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Videos/"+fileName);
                // The 8192-byte buffered stream is copied in 1024-byte chunks until read returns
                // -1 at end of stream. Try-with-resources closes both streams whether or not the
                // copy succeeds.
                try (InputStream input = new BufferedInputStream(linkUrl.openStream(), 8192);
                     OutputStream output = new FileOutputStream(videoFile)) {
                    byte data[] = new byte[1024];

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }

                //scan
                scanMediaFile(videoFile);

                //save to library
                downloadSettings.saveVideoPath(url[1], videoFile.toString());

                // A non-null path is how onPostExecute tells success from failure.
                return videoFile.toString();

            } catch (Exception e) {
                // Any failure in URL parsing, connecting, writing or saving is logged here, and
                // the method falls through to return null.
                Log.e("Error: ", "video download failed", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (file_url == null) {
                Log.e("videoDownloading","failed");
                return;
            }
            System.out.println("Downloaded");
            Log.e("videoDownloading","downloaded");
        }

    }

    /**
     * Passes the finished file, with this service as context, to the MediaFileScanner constructor.
     */
    private void scanMediaFile(File photo) {
        MediaFileScanner scanner = new MediaFileScanner(this, photo);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        downloadSettings = new DownloadSettings(this);

        videoName = intent.getStringExtra("video_name");
        String chatRoomId = intent.getStringExtra("chat_room_id");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is checked, so when only mobile data is available the intent ends
        // without a download.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean connected;

        if (info != null && info.isConnected()) {
            connected = true;
        } else {
            connected = false;
        }

        if (connected) {
            // The URL is the fixed base plus the video name. The name is passed again as the
            // second parameter so the task can store it with the path.
            new VideoDownloadTask().execute("https://messaging.example/app/content_file_video/"+videoName, videoName);
        }
    }
}
