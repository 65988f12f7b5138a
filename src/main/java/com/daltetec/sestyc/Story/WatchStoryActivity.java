/*
 * Plays a swipeable sequence of stories from a StoryData list received in the intent and
 * implements the callbacks that drive navigation, commenting and deletion. The static
 * currentPosition and taskType carry the visible page and the launch mode; the next and previous
 * callbacks step currentPosition and either move the pager or close the screen. Commenting goes
 * through showCommentInput and then the send button, which posts the comment, sends a private chat
 * message and opens that chat. Deleting goes through confirmDelete and then onExitConfirmed, which
 * posts to the server and prunes the shared list before refreshing the adapter.
 */
package com.daltetec.sestyc.Story;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import app.messaging.PrivateChatManager;
import app.story.StoryPagerAdapter2;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Services.StoryCommentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchStoryActivity extends AppCompatActivity implements StoryEvents.StoryActionListener, DeleteCommentDialog.DeleteCommentListener{

    ViewPager storyPager;
    /**
     * Public and static, so it is shared by every instance and readable from other classes;
     * onCreate overwrites the initial 1 with the launch position.
     */
    public static int currentPosition = 1;
    /**
     * Launch mode from the "task" extra, default 0; in mode 0 pager page 0 is not a story but
     * leads to the camera, so stories start at page 1.
     */
    public static int taskType;
    StoryPagerAdapter2 storyPagerAdapter2;

    ArrayList<StoryData> storyDataList;
    SessionManager sessionManager;
    /**
     * Set by onPause and never cleared, so every resume after the first pause refreshes the
     * adapter.
     */
    boolean paused = false;

    //delete story
    String storyId;
    /**
     * True after a successful server delete; closeStory and onBackPressed then rebuild
     * MainActivity in mode 0. storyId above holds the id chosen in confirmDelete.
     */
    private boolean storyDeleted = false;

    //story comment activity
    RelativeLayout commentInputContainer;
    EditText commentInput;
    ImageView commentSend;
    /**
     * Empty means no comment is pending: the send button ignores taps until showCommentInput sets
     * a target, and it is emptied again after each send.
     */
    String commentTargetId = "";
    String recipientUserId = "";
    String recipientName = "";
    String recipientPicture = "";

    /**
     * Returns the position of storyId within the signed-in user's story list, or 0 when no story
     * matches.
     */
    private int findStoryIndex() {
        for (int i=0; i<storyDataList.get(findUserIndex()).getStoryList().size(); i++) {
            if (storyDataList.get(findUserIndex()).getStoryList().get(i).getStoryId().equals(storyId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the first entry whose user id equals the signed-in user's, skipping null ids; e.g.
     * for users [A, me, B] it gives 1, and it gives 0 when none match.
     */
    private int findUserIndex() {
        for (int i = 0; i< storyDataList.size(); i++) {
            if (storyDataList.get(i).getUserId() != null) {
                if (storyDataList.get(i).getUserId().equals(sessionManager.getUserId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    //story comment functions
    private void setupCommentInput() {
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled only for non-empty text that does not start with a space: "hi "
                // enables it, while " hi" and "" dim it to half opacity and disable it.
                if (editable.toString().length() > 0) {
                    if (String.valueOf(editable.toString().charAt(0)).equals(" ")) {
                        commentSend.setAlpha(0.5f);
                        commentSend.setClickable(false);
                    } else {
                        commentSend.setAlpha(1.0f);
                        commentSend.setClickable(true);
                    }
                } else {
                    commentSend.setAlpha(0.5f);
                    commentSend.setClickable(false);
                }
            }
        });

        commentSend.setOnClickListener(view -> {
            // Proceeds only while a target is set, so a second tap after sending does nothing
            // until showCommentInput runs again.
            if (commentTargetId.length() > 0) {
                Toast.makeText(WatchStoryActivity.this, getString(R.string.comment_sent), Toast.LENGTH_LONG).show();
                String commentMessage = commentInput.getText().toString();
                // The same text goes to StoryCommentService and, as a private chat message tagged
                // 1010, to the recipient.
                StoryCommentService.startCommentTask(WatchStoryActivity.this, commentTargetId, commentMessage);
                PrivateChatManager privateChatMessenger = new PrivateChatManager(WatchStoryActivity.this, recipientUserId, recipientName, recipientPicture);
                privateChatMessenger.sendMessage(commentTargetId, commentMessage, 1010);
                commentTargetId = "";
                commentInput.setText("");

                // The keyboard is hidden through whichever view holds focus; with no focused view
                // there is no window token to pass, so this step is skipped.
                View focusedView = getCurrentFocus();
                if (focusedView != null)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                commentInputContainer.setVisibility(View.GONE);
                storyPagerAdapter2.notifyDataSetChanged();

                // The chat opens on top without finishing this screen, so leaving the chat returns
                // to the stories.
                Intent intent = new Intent(WatchStoryActivity.this, ChatRoomActivityPrivate.class);
                intent.putExtra("user_id", recipientUserId);
                intent.putExtra("display_name", recipientName);
                intent.putExtra("display_picture", recipientPicture);
                startActivity(intent);
            }
        });
        // Set after setOnClickListener, which makes a view clickable, so the starting state
        // follows the watcher's rule; the alpha is not set here.
        commentSend.setClickable(commentInput.getText().length() > 0 && commentInput.getText().charAt(0) != ' ');

        // An empty listener makes the container clickable, so taps on it are consumed instead of
        // reaching the story page behind it.
        commentInputContainer.setOnClickListener(view -> { });
    }

    @Override
    public void showCommentInput(String commentTargetId, String recipientUserId, String recipientName, String recipientPicture) {
        this.commentTargetId = commentTargetId;
        this.recipientUserId = recipientUserId;
        this.recipientName = recipientName;
        this.recipientPicture = recipientPicture;
        commentInputContainer.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void moveToPreviousStory() {
        // The position is decremented even when the screen then finishes. In mode 0 the lowest
        // story page is 1, so moving back from page 1 gives 0 and closes the screen; in other
        // modes page 0 is still shown.
        currentPosition--;
        if (taskType == 0) {
            if (currentPosition >= 1) {
                storyPager.setCurrentItem(currentPosition);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        } else {
            if (currentPosition >= 0) {
                storyPager.setCurrentItem(currentPosition);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        }

    }

    @Override
    public void onExitConfirmed() {
        ProgressDialog pd = new ProgressDialog(WatchStoryActivity.this);
        pd.setMessage(getString(R.string.story_deleting));
        pd.setIndeterminate(true);
        // Non-cancelable, so the user waits for the server's answer; each callback dismisses it
        // and stops the queue created for this one request.
        pd.setCancelable(false);
        pd.show();

        RequestQueue requestQueue = Volley.newRequestQueue(WatchStoryActivity.this);
        String url = "https://stories.example/app/delete_story_script.php";
        Request<String> request = new StringRequest(Request.Method.POST, url,
                response -> {
                    pd.dismiss();
                    requestQueue.stop();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {
                            // 1: Success
                            storyDeleted = true ;
                            // When the user has a single story the whole user entry is removed, so
                            // no empty entry reaches the adapter; otherwise only the matching
                            // story is removed.
                            if (storyDataList.get(findUserIndex()).getStoryList().size() == 1) {
                                storyDataList.remove(findUserIndex());
                            } else {
                                storyDataList.get(findUserIndex()).getStoryList().remove(findStoryIndex());
                            }
                            storyPagerAdapter2.notifyDataSetChanged();
                            Toast.makeText(WatchStoryActivity.this, getString(R.string.story_deleted), Toast.LENGTH_LONG).show();
                        } else {
                            // Error
                            Toast.makeText(WatchStoryActivity.this, getString(R.string.story_not_deleted), Toast.LENGTH_LONG).show();
                            // Calling onResume directly refreshes the adapter, because
                            // confirmDelete has already set paused.
                            onResume();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WatchStoryActivity.this, getString(R.string.story_not_deleted), Toast.LENGTH_LONG).show();
                        onResume();
                    }
                },
                error -> {
                    pd.dismiss();
                    requestQueue.stop();
                    Toast.makeText(WatchStoryActivity.this, getString(R.string.story_not_deleted), Toast.LENGTH_LONG).show();
                    onResume();
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("story_id", storyId);
                return params;
            }
        };
        // A 60-second timeout with zero retries, so the delete POST is sent at most once and the
        // backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void confirmDelete(String storyId) {
        // Kept for the request parameters and for the list lookup after a successful delete.
        this.storyId = storyId;
        Dialog dialog = new DeleteCommentDialog(WatchStoryActivity.this, getString(R.string.story_delete_title), getString(R.string.story_delete_message));
        // The dialog is shown, with a transparent background, only when it has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        // Calling onPause directly sets paused, so later onResume calls, including those after a
        // failed delete, refresh the adapter.
        onPause();
    }

    @Override
    public void closeStory() {
        // After a delete in task 0, MainActivity is finished and started anew instead of
        // simply being returned to. This relies on MainActivity.currentActivity being set.
        if (storyDeleted && taskType == 0) {
            MainActivity.currentActivity.finish();
            startActivity(new Intent(WatchStoryActivity.this, MainActivity.class));
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    public void onBackPressed() {
        // An open comment input is closed first, so back leaves the screen only when no input is
        // showing.
        if (commentInputContainer.getVisibility() == View.VISIBLE) {
            commentInputContainer.setVisibility(View.GONE);
            storyPagerAdapter2.notifyDataSetChanged();
        } else if (storyDeleted && taskType == 0) {
            // Same MainActivity rebuild as closeStory after a delete in mode 0, here with the
            // slide-down animation.
            MainActivity.currentActivity.finish();
            startActivity(new Intent(WatchStoryActivity.this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
        else {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_watch_story);
        Objects.requireNonNull(getSupportActionBar()).hide();

        sessionManager = new SessionManager(WatchStoryActivity.this);
        // The adapter below receives this same list object, so removals made after a delete appear
        // on notifyDataSetChanged.
        storyDataList = (ArrayList<StoryData>) getIntent().getSerializableExtra("storyDataList");
        storyPager = findViewById(R.id.exploreViewPager);
        commentInputContainer = findViewById(R.id.storyCommentInputContainer);
        commentInput = findViewById(R.id.storyCommentInput);
        commentSend = findViewById(R.id.storyCommentSend);

        storyPagerAdapter2 = new StoryPagerAdapter2(getSupportFragmentManager(), WatchStoryActivity.this, storyDataList, getIntent().getIntExtra("storyPosition", 0));
        storyPager.setAdapter(storyPagerAdapter2);
        // ViewPager raises any limit below 1 to 1, so one neighbouring page on each side is still
        // kept.
        storyPager.setOffscreenPageLimit(0);
        storyPager.setCurrentItem(getIntent().getIntExtra("storyPosition", 0));
        currentPosition = getIntent().getIntExtra("storyPosition", 0);
        taskType = getIntent().getIntExtra("task", 0);

        // Registered after the initial setCurrentItem, so the starting page never triggers the
        // camera redirect or a refresh, even page 0 in mode 0.
        storyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (taskType == 0) {
                    // In mode 0, reaching page 0, for example by swiping back from page 1, opens
                    // the camera and closes the stories.
                    if (position == 0) {
                        Intent intent = new Intent(WatchStoryActivity.this, SestycCustomCamera.class);
                        intent.putExtra("task", 3);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);

                    } else {
                        // Any other page becomes currentPosition, so the next and previous
                        // callbacks step from the page actually shown.
                        currentPosition = position;
                        new Handler().postDelayed(() -> storyPagerAdapter2.notifyDataSetChanged(), 200);
                    }
                } else {
                    currentPosition = position;
                    new Handler().postDelayed(() -> storyPagerAdapter2.notifyDataSetChanged(), 200);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupCommentInput();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume after onCreate, when the adapter has just been built.
        if (paused)
            storyPagerAdapter2.notifyDataSetChanged();
    }

    @Override
    public void refreshStories() {
        // Reuses the resume refresh, so it has an effect only once paused has been set.
        this.onResume();
    }

    @Override
    public void moveToNextStory() {
        currentPosition++;
        // Closes the screen once the position passes the last list index; e.g. with 3 entries,
        // moving on from 2 gives 3 and finishes.
        if (currentPosition < storyDataList.size()) {
            storyPager.setCurrentItem(currentPosition);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }
}
