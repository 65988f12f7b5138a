/*
 * Shows a vertical list of moments read from MomentStorage and handles the options menu for each
 * one. onMomentOptions builds a MomentOptionsDialog whose listener sends report, delete, edit,
 * share, copy-link, archive and send-to-chat to other dialogs, other activities, the clipboard or
 * a signed Volley POST. When a delete is confirmed through DeletePostDialog, the item is removed
 * from moments and its post id is added to deletedPostIds. onBackPressed returns those ids as the
 * activity result, and removing the last item triggers that return. The archive RequestQueue is
 * created on first use and stopped in onDestroy.
 */
package com.daltetec.sestyc;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import feed.MomentAdapter;
import app.dialog2.DeletePostDialog;
import com.daltetec.sestyc.dialog.MomentOptionsDialog;
import app.confirm.ReportPostDialog;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Services.RequestSigner;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the adapter's MomentActionListener, so option taps from any row arrive in
 * onMomentOptions, while player-ready events are ignored.
 */
public class ProfilePostDetailQuotesActivity extends AppCompatActivity
        implements MomentAdapter.MomentActionListener {

    /**
     * Backing list given to the adapter; onCreate fills it once from storage and the delete path
     * removes from it by position.
     */
    final ArrayList<Moment> moments = new ArrayList<>();
    /**
     * Post ids removed during this visit, in removal order, returned under deleted_post when the
     * screen is left; it stays empty if nothing was deleted.
     */
    final ArrayList<String> deletedPostIds = new ArrayList<>();
    MomentAdapter momentAdapter;
    private RequestQueue archiveRequestQueue;

    /**
     * On a JSONException the list keeps the entries read before the failure, so text that is not a
     * JSON array at all gives an empty list rather than null.
     */
    private ArrayList<String> parseStringArray(String string) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                stringArrayList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringArrayList;
    }

    /**
     * Matches by post id rather than by reference, so a different Moment object for the same post
     * still matches. Example: ids [a, b, c] and a moment with id b give 1; an id not in the list
     * gives -1; with repeated ids the first match wins.
     */
    private int indexOfMoment(Moment moment) {
        int index = -1;
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getPostId().equals(moment.getPostId())) {
                return i;
            }
        }

        return index;
    }

    /**
     * Must run before super.onCreate and setContentView so views inflate with the chosen theme.
     * The SessionManager dark flag takes priority; otherwise only an app-wide MODE_NIGHT_YES gives
     * the dark theme, and every other night mode, including follow-system, gives the light one.
     */
    private void applyTheme() {
        boolean isDarkMode = new SessionManager(this).isDarkMode();
        if (isDarkMode) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            switch (AppCompatDelegate.getDefaultNightMode()) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    setTheme(R.style.AppThemeNoActionBarDark);
                    break;
                default:
                    setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onMomentOptions(Moment moment) {
        // Each tap builds a new options dialog for that moment, and every callback below acts on
        // this activity.
        Dialog momentOptionsDialog =
                new MomentOptionsDialog(this, moment, new MomentOptionsDialog.MomentOptionsListener() {
                    @Override
                    public void onReport(Moment moment) {

                        // Only the post id goes to the report dialog; like the other dialogs here
                        // it is shown only if it has a window to give a transparent background.
                        Dialog reportMomentDialog = new ReportPostDialog(ProfilePostDetailQuotesActivity.this, moment.getPostId());
                        if (reportMomentDialog.getWindow() != null) {
                            reportMomentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            reportMomentDialog.show();
                        }
                    }

                    @Override
                    public void onCancel(Moment moment) {

                    }

                    @Override
                    public void onDelete(final Moment moment) {
                        // Runs when DeletePostDialog reports a confirmed delete. The index is
                        // looked up again at that moment because earlier removals may have shifted
                        // positions; if the post is no longer in the list, nothing is removed or
                        // recorded.
                        DeletePostDialog.DeleteListener confirmAction = () -> {
                            int index = indexOfMoment(moment);

                            if (index >= 0) {
                                deletedPostIds.add(moment.getPostId());
                                moments.remove(index);
                                momentAdapter.notifyItemRemoved(index);

                                // With the last moment gone there is nothing left to show, so the
                                // screen returns at once and carries the deleted ids back.
                                if (moments.size() == 0) {
                                    onBackPressed();
                                }
                            }
                        };

                        Dialog confirmDeleteDialog = new DeletePostDialog(ProfilePostDetailQuotesActivity.this, moment.getPostId(), confirmAction);
                        if (confirmDeleteDialog.getWindow() != null) {
                            confirmDeleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            confirmDeleteDialog.show();
                        }
                    }

                    @Override
                    public void onEdit(Moment moment) {
                        // Types 101 and 102 open the single-post editor, with isVideo true only
                        // for 102; type 103 opens the carousel editor. Each editor has its own
                        // request code, 2001 or 2002, and any other type opens nothing.
                        if (moment.getPostType() == 101
                                || moment.getPostType() == 102) {

                            Intent intent = new Intent(ProfilePostDetailQuotesActivity.this, PostEditorActivity.class);
                            intent.putExtra("postId", moment.getPostId());
                            intent.putExtra("isVideo", moment.getPostType() == 102);
                            intent.putExtra("postImage", moment.getPostPicture());
                            intent.putExtra("postDescription", moment.getPostCaption());
                            intent.putExtra("displayPicture", moment.getDisplayPicture());
                            intent.putExtra("displayName", moment.getDisplayName());
                            intent.putExtra("postLink", moment.getPostLink());

                            startActivityForResult(intent, 2001);
                            // Passing 0, 0 turns off the transition animation, as at the other
                            // overridePendingTransition calls in this file.
                            overridePendingTransition(0, 0);

                        } else if (moment.getPostType() == 103) {

                            Intent intent = new Intent(ProfilePostDetailQuotesActivity.this, PostEditorCarouselActivity.class);
                            intent.putExtra("postId", moment.getPostId());
                            intent.putExtra("postImage", moment.getPostPicture());
                            intent.putExtra("postDescription", moment.getPostCaption());
                            intent.putExtra("displayPicture", moment.getDisplayPicture());
                            intent.putExtra("displayName", moment.getDisplayName());
                            intent.putExtra("postLink", moment.getPostLink());

                            startActivityForResult(intent, 2002);
                            overridePendingTransition(0, 0);
                        }

                    }

                    @Override
                    public void onShare(String defaultSharingText) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, defaultSharingText);
                        share.setType("text/plain");

                        // With a null title the chooser shows its default heading.
                        Intent moreIntent = Intent.createChooser(share, null);
                        startActivity(moreIntent);
                    }

                    @Override
                    public void onCopyLink(String url) {
                        // Replaces the current primary clip with the link, labelled Post link,
                        // then confirms with a long toast.
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Post link", url);
                        clipboardManager.setPrimaryClip(clipData);

                        Toast.makeText(ProfilePostDetailQuotesActivity.this, getString(R.string.link_copied), Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onArchive(Moment moment) {
                        SessionManager session = new SessionManager(ProfilePostDetailQuotesActivity.this);
                        String url = "https://social.example/app/apis/android/moments/archive_moment_script.php";
                        if (archiveRequestQueue == null) {
                            archiveRequestQueue = Volley.newRequestQueue(ProfilePostDetailQuotesActivity.this);
                        }
                        // One RequestQueue is shared by all archive calls. Success needs
                        // "result" equal to 1. A missing key, a non-JSON body or a network error
                        // all show the failure toast.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                response -> {
                                    Log.e("archive_tag", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        if (jsonObject.getInt("result") == 1) {
                                            Toast.makeText(ProfilePostDetailQuotesActivity.this, getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ProfilePostDetailQuotesActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(ProfilePostDetailQuotesActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                    }
                                },
                                error -> Toast.makeText(ProfilePostDetailQuotesActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show()) {

                            @Override
                            protected Map<String, String> getParams() {
                                // Volley calls getParams when it builds the request body, so the
                                // timestamp and the signature made from it, the signing key and
                                // the user id are created at send time. The user id is sent twice,
                                // as key_owner and as user_id.
                                final String timeStamp = RequestSigner.createTimeStamp();
                                final String signature = RequestSigner.createSignature(timeStamp, session.getSigningKey(), session.getUserId());

                                Map<String, String> params = new HashMap<>();

                                params.put("key_owner", session.getUserId());
                                params.put("session_key", session.getSessionKey());
                                params.put("post_id", moment.getPostId());
                                params.put("user_id", session.getUserId());
                                params.put("signature", signature);
                                params.put("time_stamp", timeStamp);

                                return params;
                            }
                        };
                        // Timeout of 24 × 60 × 60 × 1000 = 86,400,000 ms with zero retries and
                        // backoff 1, so the archive call is tried once and may wait up to a day.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000,
                                0, 1f));
                        archiveRequestQueue.add(stringRequest);
                    }

                    @Override
                    public void onSendToChat(Moment moment) {

                        // Posts other than type 103 pass postPicture on as the raw string. Type
                        // 103 keeps a JSON array of strings there, which is parsed into an
                        // ArrayList<String> and sent under the same postPicture key.
                        // SharePostActivity therefore gets a different extra type depending on
                        // postType.
                        if (moment.getPostType() != 103) {
                            String postUserId = moment.getUserId();
                            String postId = moment.getPostId();
                            String postDisplayName = moment.getDisplayName();
                            String postDisplayPicture = moment.getDisplayPicture();
                            String pictureUrl = moment.getPostPicture();
                            int postType = moment.getPostType();


                            Intent share = new Intent(ProfilePostDetailQuotesActivity.this, SharePostActivity.class);
                            share.putExtra("postUserId", postUserId);
                            share.putExtra("postDisplayName", postDisplayName);
                            share.putExtra("postDisplayPicture", postDisplayPicture);
                            share.putExtra("postId", postId);
                            share.putExtra("postPicture", pictureUrl);
                            share.putExtra("postType", postType);

                            startActivity(share);
                        } else {
                            ArrayList<String> imageUrlList = parseStringArray(moment.getPostPicture());

                            String postUserId = moment.getUserId();
                            String postId = moment.getPostId();
                            String postDisplayName = moment.getDisplayName();
                            String postDisplayPicture = moment.getDisplayPicture();
                            int postType = moment.getPostType();

                            Intent share = new Intent(ProfilePostDetailQuotesActivity.this, SharePostActivity.class);
                            share.putExtra("postUserId", postUserId);
                            share.putExtra("postDisplayName", postDisplayName);
                            share.putExtra("postDisplayPicture", postDisplayPicture);
                            share.putExtra("postId", postId);
                            share.putExtra("postPicture", imageUrlList);
                            share.putExtra("postType", postType);

                            startActivity(share);
                        }
                    }
                }, false);
        // If the dialog has no window it is never shown, so the tap does nothing.
        if (momentOptionsDialog.getWindow() != null) {
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            momentOptionsDialog.getWindow().setBackgroundDrawable(drawable);
            momentOptionsDialog.show();
        }
    }

    /**
     * Left empty: this screen takes no action when a row's video player is ready.
     */
    @Override
    public void onPlayerReady(int adapterPosition, RelativeLayout playerParentView, ProgressBar progressBar, StyledPlayerView videoPlayerView, TextView videoSpeedController) {

    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed ends the screen; the id list is
        // returned under deleted_post even when it is empty.
        Intent res = new Intent();
        res.putExtra("deleted_post", deletedPostIds);
        setResult(RESULT_OK, res);

        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_post_detail_quotes);

        ImageView back = findViewById(R.id.actionBarBack);
        back.setOnClickListener(view -> onBackPressed());

        // Set up data for moment adapter
        try {
            // If loading fails, onBackPressed ends the screen with an empty deletion list, but the
            // setup below still runs on the empty list.
            moments.addAll(MomentStorage.loadMoments(this));
        } catch (IOException e) {
            e.printStackTrace();
            onBackPressed();
        }

        momentAdapter = new MomentAdapter(this, moments, this,
                this,
                getSupportFragmentManager());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(momentAdapter);

        // Adds an elastic bounce when the list is dragged past either end.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared archive queue halts its dispatching once the screen is gone;
        // clearing the field means any later archive call would build a new queue.
        if (archiveRequestQueue != null) {
            archiveRequestQueue.stop();
            archiveRequestQueue = null;
        }
        super.onDestroy();
    }
}
