/*
 * Downloads one image per queued work item while Wi-Fi is connected, saving it as a JPEG in a
 * "Sestyc Messenger" folder on external storage, passing it to the media scanner and storing its
 * path in the "sestyc" preferences. Callers use start(), which packs the URL and chat room id into
 * extras and enqueues the work under job id 1001. onHandleWork writes those extras into shared
 * fields, then blocks on the AsyncTask's get(), because the task and saveImageUri read the fields
 * while they run. Work items are handled one at a time, so each download finishes before the next
 * item overwrites the fields.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.util.MediaFileScanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class ImageAutoDownloaderServiceSecondary extends JobIntentService {
    /**
     * Shared state written by onHandleWork and read by the task and saveImageUri during the
     * download.
     */
    String imageUrl;
    String chatRoomId;

    // store the downloaded image to preference
    private void saveImageUri(File imageUri) {
        String imageUriString = imageUri.toString();
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("image_uri_" + imageUrl, imageUriString);
        editor.apply();
    }

    /**
     * Convenience method to enqueue work in to this service.
     */
    private static void enqueue(Context context, Intent work) {
        enqueueWork(context, ImageAutoDownloaderServiceSecondary.class, 1001, work);
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "sestyc", Context.MODE_PRIVATE
        );
    }

    private void notifyMediaScanner(File path) {
        new MediaFileScanner(this, path);
    }

    /**
     * The only public entry point; the two values travel as the extras that onHandleWork reads
     * back.
     */
    public static void start(Context context, String url, String chatRoomId) {
        Intent intent = new Intent(context, ImageAutoDownloaderServiceSecondary.class);
        intent.putExtra("image_url", url);
        intent.putExtra("chat_room_id", chatRoomId);
        enqueue(context, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        imageUrl = intent.getStringExtra("image_url");
        chatRoomId = intent.getStringExtra("chat_room_id");
        // Only Wi-Fi is checked; on other networks the work item ends without downloading.
        NetworkInfo wifiInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.isConnected()) {
            String linkFile = "https://app.example/app/content_file/" + imageUrl;
            // The task reads imageUrl and chatRoomId from the fields when it runs, not when it is
            // started, so the work waits for it to finish.
            try {
                // get() blocks this work thread until doInBackground returns; an interrupt or an
                // exception thrown inside the task ends up in the catch below.
                new ImageDownloadTask().execute(linkFile).get();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
        }

    }

    class ImageDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            try {
                Environment.getExternalStorageDirectory().toString();

                File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Messenger");
                if (!directory.exists()) {
                    new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Messenger/").mkdirs();
                    Log.e("directory", "not existed, create new");
                }

                Long tsLong = System.currentTimeMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // Timestamp to the second plus chat room id, so two items for the same room within
                // one second share a name and the later file overwrites the earlier one.
                String strMethod = "sestyc_image_" + sdf.format(tsLong) + chatRoomId + ".jpg";
                Log.e("fileName", strMethod);

                int count;
                System.out.println("Downloading");
                URL url = new URL(aurl[0]);
                URLConnection cn = url.openConnection();
                cn.connect();
                File output = new File(Environment.getExternalStorageDirectory().getPath() + "/Sestyc Messenger/" + strMethod);
                // Data is read through a second connection from url.openStream();
                // try-with-resources closes input and output even if the copy fails.
                try (InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                     OutputStream outputDestination = new FileOutputStream(output)) {

                    byte data[] = new byte[1024];
                    // Each pass writes exactly the count bytes just read; -1 marks end of stream.
                    while ((count = input.read(data)) != -1) {
                        outputDestination.write(data, 0, count);
                    }

                    outputDestination.flush();
                }
                Log.e("downloaded_image_uri", output.toString());

                // scan the downloaded file
                notifyMediaScanner(output);

                // save image uri for later use
                saveImageUri(output);

            } catch (Exception e) {
                // A failure anywhere above skips scanning and saving the path; a partial file may
                // stay on disk.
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
