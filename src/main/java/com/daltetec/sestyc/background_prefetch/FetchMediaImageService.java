/*
 * Downloads one image per queued work item into a type-specific folder under the app's internal
 * files directory. enqueueImage packs the server file name and a numeric type into an Intent and
 * hands it to JobIntentService. onHandleWork maps the type to a server folder and a local folder,
 * skips the download when the file already exists, and otherwise runs ImageDownloadTask's copy on
 * the service's work thread. A file is written only when its canonical path stays inside the
 * target folder.
 */
package com.daltetec.sestyc.background_prefetch;

import android.annotation.SuppressLint;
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

public class FetchMediaImageService extends JobIntentService {
//  Prefetching processes will be handled by this service

    private static void enqueueIntent(Context context, Intent intent) {
        // JobIntentService expects every enqueue for one service class to use the same job id;
        // 5002 keeps this service apart from the video service's 5003.
        enqueueWork(context, FetchMediaImageService.class, 5002, intent);
    }

    /**
     * Compares canonical paths so names with ".." or links cannot leave the folder: with folder
     * files/imageDirectory, "a.jpg" passes, while "../x.jpg" resolves to files/x.jpg and fails.
     * Appending the separator stops a sibling such as files/imageDirectoryOld from matching the
     * prefix.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    public static void enqueueImage(Context context, String imageUrl, int fileType){
        Intent intent = new Intent(context, FetchMediaImageService.class);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("file_type", fileType);
        enqueueIntent(context, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // the file type selects the server folder and the local directory of the image
        String baseUrl, imageFolderName;
        // A missing extra reads as 0. Mapping: 1 is display pictures, 2 compressed story images, 3
        // compressed images, and 0 or any other value, such as 7, the full content file folder.
        if(intent.getIntExtra("file_type", 0) != 0){
            if(intent.getIntExtra("file_type", 0) == 1){
                baseUrl   = "https://backend.example/app/compressed_display_picture/";
                imageFolderName = "displayPictureDirectory";
            }
            else if(intent.getIntExtra("file_type", 0) == 2){
                baseUrl   = "https://backend.example/app/compressed_story_folder/";
                imageFolderName = "storyImageCompressedDirectory";
            }
            else if(intent.getIntExtra("file_type", 0) == 3){
                baseUrl   = "https://backend.example/app/compressed_image_folder/";
                imageFolderName = "imageCompressedDirectory";
            }
            else{
                baseUrl = "https://backend.example/app/content_file/";
                imageFolderName = "imageDirectory";
            }
        }
        else{
            baseUrl = "https://backend.example/app/content_file/";
            imageFolderName = "imageDirectory";

        }
        String image_url = intent.getStringExtra("image_url");

        String mPath = getApplicationContext().getFilesDir().getPath()+"/"+imageFolderName;
        File mFile = new File(mPath + "/" + image_url);

        // Because a failed copy deletes its file, a later request for the same name finds nothing
        // here and downloads again.
        if(!mFile.exists()) {
            // doInBackground is called directly rather than through execute, so it runs on this
            // work thread before onHandleWork returns, and onPreExecute and onPostExecute are not
            // invoked.
            new ImageDownloadTask().doInBackground(image_url, baseUrl, imageFolderName);
        }

    }

    @SuppressLint("StaticFieldLeak")
    class ImageDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            int count;
            String mPath;


            try {
                // params[0] is the file name, params[1] the server base URL and params[2] the
                // local folder name; the same name is used on the server and on disk.
                mPath = getApplicationContext().getFilesDir().getPath() + "/"+params[2];
                File f = new File(mPath);


                if(!f.exists()){
                    File directory = new File(mPath + "/");
                    directory.mkdirs();
                }
                File file = new File(mPath + "/" + params[0]);
                if(!isInsideDirectory(f, file)){
                    return null;
                }
                URL url = new URL(params[1] + params[0]);

                URLConnection conection = url.openConnection();
                conection.connect();

                try (InputStream input = new BufferedInputStream(conection.getInputStream(),
                        8192);
                     OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                } catch (IOException | RuntimeException | Error e) {
                    // A copy that did not finish leaves no part-written file behind.
                    file.delete();
                    // Rethrowing hands IOException and RuntimeException to the outer catch, which
                    // logs them and returns null; an Error passes out of the method.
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
