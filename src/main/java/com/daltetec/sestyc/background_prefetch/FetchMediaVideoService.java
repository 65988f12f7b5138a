/*
 * Downloads one video per queued work item into videoDirectory under the app's internal files
 * directory, following the same flow as the image service but with a single fixed server folder.
 * enqueueVideo packs the file name into an Intent, and onHandleWork skips names already on disk.
 * Otherwise it runs VideoDownloadTask's copy on the work thread, writing only inside
 * videoDirectory.
 */
package com.daltetec.sestyc.background_prefetch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FetchMediaVideoService extends JobIntentService {
    private static void enqueueIntent(Context context, Intent intent) {
        // Job id 5003 must stay the same for all work enqueued to this class and differ from the
        // image service's 5002.
        enqueueWork(context, FetchMediaVideoService.class, 5003, intent);
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static void enqueueVideo(Context context, String video_url){
        Intent intent = new Intent(context, FetchMediaVideoService.class);
        intent.putExtra("video_url", video_url);
        enqueueIntent(context, intent);
    }
    @Override
    protected void onHandleWork(Intent intent) {
        String video_url = intent.getStringExtra("video_url");

        String mPath = getApplicationContext().getFilesDir().getPath() + "/videoDirectory";
        File mFile = new File(mPath + "/" + video_url);

        if(!mFile.exists()) {
            // Called directly, so the download finishes on this work thread before onHandleWork
            // returns, and the pre- and post-execute hooks do not run.
            new VideoDownloadTask().doInBackground(video_url);
        }
    }

    class VideoDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            String mPath;


            try {
                mPath = getApplicationContext().getFilesDir().getPath() + "/videoDirectory";
                File f = new File(mPath);


                if(!f.exists()){
                    File directory = new File(mPath + "/");
                    directory.mkdirs();
                }
                File file = new File(mPath + "/" + params[0]);
                // A name whose canonical path leaves videoDirectory, such as "../a.mp4", returns
                // null before any connection is opened.
                if(!isInsideDirectory(f, file)){
                    return null;
                }
                URL url = new URL("https://backend.example/app/content_file_video/" + params[0]);

                URLConnection conection = url.openConnection();
                conection.connect();

                try (InputStream input = new BufferedInputStream(conection.getInputStream(),
                        8192);
                     OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];

                    // Copies in 1024-byte chunks until read returns -1 at end of stream; count is
                    // the number of bytes actually read, which can be less than the buffer size.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                } catch (IOException | RuntimeException | Error e) {
                    // A copy that did not finish leaves no part-written file behind.
                    file.delete();
                    // Deleting the partial file on any failure lets the existence check in
                    // onHandleWork download it again next time.
                    throw e;
                }
                file.getAbsolutePath();


            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {


        }

    }



}
