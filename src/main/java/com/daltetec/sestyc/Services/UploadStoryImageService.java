/*
 * Uploads the story image whose path StoryImageStore holds, then registers it as an image story.
 * onHandleWork reads the path and raises the store's uploading count. Control then passes through
 * uploadImage to the image uploader, then through createStory to the upload script, and ends in
 * notifySuccess or notifyFailure. Both endings broadcast a local STORY_UPLOADED intent carrying
 * UPLOAD_RESULT, then call stopSelf. Failure lowers the uploading count again, while success calls
 * releaseUploadingStory instead. startUpload passes no path, so the job always uploads whatever
 * path the store holds when it runs.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import app.push.AnalyticsEvents;
import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import app.story.StoryImageStore;

import com.android.volley.VolleyError;

import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStoryImageService extends JobIntentService {

    private static void enqueueUpload(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, UploadStoryImageService.class, 2001, intent);
    }
    public static void startUpload(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), UploadStoryImageService.class);
        enqueueUpload(context.getApplicationContext(), intent);
    }

    /**
     * These three fields are set at the start of each onHandleWork and read by the later steps of
     * the chain and by its callbacks.
     */
    UserPrefs userPrefs;
    StoryImageStore progressTracker;
    String imagePath;

    private void notifyFailure() {

        // Undoes the increment made in onHandleWork, and is reached on every failure path, the
        // empty-path case included.
        progressTracker.decrementUploadingCount();

        // notify receivers of the upload result
        Intent intent = new Intent();
        intent.setAction("STORY_UPLOADED");
        intent.putExtra("UPLOAD_RESULT", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.stopSelf();
    }

    private void uploadImage()
    {
        // Uri.fromFile(...).getPath() turns the stored path into a file URI and back again, so the
        // uploader receives a plain path string.
        ImageUploader.create(getApplicationContext())
            .setFilePath(Uri.fromFile(new File(imagePath)).getPath())
            .setContentTypeQuery("content")
            .setListener(new ImageUploader.ImageUploadCallback() {
                @Override
                public void onFailure() {
                    notifyFailure();
                }

                @Override
                public void onSuccess(String imageName) {
                    // The name the uploader reports for the stored image becomes image_url in the
                    // story request.
                    createStory(imageName);
                }
            })
            .upload();
    }

    private void createStory(final String imageName)
    {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/story/upload_story_script.php")
                .addParam("image_url", imageName)
                .addParam("video_url", "")
                .addParam("story_type", "image_story")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when result is missing or not a number,
                            // so a malformed reply lands in the catch and counts as a failure; any
                            // value other than 1, such as 0, also fails.
                            int result = jsonObject.getInt("result");

                            if(result == 1)
                            {
                                // The story_id from the server reply is passed on so that
                                // receivers of the success broadcast can identify the new story.
                                notifySuccess(imageName, jsonObject.getString("story_id"));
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

    private void notifySuccess(final String imageName, String storyId)
    {
        AnalyticsEvents.logContentUploaded(this, "UPLOADED_STORY_IMAGE");

        progressTracker.releaseUploadingStory();

        // notify receivers of the upload result
        Intent intent = new Intent();
        intent.setAction("STORY_UPLOADED");
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("UPLOAD_RESULT", true);
        intent.putExtra("IMAGE_NAME", imageName);
        // VIDEO_NAME is empty and STORY_TYPE is image_story, matching the empty video_url sent in
        // createStory.
        intent.putExtra("VIDEO_NAME", "");
        intent.putExtra("STORY_TYPE", "image_story");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        this.stopSelf();
    }


    @Override
    protected void onHandleWork(Intent intent) {
        userPrefs = new UserPrefs(getApplicationContext());
        progressTracker = new StoryImageStore(this);
        imagePath = progressTracker.getStoryImagePath();

        // An empty path still increments first, so the decrement in notifyFailure leaves the count
        // where it was; for example, a count of 2 goes to 3 and back to 2.
        if (imagePath.length() == 0) { progressTracker.incrementUploadingCount(); notifyFailure(); }
        else
        {
            progressTracker.incrementUploadingCount();
            uploadImage();
        }
    }
}
