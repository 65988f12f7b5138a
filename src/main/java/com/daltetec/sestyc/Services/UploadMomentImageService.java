/*
 * Uploads a post with a single image. startUpload queues an Intent with the post options.
 * onHandleWork loads the image named by the saved PostDraft, encodes it as a Base64 JPEG and sends
 * it with signed session fields in one insert request. handleInsertResponse is reached whether the
 * bitmap cannot be read, the request errors or the server answers; it marks the draft and sends
 * the local "momentUploaded" broadcast. The image comes from the draft, not from the Intent.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import app.util.HttpRequest;
import app.util.ExifBitmapLoader;
import com.daltetec.sestyc.SessionManager;
import app.push.AnalyticsEvents;
import app.adapters2.PostDraft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadMomentImageService extends JobIntentService {

    SessionManager session;
    PostDraft postDraft;
    String commentDisabled;
    String allowRepost;

    /**
     * Job id 3001 identifies this work to JobIntentService. UploadMomentCarouselService passes the
     * same id.
     */
    private static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, UploadMomentImageService.class, 3001, intent);

    }

    /**
     * Success means the response contains "success". Either way PostDraft is updated and
     * "momentUploaded" is broadcast exactly once.
     */
    private void handleInsertResponse(String response) {
        if (response.contains("success")) {
            AnalyticsEvents.logContentUploaded(this, "UPLOADED_POST_IMAGE");
            postDraft.onUploadSucceeded();
        } else {
            postDraft.onUploadFailed();
        }
        Intent intent = new Intent();
        intent.setAction("momentUploaded");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static void startUpload(Context context,
                                   String postDescription,
                                   String shareType,
                                   String timeStamp,
                                   String link,
                                   String taggedPeople,
                                   String commentDisabled,
                                   String allowRepost) {
        Intent intent = new Intent(context, UploadMomentImageService.class);
        intent.putExtra("post_description", postDescription);
        intent.putExtra("share_type", shareType);
        intent.putExtra("time_stamp", timeStamp);
        intent.putExtra("link", link);
        intent.putExtra("tagged_people", taggedPeople);
        intent.putExtra("disable_comment", commentDisabled);
        intent.putExtra("allow_repost", allowRepost);
        enqueueWork(context, intent);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        commentDisabled = intent.getStringExtra("disable_comment");
        allowRepost = intent.getStringExtra("allow_repost");
        postDraft = new PostDraft(this);
        postDraft.load();
        session = new SessionManager(this);
        // If loading the bitmap throws, the draft is marked failed and no request is sent.
        String encodedImage = "";

        try {
            // The image Uri is read from the loaded PostDraft, so the draft must already hold the
            // image before startUpload is called.
            Bitmap bitmap = new ExifBitmapLoader().loadBitmap(this, postDraft.getImageUri());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            // Passing "failed" reuses the server-failure path, because the text lacks "success"
            // and so marks the draft failed.
            handleInsertResponse("failed");
            return;
        }

        // encodedImage is assigned twice, so it is not effectively final. This final copy is what
        // the anonymous request below can capture.
        final String finalEncodedImage = encodedImage;

        final String postDescription = intent.getStringExtra("post_description");
        final String shareType = intent.getStringExtra("share_type");
        intent.getStringExtra("time_stamp");
        final String link = intent.getStringExtra("link");
        final String taggedPeople = intent.getStringExtra("tagged_people");
        // These snapshot the fields at this point, so getParams sends these values even if the
        // fields are later reassigned.
        final String finalCommentDisabled = commentDisabled;
        final String finalAllowRepost = allowRepost;

        // Reloads the draft and only logs whether it reports an upload in progress; the outcome
        // does not change what follows.
        postDraft.load();
        if (postDraft.isUploading()) {
            Log.e("uploadService", "uploading");
        } else {
            Log.e("uploadService", "not uploading");
        }

        // The queue comes from HttpRequest rather than being built here, so unlike the other
        // upload services it is not stopped in the callbacks.
        RequestQueue queue = HttpRequest.obtainQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/insert_moment_script.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        handleInsertResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is passed on as "failed", which marks the draft failed
                        // and still sends the broadcast.
                        handleInsertResponse("failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_picture", finalEncodedImage);
                params.put("post_description", postDescription);
                params.put("share_type", shareType);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                // A new time stamp is created and signed each time getParams runs.
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.sign(timeStamp, session.getSignatureKey(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("fcm_id", session.getFcmId());
                params.put("link", link);
                params.put("tagged_people", taggedPeople);
                params.put("comment_disabled", finalCommentDisabled);
                params.put("allow_repost", finalAllowRepost);

                return params;
            }

        };
        // The timeout is 24 hours (86,400,000 ms) with zero retries, so a slow insert is never
        // resent by the retry policy.
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }
}
