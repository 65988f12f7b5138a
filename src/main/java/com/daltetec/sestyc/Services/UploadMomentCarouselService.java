/*
 * Uploads a post made of several images in the background. startUpload puts the image Uris and
 * post options into an Intent and queues it. onHandleWork reads them into fields, encodes each
 * image as a Base64 JPEG and sends one upload request per image. Each answer is stored in
 * uploadedPaths at its image's index and counted in uploadCount. When the count reaches the number
 * of images and no slot is null, insertCarouselPost sends the paths as a JSON array with signed
 * session fields. The result is recorded on the PostDraft and announced with a local
 * "momentUploaded" broadcast, from either onPostInserted or broadcastUploadFinished.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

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
import app.util.ExifBitmapLoader;
import com.daltetec.sestyc.SessionManager;
import app.push.AnalyticsEvents;
import app.adapters2.PostDraft;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadMomentCarouselService extends JobIntentService {

    SessionManager session;
    String postDescription;
    String link;
    ArrayList<Uri> imageUris;
    /**
     * One slot per image, in the same order as imageUris. A slot stays null until that image's
     * upload returns a path, which is how allImagesUploaded tells finished images from missing
     * ones.
     */
    final ArrayList<String> uploadedPaths = new ArrayList<>();
    /**
     * Counts upload requests that have answered, whether they succeeded or failed, so it can be
     * compared with uploadedPaths.size() to know when every image has replied.
     */
    int uploadCount = 0;
    PostDraft postDraft;
    String commentDisabled;
    String allowRepost;

    /**
     * Returns true only when no slot is null. An empty list also gives true.
     */
    private boolean allImagesUploaded() {
        for (int i = 0; i < uploadedPaths.size(); i++) {
            if (uploadedPaths.get(i) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Job id 3001 identifies this work to JobIntentService. UploadMomentImageService passes the
     * same id.
     */
    private static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, UploadMomentCarouselService.class, 3001, intent);

    }

    private void insertCarouselPost() {
        // Serializes the paths in image order. For example, two uploaded images give a JSON array
        // of two strings, which is sent as post_picture.
        final String json = new Gson().toJson(uploadedPaths);


        // A fresh queue is made for this one request and stopped in both callbacks once the answer
        // arrives.
        final RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/insert_moment_carousel_script.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.e("Response", response);
                        // Any body containing the text "success" counts as an inserted post.
                        // Everything else takes the failure path.
                        if (response.contains("success")) {
                            onPostInserted();
                        }
                        else {
                            broadcastUploadFinished();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        broadcastUploadFinished();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_picture", json);
                params.put("post_description", postDescription);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                // getParams builds a new time stamp and signs it with the session's signature key
                // and user id each time it runs.
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.sign(timeStamp, session.getSignatureKey(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("fcm_id", session.getFcmId());
                params.put("link", link);
                params.put("comment_disabled", commentDisabled);
                params.put("allow_repost", allowRepost);

                return params;
            }

        };
        // The timeout is 86,400,000 ms (24 hours) with zero retries, so the retry policy never
        // resends the request.
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * imageUris must be non-null, because onHandleWork calls size() on it without a check. The
     * extra keys must match the ones read in onHandleWork; for example, commentDisabled travels
     * under "disable_comment".
     */
    public static void startUpload(Context context, ArrayList<Uri> imageUris, String postDescription, String link, String commentDisabled, String allowRepost) {
        Intent intent = new Intent(context, UploadMomentCarouselService.class);
        intent.putExtra("post_description", postDescription);
        intent.putExtra("image_uri_array", imageUris);
        intent.putExtra("link", link);
        intent.putExtra("disable_comment", commentDisabled);
        intent.putExtra("allow_repost", allowRepost);
        enqueueWork(context, intent);
    }


    /**
     * Sends the same "momentUploaded" action as success. Receivers must check PostDraft state
     * to tell the outcomes apart.
     */
    private void broadcastUploadFinished() {
        postDraft.onUploadFailed();
        Intent intent = new Intent();
        intent.setAction("momentUploaded");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Posts one Base64 image and records the returned path at index. Both callbacks increment
     * uploadCount, so errors still count toward the total.
     */
    private void uploadImage(final String base64Image, final int index) {


        final RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, "https://social.example/app/upload_image_script.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        uploadCount++;
                        // The server signals failure with the exact text "failed". Any other body
                        // is taken as the stored image path.
                        if (!response.equals("failed")) {
                            // Only the first answer for a slot is kept.
                            if (uploadedPaths.get(index) == null) {
                                uploadedPaths.set(index, response);
                            }

                            // Insert the post once every image request has answered
                            if (uploadCount == uploadedPaths.size()) {
                                // Example with three images: images 0 and 2 return paths and image
                                // 1 gets a network error. The count reaches 3, slot 1 is still
                                // null, and the failure broadcast is sent instead of the insert.
                                if (allImagesUploaded()) {
                                    insertCarouselPost();
                                } else {
                                    broadcastUploadFinished();
                                }
                            }
                        } else {
                            broadcastUploadFinished();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // The error is counted so that a later successful answer can still bring
                        // the count to the total and find the null slot.
                        uploadCount++;
                        broadcastUploadFinished();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("image_path", base64Image);
                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void onPostInserted() {
        AnalyticsEvents.logContentUploaded(this, "UPLOADED_POST_CAROUSEL");
        postDraft.onUploadSucceeded();
        Intent intent = new Intent();
        intent.setAction("momentUploaded");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        commentDisabled = intent.getStringExtra("disable_comment");
        allowRepost = intent.getStringExtra("allow_repost");
        session = new SessionManager(this);
        postDraft = new PostDraft(this);
        postDraft.load();
        postDescription = intent.getStringExtra("post_description");
        link = intent.getStringExtra("link");
        imageUris = intent.getParcelableArrayListExtra("image_uri_array");
        // Resets the shared state left by an earlier job. The list is then filled with one null
        // per image so set(index, ...) has a slot to write into.
        uploadedPaths.clear();
        uploadCount = 0;
        for (int i = 0; i < imageUris.size(); i++) {
            uploadedPaths.add(null);
        }

        for (int i = 0; i < imageUris.size(); i++) {
            try {
                Bitmap bitmap = new ExifBitmapLoader().loadBitmap(this, imageUris.get(i));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Each image is compressed as a quality-100 JPEG, then Base64-encoded with DEFAULT
                // flags, which insert line breaks into the output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                // Requests are queued without waiting for them; their callbacks finish the job
                // later.
                uploadImage(base64Image, i);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed decode sends the failure broadcast for this image, and the loop goes on
                // with the remaining images.
                broadcastUploadFinished();

            }
        }
    }
}
