/*
 * Uploads a video post in two stages and keeps the job running until both finish. onHandleWork
 * reads options from the Intent and the session, and builds a Base64 JPEG thumbnail from the video
 * path stored in the PostDraft. uploadVideoFile then sends the file through VideoUploader inside
 * an AsyncTask. If the upload returns result 1, the returned name becomes videoUrl and
 * insertVideoPost sends the signed post with the thumbnail. handleInsertResponse records the
 * outcome on the draft, broadcasts "momentUploaded" and counts down uploadDone, which onHandleWork
 * waits on. The String fields are filled in onHandleWork and read later by the callbacks.
 */
package com.daltetec.sestyc.Services;

import app.session.VideoUploader;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.SessionManager;
import app.push.AnalyticsEvents;
import com.daltetec.sestyc.logging.ErrorLogger;
import app.adapters2.PostDraft;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMomentVideoService extends JobIntentService {

    SessionManager session;
    PostDraft postDraft;
    /**
     * A latch with a count of one, created for each job. handleInsertResponse counts it down,
     * which releases the waiting onHandleWork.
     */
    private CountDownLatch uploadDone;
    String thumbnail, videoUrl, postDescription, videoPath, shareType, fcmId, displayName, displayPicture;
    String link, commentDisabled, allowRepost, isLongVideo, isPremiumContent, contentPrice;

    private static void enqueueWork(Context context, Intent intent) {
        // Job id 3002 keeps video jobs apart from the image services, which both use 3001.
        JobIntentService.enqueueWork(context, UploadMomentVideoService.class, 3002, intent);

    }

    /**
     * Runs from onPostExecute only after the file upload reports success, so videoUrl is already
     * set when getParams reads it.
     */
    private void insertVideoPost() {
        final RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/insert_moment_video_script.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        handleInsertResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        ErrorLogger.log(UploadMomentVideoService.this, "UPLOAD_POST_VIDEO", "failed to insert video post");
                        handleInsertResponse("failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                // The Base64 thumbnail is sent as post_picture. The video itself is referenced by
                // the name the file upload returned.
                params.put("post_picture", thumbnail);
                params.put("video_url", videoUrl);
                params.put("post_description", postDescription);
                params.put("share_type", shareType);
                params.put("display_name", displayName);
                params.put("display_picture", displayPicture);
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.sign(timeStamp, session.getSignatureKey(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("fcm_id", fcmId);
                params.put("link", link);
                params.put("comment_disabled", commentDisabled);
                params.put("allow_repost", allowRepost);
                params.put("is_long_video", isLongVideo);
                params.put("is_premium_content", isPremiumContent);
                params.put("content_price", contentPrice);
                return params;
            }
        };
        // The timeout is 24 hours (86,400,000 ms) with zero retries, so the insert is never resent
        // by the retry policy.
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Parses the body as JSON, and only an integer "result" equal to 1 counts as success. The
     * plain text "failed" that the callers pass is not JSON, so it lands in the JSONException
     * branch and marks the draft failed.
     */
    private void handleInsertResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result  = jsonObject.getInt("result");
            if (result == 1) {
                AnalyticsEvents.logContentUploaded(this, "UPLOADED_POST_VIDEO");
                postDraft.onUploadSucceeded();
            }
            else {
                postDraft.onUploadFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postDraft.onUploadFailed();
        }
        Intent intent = new Intent();
        intent.setAction("momentUploaded");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // This must run on every outcome. It is what lets the blocked onHandleWork return and end
        // the job.
        uploadDone.countDown();
    }

    /**
     * The booleans and the int travel as typed extras and are turned into strings in onHandleWork.
     * For example, isLongVideo true is sent as "1" and a contentPrice of 250 as "250".
     */
    public static void startUpload(Context context,
                                   String videoPath,
                                   String postDescription,
                                   String shareType,
                                   String link,
                                   String commentDisabled,
                                   String allowRepost,
                                   boolean isLongVideo,
                                   boolean isPremiumContent,
                                   int contentPrice) {
        Intent intent = new Intent(context, UploadMomentVideoService.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("post_description", postDescription);
        intent.putExtra("share_type", shareType);
        intent.putExtra("link", link);
        intent.putExtra("disable_comment", commentDisabled);
        intent.putExtra("allow_repost", allowRepost);
        intent.putExtra("is_long_video", isLongVideo);
        intent.putExtra("is_premium_content", isPremiumContent);
        intent.putExtra("content_price", contentPrice);
        enqueueWork(context, intent);
    }

    private void uploadVideoFile() {
        // doInBackground runs on a pool thread and onPostExecute on the main thread. onHandleWork
        // waits until the upload and the insert have finished.
        class VideoUploaderAsync extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                VideoUploader uploader = new VideoUploader();
                // The upload blocks on the background thread, and its string result is parsed in
                // onPostExecute.
                return uploader.upload(videoPath);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result  = jsonObject.getInt("result");
                    // A result of 1 means the file is stored. Its "video_name" is what the insert
                    // sends as video_url.
                    if (result == 1) {
                        videoUrl = jsonObject.getString("video_name");
                        insertVideoPost();
                    }
                    else {
                        // A non-1 result is logged with the server's "message" and then ends the
                        // job as failed.
                        ErrorLogger.log(UploadMomentVideoService.this, "UPLOAD_POST_VIDEO", "failed uploading video file with code "+jsonObject.getString("message"));
                        handleInsertResponse("failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorLogger.log(UploadMomentVideoService.this, "UPLOAD_POST_VIDEO", "failed uploading video file with code "+response);
                    handleInsertResponse("failed");
                }

            }


        }
        VideoUploaderAsync videoUploader = new VideoUploaderAsync();
        videoUploader.execute();

    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        commentDisabled = intent.getStringExtra("disable_comment");
        allowRepost = intent.getStringExtra("allow_repost");
        // Boolean extras become "1" or "0" and default to "0" when absent. A missing price becomes
        // "0".
        isLongVideo = intent.getBooleanExtra("is_long_video", false) ? "1" : "0";
        isPremiumContent = intent.getBooleanExtra("is_premium_content", false) ? "1" : "0";
        contentPrice = String.valueOf(intent.getIntExtra("content_price", 0));
        postDraft = new PostDraft(this);
        postDraft.load();
        session = new SessionManager(this);

        // The latch is created before the first early exit, so handleInsertResponse can count it
        // down even when the thumbnail fails.
        uploadDone = new CountDownLatch(1);
        // The thumbnail is built from the path of the draft's Uri. A null bitmap, for example from
        // an unreadable file, ends the job as failed before any upload.
        Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(postDraft.getImageUri().getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnailBitmap == null) {
            handleInsertResponse("failed");
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        // The file to upload comes from the same draft Uri path as the thumbnail.
        videoPath = postDraft.getImageUri().getPath();

        postDescription = intent.getStringExtra("post_description");
        shareType = intent.getStringExtra("share_type");
        displayName = session.getDisplayName();
        displayPicture = session.getDisplayPicture();
        session.getUserId();
        fcmId = session.getFcmId();
        link = intent.getStringExtra("link");

        // Starts the asynchronous upload; this call returns before the upload finishes.
        uploadVideoFile();
        try {
            // Blocks the JobIntentService worker thread until handleInsertResponse counts down, so
            // the job is not treated as finished while the upload and insert are still running.
            uploadDone.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the method then returns without waiting further.
            Thread.currentThread().interrupt();
        }
    }



}
