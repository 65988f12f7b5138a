/*
 * On each incoming intent, and only while Wi-Fi is connected, downloads one image from a fixed
 * content URL built from the "image_url" extra and saves it as a JPEG in a "Sestyc Messenger"
 * folder on external storage. It then passes the file to the media scanner and records its path in
 * the "sestyc" preferences under a key derived from the image URL. onHandleIntent only stores the
 * extras in shared fields and starts an AsyncTask, so the intent handler returns before the
 * download finishes.
 */
package com.daltetec.sestyc.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.util.MediaFileScanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class ImageAutoDownloaderService extends IntentService {
    /**
     * Overwritten by every intent; the task reads both fields once, when it is constructed.
     */
    String imageUrl;
    String chatRoomId;

    public ImageAutoDownloaderService() {
        super("image auto downloader");
    }

    // store the downloaded image to preference
    private void saveImageUri(File imageUri, String imageUrl) {
        String imageUriString = imageUri.toString();
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("image_uri_" + imageUrl, imageUriString);
        editor.apply();
    }

    /**
     * The "sestyc" file is shared with the secondary downloader and the token service, which
     * stores "fcm_token" in it.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "sestyc", Context.MODE_PRIVATE
        );
    }

    private void notifyMediaScanner(File path) {
        new MediaFileScanner(this, path);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        imageUrl = intent.getStringExtra("image_url");
        chatRoomId = intent.getStringExtra("chat_room_id");
        // Only the Wi-Fi network's state is checked, so on mobile data no download starts and the
        // intent is dropped.
        NetworkInfo wifiInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.isConnected()) {
            // The extra is appended unchanged, so "abc.jpg" becomes ".../content_file/abc.jpg".
            String linkFile = "https://app.example/app/content_file/" + imageUrl;
            // The task copies imageUrl and chatRoomId from the service fields when it is created,
            // so a later intent does not change them.
            new ImageDownloadTask().execute(linkFile);
        }

    }

    class ImageDownloadTask extends AsyncTask<String, String, String> {
        final String taskImageUrl = imageUrl;
        final String taskChatRoomId = chatRoomId;

        @Override
        protected String doInBackground(String... aurl) {
            try {
                Environment.getExternalStorageDirectory().toString();

                // If the folder cannot be created, mkdirs' result is ignored and the later
                // FileOutputStream throws, which lands in the catch below.
                File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Messenger");
                if (!directory.exists()) {
                    new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Messenger/").mkdirs();
                    Log.e("directory", "not existed, create new");
                }

                Long tsLong = System.currentTimeMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // Name is "sestyc_image_" plus a 14-digit local time plus the chat room id, so two
                // downloads for the same room within one second get the same name and the second
                // overwrites the first.
                String strMethod = "sestyc_image_" + sdf.format(tsLong) + taskChatRoomId + ".jpg";
                Log.e("fileName", strMethod);

                int count;
                System.out.println("Downloading");
                URL url = new URL(aurl[0]);
                URLConnection cn = url.openConnection();
                cn.connect();
                File output = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Messenger/" + strMethod);
                // The bytes come from the separate stream opened by url.openStream(), not from cn;
                // try-with-resources closes both streams even when the copy throws.
                try (InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                     OutputStream outputDestination = new FileOutputStream(output)) {
                    byte data[] = new byte[1024];
                    // Copies up to 1024 bytes per pass until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1) {
                        outputDestination.write(data, 0, count);
                    }

                    outputDestination.flush();
                }
                Log.e("downloaded_image_uri", output.toString());

                // scan the downloaded file
                notifyMediaScanner(output);

                // save image uri for later use
                saveImageUri(output, taskImageUrl);

            } catch (Exception e) {
                // On any failure the scanner and preference steps are skipped, though a partly
                // written file may remain.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            System.out.println("Downloaded");
            Log.e("imageDownloading", "downloaded");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            Log.e("imageDownloading", "starting");
        }

    }

}
