/*
 * Saves or unsaves a moment post in the user's collection as queued background work. startSaveTask
 * packs a post id and a task string into an Intent. onHandleWork runs savePost when the task is
 * SAVE_MOMENT and unsavePost for any other value. Each method sends the post id through
 * JsonRequestBuilder and updates the local bookmark store only when the reply's result field
 * equals 1.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import app.adapters2.BookmarkStore;
import app.util.CustomToast;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveMomentService extends JobIntentService
{
    UserPrefs session;

    private static void enqueueIntent(Context context, Intent intent)
    {
        JobIntentService.enqueueWork(context, SaveMomentService.class, /* jobId */ 101, intent);
    }

    /**
     * Marks the post bookmarked locally only when the reply is JSON with result 1. Any other
     * result, a parse failure or a network error leaves the local store as it was.
     */
    private void savePost(String postId)
    {
        JsonRequestBuilder.create(SaveMomentService.this)
                .setUrl("https://backend.example/app/apis/android/moments/collection/moment_save_script.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException if result is absent or cannot be read as
                            // an int. The catch below prints that error and skips the bookmark
                            // update.
                            if (jsonObject.getInt("result") == 1)
                            {
                                BookmarkStore.markPostBookmarked(getApplicationContext(), postId);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Placed after the try, so the service stops for both readable and
                        // unreadable replies.
                        stopSelf();
                    }

                    @Override
                    public void onError(Context context, VolleyError error)
                    {
                        stopSelf();
                    }
                }).send();
    }

    public static void startSaveTask(Context context, String postId, String task)
    {
        // The task string is compared with SAVE_MOMENT in onHandleWork. Any other value, including
        // a misspelling, leads to an unsave.
        Intent fcmIntent = new Intent(context.getApplicationContext(), SaveMomentService.class);
        fcmIntent.putExtra("POST_ID", postId);
        fcmIntent.putExtra("TASK", task);

        enqueueIntent(context.getApplicationContext(), fcmIntent);
    }

    /**
     * Mirrors savePost against the unsave endpoint. On result 1 it removes the local bookmark and
     * shows a long gray toast with the unsave_post message.
     */
    private void unsavePost(String postId)
    {
        JsonRequestBuilder.create(SaveMomentService.this)
                .setUrl("https://backend.example/app/apis/android/moments/collection/moment_unsave_script.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The bookmark removal and the toast both depend on result being 1.
                            // Other values change nothing.
                            if (jsonObject.getInt("result") == 1)
                            {
                                BookmarkStore.unmarkPostBookmarked(getApplicationContext(), postId);

                                CustomToast.make(getApplicationContext())
                                        .setMessage(getString(R.string.unsave_post))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_gray))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_gray))
                                        .withDuration(Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {}
                }).send();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        session = new UserPrefs(getApplicationContext());

        String postId = intent.getStringExtra("POST_ID");
        String task = intent.getStringExtra("TASK");

        // Every task other than SAVE_MOMENT goes to unsavePost.
        if (task.equals("SAVE_MOMENT"))
        {
            savePost(postId);
        }
        else
        {
            unsavePost(postId);
        }
    }
}
