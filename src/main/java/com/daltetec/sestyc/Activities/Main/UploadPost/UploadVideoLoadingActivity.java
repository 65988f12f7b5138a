/*
 * Uploads a local video as a multipart form on an AsyncTask, moving a progress bar as the bytes
 * are written. The video path, caption and tags arrive as intent extras. When the server's JSON
 * reports result 1, a thumbnail is cut from the video and uploaded. Then the video name, thumbnail
 * name, Base64 caption and tag list are posted to the content API, and that API's JSON chooses the
 * success or failed screen. Failures along the way become non-JSON strings that handleUploadResult
 * turns into the failed screen. The shared uploadTask field is cancelled by the back and cancel
 * actions and replaced on retry.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import app.push.AnalyticsEvents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.AdManager;
import app.ads.BannerAds;
import app.launch.JalrerixIntents;
import app.util.Base64Utils;
import app.util.HttpRequest;
import app.util.ImageUploader;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import com.daltetec.sestyc.logging.ErrorLogger;

import okhttp3.internal.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one of the uploading, failed and success containers is made visible at a time; the
 * show*State methods switch between them.
 */
public class UploadVideoLoadingActivity extends AppCompatActivity {
    private String videoPath;
    private String caption;
    private ConstraintLayout uploadingContainer;
    private MaterialCardView cancelUploadButton;
    private ProgressBar progressBar;
    /**
     * Set in onCreate before any click handler is attached, so onBackPressed and the cancel button
     * can rely on it being non-null.
     */
    UploadTask uploadTask;
    private ConstraintLayout failedContainer;
    private LottieAnimationView failedAnimation;
    private MaterialCardView cancelButton;
    private MaterialCardView retryUploadButton;
    private ConstraintLayout successContainer;
    private LottieAnimationView successAnimation;
    private MaterialCardView backToHomeButton;
    private MaterialCardView seePostButton;
    private JalrerixContent jalrerixContent;
    private RelativeLayout bannerAdContainer;

    /**
     * Read only when opening the post screen, for the "@" user name title and the user id in the
     * profile query.
     */
    UserPrefs userProfile = new UserPrefs(this);
    private static final String uploadUrl = "https://upload.example/upload/uploadVideo";
    /**
     * The empty list is replaced in onCreate by the SELECTED_TAG extra.
     */
    private ArrayList<JalrerixTag> selectedTags = new ArrayList<>();

    /**
     * Builds a JSON array of quoted tag names by string concatenation; for tags "a" and "b" the
     * result is ["a","b"], and an empty list gives [].
     */
    private String buildTagsJson() {
        if (selectedTags.isEmpty()) return "[]";
        if (selectedTags.size() == 1)
            return "[\"" + selectedTags.get(0).getTagName() + "\"]";
        StringBuilder sb = new StringBuilder();
        sb.append("[\"").append(selectedTags.get(0).getTagName()).append("\"");
        for (int i = 1; i < selectedTags.size(); i++)
            sb.append(",\"").append(selectedTags.get(i).getTagName()).append("\"");
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // cancel(true) interrupts a running upload, and AsyncTask then skips onPostExecute; on an
        // already finished task it has no effect.
        uploadTask.cancel(true);
        super.onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    class UploadTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // These failure texts are not JSON, so onPostExecute lands in its JSONException
            // branch, logs the text and shows the failed screen.
            if (videoPath == null) {
                return "failed : videoPath is null";
            }

            File file = new File(videoPath);
            if (!file.isFile()) {
                return "failed : file not found";
            }

            // A new client is built for each run, so a retry starts with fresh connection state.
            OkHttpClient client = new OkHttpClient();

            // The file goes under the form field "myFile", typed by getMimeType, through the
            // progress-reporting body below.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("myFile", file.getName(), createRequestBody(MediaType.parse(getMimeType(videoPath)), file))
                    .build();

            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();

            Response response = null;
            try {
                // Runs the call synchronously through Firebase Performance's OkHttp wrapper,
                // blocking this background thread until the response arrives or an IOException is
                // thrown.
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                // Only a 2xx response with a body yields the server text; any other status becomes
                // a "Response code" string that fails JSON parsing later.
                if (response.isSuccessful() && response.body() != null) {
                    return response.body().string();
                } else {
                    return "Failed to upload file. Response code: " + response.code();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "failed";
            } finally {
                // body().string() has already read the whole body before this close runs.
                if (response != null) {
                    response.close();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Guard for a null result, treated like any other failed upload.
            if (s == null) {
                ErrorLogger.log(UploadVideoLoadingActivity.this,
                        "UPLOAD_POST_VIDEO",
                        "failed uploading video file front-end");
                handleUploadResult("failed");
                return;
            }
            try {
                JSONObject response = new JSONObject(s);
                // A missing "result" or "video_name" key throws JSONException and is handled below
                // as a failure.
                if (response.getInt("result") == 1) {
                    // Continues with the thumbnail, then the metadata post; the success screen
                    // waits for that second request.
                    insertVideoPost(response.getString("video_name"));
                } else {
                    ErrorLogger.log(UploadVideoLoadingActivity.this,
                            "UPLOAD_POST_VIDEO",
                            "failed uploading video file with code " + response.getString("message"));
                    handleUploadResult("failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorLogger.log(UploadVideoLoadingActivity.this,
                        "UPLOAD_POST_VIDEO",
                        "failed uploading video file with code " + s);
                handleUploadResult("failed");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Percentage in the range 0 to 100, published from writeTo.
            int progress = values[0];
            updateProgress(progress);
        }

        // Streams the file in 64 KiB chunks and publishes the upload percentage
        private RequestBody createRequestBody(final MediaType mediaType, final File file) {
            // Anonymous body that streams the file and reports progress while OkHttp writes it.
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public long contentLength() {
                    // Reporting the real length lets OkHttp send a Content-Length, and the
                    // percentage below divides by it.
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(file);
                        Buffer buffer = new Buffer();
                        // For a zero-length file the loop never runs, so no progress is published
                        // and the division below never sees a zero.
                        long toRead = contentLength();
                        long writtenSoFar = 0;
                        while (toRead > 0) {
                            long chunkSize = Math.min(toRead, 64 * 1024);
                            // Reads at most chunkSize bytes into the buffer; -1 means the file
                            // ended early, which stops the loop without an error.
                            long readLen = source.read(buffer, chunkSize);
                            if (readLen == -1) {
                                break;
                            }
                            // Writing exactly readLen bytes drains the buffer each pass, so it
                            // never holds more than one chunk.
                            sink.write(buffer, readLen);
                            writtenSoFar += readLen;
                            toRead -= readLen;

                            // Multiplying before dividing keeps integer precision, and long math
                            // avoids overflow: for a 10485760-byte file, 65536 bytes gives 0 and
                            // 1048576 bytes gives 10.
                            int progress = (int) ((writtenSoFar * 100) / contentLength());
                            // writeTo runs on the thread executing the synchronous call, which is
                            // doInBackground's thread, so publishProgress hands each value to
                            // onProgressUpdate on the main thread.
                            publishProgress(progress);
                        }
                    } finally {
                        if (source != null) {
                            // closeQuietly swallows close errors so they cannot hide an exception
                            // from the loop.
                            Util.closeQuietly(source);
                        }
                    }
                }
            };
        }
    }

    /**
     * Sends the uploaded video's metadata to the jalrerix API.
     */
    private void uploadJalrerixContent(String videoName, String thumbnailUrl) {
        // Posts the post's metadata; an empty thumbnailUrl means the thumbnail could not be made
        // or uploaded.
        HttpRequest.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/android/jalrerix/v2/jalrerix_upload_content.php")
                .addParam("video_thumbnail", thumbnailUrl)
                .addParam("video_url", videoName)
                .addParam("caption", Base64Utils.encodeBase64Unchecked(caption))
                .addParam("video_tag", buildTagsJson())
                .setListener(new HttpRequest.ResponseListener() {
                    @Override
                    public void onSuccess(Context ctx, String response) {
                        // The raw response is passed on; handleUploadResult expects JSON with
                        // "result" and, on success, "jalrerix_content".
                        handleUploadResult(response);
                    }

                    @Override
                    public void onError(Context ctx, VolleyError error) {
                        ErrorLogger.log(getApplicationContext(), "UPLOAD_POST_VIDEO", "failed to insert video post");
                        // "failed" is not JSON, so handleUploadResult shows the failed screen.
                        handleUploadResult("failed");
                    }
                })
                .send();
    }

    private void onCancelUploadClicked(View view) {
        // AsyncTask does not call onPostExecute for a cancelled task, so the failed state is shown
        // here, unless the task had finished and the post is already being sent.
        uploadTask.cancel(true);
        if (uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            showFailedState();
        }
    }

    private void onRetryUploadClicked(View view) {
        // The failed container is hidden before the new attempt, and the progress bar keeps its
        // last value until the first publishProgress.
        showUploadingState();
        // An AsyncTask instance can execute only once, so each retry needs a new task.
        uploadTask = new UploadTask();
        uploadTask.execute();
    }

    private void onCancelClicked(View view) {
        // onBackPressed then cancels the task, which has no effect here because it has finished or
        // been cancelled, and closes the activity.
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    private void onSeePostClicked(View view) {
        // The post screen takes a list, so the single new post is wrapped in a one-item list.
        ArrayList<JalrerixContent> tempData = new ArrayList<>();
        tempData.add(jalrerixContent);
        Intent intent = JalrerixIntents.secondaryIntentWithExtension(
                UploadVideoLoadingActivity.this,
                tempData,
                false,
                "@" + userProfile.getUserName(),
                "https://backend.example/app/apis/android/jalrerix/jalrerix_extension_by_profile.php?profile_user_id="+ userProfile.getUserId()
        );
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void onBackToHomeClicked(View view) {
        Intent intent = new Intent();
        // The caller receives the created post under "jalrerix_content" together with RESULT_OK.
        intent.putExtra("jalrerix_content", jalrerixContent);
        setResult(Activity.RESULT_OK, intent);
        // Goes through onBackPressed so the task is cancelled and the activity finishes with the
        // result set above.
        onBackPressed();
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    private void showFailedState() {
        failedContainer.setVisibility(View.VISIBLE);
        failedAnimation.playAnimation();

        successContainer.setVisibility(View.GONE);
        uploadingContainer.setVisibility(View.GONE);
    }

    private void showUploadingState() {
        failedContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        uploadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Final step for the metadata response and for every failure path: anything that is not JSON
     * with result 1 shows the failed screen.
     */
    private void handleUploadResult(String statusUpload) {
        try {
            JSONObject response = new JSONObject(statusUpload);
            if (response.getInt("result") == 1) {
                AnalyticsEvents.logContentUploaded(UploadVideoLoadingActivity.this, "UPLOADED_POST_VIDEO");
                // jalrerixContent is set before the success state appears, because the see-post and
                // back-to-home buttons read it.
                jalrerixContent = new JalrerixContent(UploadVideoLoadingActivity.this, response.getJSONObject("jalrerix_content"));
                if (AdManager.isEngagedUser(getApplicationContext())) {
                    // Engaged users, the same group shown the banner, see the success screen 3000
                    // ms later; the uploading container stays visible until then.
                    new Handler().postDelayed(this::showSuccessState, 3000);
                } else {
                    showSuccessState();
                }
            } else {
                showFailedState();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showFailedState();
        }
    }

    private void showSuccessState() {
        failedContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
        successAnimation.playAnimation();
        uploadingContainer.setVisibility(View.GONE);
    }

    private void insertVideoPost(String videoName) {
        // createVideoThumbnail returns null when no frame can be taken; compress in
        // saveBitmapToUri then throws inside its catch-all try, which returns null.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

        // A null result from saveBitmapToUri means no thumbnail, and the post is still created
        // with an empty thumbnail name.
        Uri imageUri = saveBitmapToUri(bitmap);
        if (imageUri == null) {
            uploadJalrerixContent(videoName, "");
            return;
        }
        String contentTypeQuery = "content";

        // Both callbacks continue to the metadata post, so a failed thumbnail upload does not fail
        // the whole upload.
        ImageUploader uploader = ImageUploader.create(getApplicationContext())
                .setFilePath(imageUri.getPath())
                .setContentTypeQuery(contentTypeQuery)
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(String imageName) {
                        uploadJalrerixContent(videoName, imageName);
                    }

                    @Override
                    public void onFailure() {
                        uploadJalrerixContent(videoName, "");
                    }
                });
        uploader.upload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_upload_video_loading);

        // These keys must match the ones written by createIntent.
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
        caption = getIntent().getStringExtra("CAPTION");
        // Unchecked cast of the serialized tag list.
        selectedTags = (ArrayList<JalrerixTag>) getIntent().getSerializableExtra("SELECTED_TAG");

        uploadingContainer = findViewById(R.id.uploadingContainer);
        progressBar = findViewById(R.id.progressBar);
        cancelUploadButton = findViewById(R.id.cancelUploadButton);

        failedContainer = findViewById(R.id.failedContainer);
        failedAnimation = findViewById(R.id.failedAnimation);
        cancelButton = findViewById(R.id.cancelButton);
        retryUploadButton = findViewById(R.id.retryUploadButton);

        successContainer = findViewById(R.id.successContainer);
        successAnimation = findViewById(R.id.successAnimation);
        backToHomeButton = findViewById(R.id.backToHomeButton);
        seePostButton = findViewById(R.id.seePostButton);

        bannerAdContainer = findViewById(R.id.bannerAdContainer);

        // The banner loads only for engaged users, the same check that delays the success screen.
        if (AdManager.isEngagedUser(getApplicationContext())) {
            BannerAds.loadBannerIfEngaged(this, bannerAdContainer);
        }

        // The upload starts as soon as the screen is built, with no user action.
        uploadTask = new UploadTask();
        uploadTask.execute();

        cancelUploadButton.setOnClickListener(this::onCancelUploadClicked);
        retryUploadButton.setOnClickListener(this::onRetryUploadClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        seePostButton.setOnClickListener(this::onSeePostClicked);
        backToHomeButton.setOnClickListener(this::onBackToHomeClicked);
    }

    /**
     * Builds the launch intent using the same extra keys that onCreate reads.
     */
    public static Intent createIntent(Context context, String pathFile, String caption, ArrayList<JalrerixTag> selectedTags) {
        Intent intent = new Intent(context, UploadVideoLoadingActivity.class);
        intent.putExtra("VIDEO_PATH", pathFile);
        intent.putExtra("CAPTION", caption);
        intent.putExtra("SELECTED_TAG", selectedTags);
        return intent;
    }

    /**
     * Maps the path's extension to a MIME type, such as "clip.MP4" to "video/mp4" after
     * lowercasing, and uses application/octet-stream when there is no extension or no known type.
     */
    private String getMimeType(String filePath) {
        String mimeType;
        // getFileExtensionFromUrl returns an empty string, not null, when it finds no extension;
        // the lookup then returns null and the final fallback applies.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        } else {
            mimeType = "application/octet-stream"; // Default to a binary file MIME type if unknown
        }
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-private "imageDir" directory, naming
     * the file by the current time in milliseconds.
     */
    public Uri saveBitmapToUri(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Create a file to save the image
        File path = new File(directory, + System.currentTimeMillis() + "_tmp_image.jpg");

        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any partly written file before reporting failure with null.
            path.delete();
            return null;
        }
        // The Uri is parsed from a bare file path with no scheme, so getPath() in insertVideoPost
        // returns the same path.
        return Uri.parse(path.getPath());
    }
}
