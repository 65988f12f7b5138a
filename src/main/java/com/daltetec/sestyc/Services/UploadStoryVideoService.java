/*
 * Uploads a story video, then a thumbnail taken from it, then registers both as a video story.
 * onHandleWork raises StoryImageStore's uploading count and calls uploadVideo, which posts the
 * file as a multipart form over OkHttp and blocks until the reply arrives. That reply must be JSON
 * with result 1 and a video_name. uploadThumbnail then builds a thumbnail from the same path,
 * saves it as a JPEG in app storage and sends it through the image uploader, and createStory posts
 * both names to the upload script. A failure in the video upload, the thumbnail, the image upload
 * or the story request ends in notifyFailure, which lowers the count, broadcasts STORY_UPLOADED
 * with UPLOAD_RESULT false and stops the service.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.app.JobIntentService;

import app.push.AnalyticsEvents;
import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okio.Okio;
import okio.Source;
import okio.Buffer;
import okio.BufferedSink;

import okhttp3.internal.Util;

import app.story.StoryImageStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStoryVideoService extends JobIntentService {

    /**
     * Job id 2002 belongs to this class alone and differs from the 2001 used by the image upload
     * service.
     */
    private static void enqueueUpload(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, UploadStoryVideoService.class, 2002, intent);
    }
    /**
     * These fields are filled in by each onHandleWork. videoPath is read again by uploadThumbnail
     * after the video upload, so it must still name the same file at that point.
     */
    UserPrefs userPrefs;
    String videoPath;
    StoryImageStore progressTracker;


    /**
     * Builds a streaming request body that reports the file's length and copies the file into the
     * sink in bounded chunks, so the whole video is never held in memory at once.
     */
    private RequestBody createRequestBody(final MediaType mediaType, final File file) {
        return new RequestBody()
        {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // The length is read from the file on each call, and writeTo also uses it as its
                // loop bound.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException
            {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buffer = new Buffer();
                    long read;
                    // stream the file in chunks of at most 64 KiB
                    for (long totalBytesRead = 0, fileLength = contentLength(); totalBytesRead < fileLength; totalBytesRead += read) {
                        // For example, a 150,000-byte file is read as 65,536, then 65,536, then
                        // 18,928 bytes; the min keeps the last read from asking past the end of
                        // the file.
                        long readCount = Math.min(65536, fileLength - totalBytesRead);
                        read = source.read(buffer, readCount);
                        // A return of -1 means the file ended earlier than contentLength said, for
                        // example because it shrank, so the loop stops instead of counting bytes
                        // that never arrive.
                        if (read == -1) {
                            break;
                        }
                        sink.write(buffer, read);
                    }
                }
                finally {
                    if(source != null) {
                        // closeQuietly swallows any close error, so it cannot replace an exception
                        // already thrown from the copy loop.
                        Util.closeQuietly(source);
                    }
                }
            }
        };
    }

    private String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Lowercasing lets an upper-case extension such as MP4 match the map's entries. An
            // unknown extension yields null, which the check below replaces.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        else type = "application/octet-stream";

        if (type == null) {
            type = "application/octet-stream";
        }

        return type;
    }

    public static void startUpload(Context context, String videoPath) {
        Intent intent = new Intent(context.getApplicationContext(), UploadStoryVideoService.class);
        // Unlike the image service, this service carries the path in the intent as video_path
        // instead of reading it from StoryImageStore.
        intent.putExtra("video_path", videoPath);
        enqueueUpload(context.getApplicationContext(), intent);
    }

    private void notifyFailure() {

        // Balances the increment made at the very start of onHandleWork.
        progressTracker.decrementUploadingCount();

        // notify receivers of the upload result
        Intent intent = new Intent();
        intent.setAction("STORY_UPLOADED");
        intent.putExtra("UPLOAD_RESULT", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.stopSelf();
    }

    /**
     * imageName is the uploaded thumbnail's server name; videoName is the name from the video
     * upload's reply.
     */
    private void createStory(final String imageName, final String videoName)
    {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/story/upload_story_script.php")
                .addParam("image_url", imageName)
                .addParam("video_url", videoName)
                .addParam("story_type", "video_story")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");

                            // Any value other than 1, or a reply that is not JSON with an integer
                            // result, ends in notifyFailure.
                            if(result == 1)
                            {
                                notifySuccess(imageName, videoName);
                            }
                            else
                            {
                                notifyFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyFailure();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        notifyFailure();
                    }
                })
                .send();
    }

    private void notifySuccess(final String imageName, final String videoName)
    {
        AnalyticsEvents.logContentUploaded(this, "UPLOADED_STORY_VIDEO");

        progressTracker.releaseUploadingStory();

        // notify receivers of the upload result
        Intent intent = new Intent();
        intent.setAction("STORY_UPLOADED");
        // No STORY_ID is put in this broadcast, because the story_id in this reply is never read.
        intent.putExtra("UPLOAD_RESULT", true);
        intent.putExtra("IMAGE_NAME", imageName);
        intent.putExtra("VIDEO_NAME", videoName);
        intent.putExtra("STORY_TYPE", "video_story");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.stopSelf();
    }

    private void uploadThumbnail(final String videoName)
    {
        // The thumbnail is decoded from the local video file. A null bitmap, such as for an
        // unreadable file, ends the chain as a failure before anything is written.
        Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (videoThumb == null) {
            notifyFailure();
            return;
        }
        // The uploader reads the saved JPEG from this path. saveBitmap returns the path even when
        // writing the file failed.
        Uri thumbnailUri = saveBitmap(videoThumb);

        ImageUploader.create(getApplicationContext())
                .setFilePath(thumbnailUri.getPath())
                .setContentTypeQuery("content")
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onFailure() {
                        notifyFailure();
                    }

                    @Override
                    public void onSuccess(String imageName) {
                        createStory(imageName, videoName);
                    }
                })
                .upload();
    }

    /**
     * Returns the server's reply body on success and a plain message otherwise. None of these
     * messages is JSON, so the parse in onHandleWork throws and each of them ends as a failure.
     */
    private String uploadVideo()
    {
        String url = "https://upload.example/upload/uploadVideo";

        if(videoPath == null)
        {
            return "failed : videoPath is null";
        }

        File file = new File(videoPath);

        // isFile is false both for a path that does not exist and for a directory.
        if (!file.isFile())
        {
            return "failed : file not found";
        }

        OkHttpClient client = new OkHttpClient();

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("myFile", file.getName(), createRequestBody(MediaType.parse(getMimeType(videoPath)), file))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // execute blocks the work thread until the reply arrives; the Firebase Performance
        // wrapper records the call. The response is closed on every path.
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request)))
        {
            if (response.isSuccessful() && response.body() != null)
            {
                // string() reads the whole body into memory, and the body can be read only once.
                String fileName = response.body().string();
                return fileName;
            }

            return "Failed to upload file. Response code: " + response.code();

        } catch (IOException e) {
            e.printStackTrace();
            return "failed";
        }
    }


    @Override
    protected void onHandleWork(Intent intent) {
        userPrefs = new UserPrefs(getApplicationContext());
        videoPath = intent.getStringExtra("video_path");
        progressTracker = new StoryImageStore(this);
        // The count is raised before any work, so every later notifyFailure, including the one for
        // a missing file, has a matching increment.
        progressTracker.incrementUploadingCount();

        String result = uploadVideo();

        try
        {
            // For example, a reply {"result":1,"video_name":"v1.mp4"} goes on to the thumbnail
            // step, while {"result":0} or one of the plain error messages fails.
            JSONObject jsonObject = new JSONObject(result);

            int successFlag = jsonObject.getInt("result");
            if(successFlag == 1)
            {
                // Handed on with this upload rather than kept in a field, which the next queued
                // upload could overwrite before the thumbnail upload finishes.
                String videoName = jsonObject.getString("video_name");
                uploadThumbnail(videoName);
            }
            else
            {
                notifyFailure();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the private app directory imageDir. The
     * millisecond timestamp prefix gives each save a new name unless two saves happen in the same
     * millisecond.
     */
    public Uri saveBitmap(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, System.currentTimeMillis() + "_tmp_image.jpg");
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uri.parse on a plain path gives a URI with no scheme, and its getPath is the path
        // itself, which uploadThumbnail then passes on.
        return Uri.parse(mypath.getPath());
    }
}
