/*
 * Shows one text moment whose owner, text, time, font index and like count arrive as intent
 * extras, and runs its comment thread through signed Volley POSTs that share one lazily built
 * request queue. onCreate sets the theme before super.onCreate, reads the extras (which also
 * creates the session), binds views, then calls populateMoment, which wires the sticker panel and
 * the comment section and starts the comment fetch. That fetch shows the last 25 entries of the
 * server's array in reverse order and keeps the rest in pendingComments for paging on scroll;
 * success or failure then builds the sticker tabs and loads purchased stickers. The reply flags
 * decide which endpoint sendComment uses. The like state is reread from SharedPreferences on each
 * like tap and on resume.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.HastagActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import app.sticker.StickerListFragment;
import app.adapter.StringPagerAdapter;
import app.util.ChatDatabaseHelper;
import chat.FriendListAdapter;
import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import app.adapters2.MentionListAdapter;
import app.util.FeedJsonMapper;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.MomentComment;
import app.dialog2.DeletePostDialog;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.dialog.MomentOptionsDialog;
import app.confirm.ReportPostDialog;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.daltetec.sestyc.Services.RequestSigner;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentTextDetailActivity extends AppCompatActivity implements CommentAdapter.CommentActionListener, MentionListAdapter.MentionListener, StickerListFragment.StickerSelectListener, DeleteCommentDialog.DeleteCommentListener, PostActionsHelper.PostActionListener {
    /**
     * Created in readIntentExtras; every request body reads the user id and session key from it,
     * so nothing that sends a request may run before that call.
     */
    SessionManager session;
    /**
     * Local database helper; setupMentionList reads the following list from it to offer mention
     * suggestions.
     */
    ChatDatabaseHelper followingRepository;
    /**
     * mentionAdapter is built over filteredFollowings, so filtering refills that same list object
     * instead of replacing it.
     */
    RecyclerView mentionRecycler; MentionListAdapter mentionAdapter;
    /**
     * followings is the full list loaded once; filteredFollowings is the subset whose user names
     * contain the current mention query.
     */
    ArrayList<FollowingList> followings; ArrayList<FollowingList> filteredFollowings;
    private ProgressBar commentProgress; TabLayout stickerTab; ViewPager stickerViewPager; RelativeLayout stickerStatusContainer;
    /**
     * stickerIds is the list the pager adapter was built over; loadPurchasedStickers appends one
     * package id per tab, in the same order as the tabs.
     */
    StringPagerAdapter stickerPagerAdapter; ArrayList<String> stickerIds;
    /**
     * comments backs the adapter and holds what is shown; pendingComments holds fetched comments
     * not yet shown, which fetchComments and loadMoreComments take from its tail.
     */
    RecyclerView commentRecycler; private ArrayList<MomentComment> comments; private ArrayList<MomentComment> pendingComments;
    private CommentAdapter commentAdapter;
    /**
     * Position recorded by onDeleteCommentClicked and read by onExitConfirmed when the delete is
     * confirmed.
     */
    int deletePosition;
    /**
     * Set by the reply handlers: replyCommentPosition indexes comments and replyPosition indexes
     * that comment's replies; the send methods read them when the reply goes out.
     */
    int replyCommentPosition; int replyPosition;
    /**
     * Copied from intent extras; ownerId must be non-null because equals is called on it in
     * readIntentExtras and openOwnerProfile.
     */
    private String ownerId; private String ownerDisplayName; private String ownerPicture; private String ownerFcmId;
    /**
     * fontFamily indexes fontFamilies, so only 0 to 4 are valid; description must be non-null
     * because populateMoment scans it.
     */
    private String postId; private String description; private String timeStamp; private int fontFamily;
    /**
     * Local like count from the intent; like and onResume move it by one and redraw the label, and
     * it is never reloaded from the server.
     */
    private int likeCount;
    ImageView likeIcon;
    TextView descriptionView; TextView timeStampView; TextView likeCountView; ProgressBar progressBar; ImageView verifiedBadge;
    ImageView profilePictureFrame;
    CircleImageView displayPicture;
    TextView displayNameView; RelativeLayout stickerInputContainer; RelativeLayout replyingIndicator; TextView replyingTitle;
    ImageView replyingClose; EditText commentInput; ImageView bookmarkIcon; RelativeLayout savePostDialog;
    TextView savePostDialogOpen;
    /**
     * liked is read from the SharedPreferences string moment_like_<postId>, true when it equals
     * liked; isOwnPost decides whether tapping like on a liked post opens the like list or
     * unlikes.
     */
    boolean liked = false; boolean isOwnPost = false;
    /**
     * Indexed by the font_family extra, which defaults to 0, the first entry.
     */
    private final int[] fontFamilies = {R.font.poppins_light, R.font.bangers, R.font.comic_neue, R.font.open_sans_condensed, R.font.quick_sand};
    /**
     * Guards loadMoreComments so repeated scroll events during its one-second delay don't start a
     * second batch.
     */
    boolean isLoadingMore = false;



    /**
     * Callbacks for MomentOptionsDialog, opened by optionButton with a Moment that carries only
     * the post id, owner id and type.
     */
    final MomentOptionsDialog.MomentOptionsListener momentOptionsListener = new MomentOptionsDialog.MomentOptionsListener() {
        @Override
        public void onReport(Moment moment) {
            // The dialog gets a transparent window background so only its own layout draws; if it
            // has no window it is never shown. Every dialog in this class uses the same pattern.
            Dialog dialog = new ReportPostDialog(MomentTextDetailActivity.this, moment.getPostId());
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }

        @Override
        public void onCancel(Moment moment) {

        }

        @Override
        public void onDelete(Moment moment) {
            // Runs after a confirmed delete. It finishes the current MainActivity, if that
            // static reference is set, starts a fresh one, then closes this screen.
            DeletePostDialog.DeleteListener action = () -> {
                //1. Close MainActivity activity
                if (MainActivity.currentActivity != null )
                {
                    MainActivity.currentActivity.finish();
                }

                //2. Relaunch it again as a fresh instance
                Intent intent = new Intent(MomentTextDetailActivity.this, MainActivity.class);
                intent.putExtra("task","");
                startActivity(intent);

                // This screen finishes only after the new MainActivity is started, and the fade
                // pair replaces the default transition.
                MomentTextDetailActivity.this.finish();
                MomentTextDetailActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            };
            // DeletePostDialog receives the post id and the action above as its listener.
            Dialog dialog = new DeletePostDialog(MomentTextDetailActivity.this, moment.getPostId(), action);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }

        @Override
        public void onEdit(Moment moment) {

        }

        @Override
        public void onSendToChat(Moment moment) {

        }

        @Override
        public void onShare(String postUrl) {
            // Sends the post URL as plain text through the system chooser; passing null gives the
            // chooser no title.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            String post_url = postUrl;
            i.putExtra(Intent.EXTRA_TEXT, post_url);
            i.setType("text/plain");
            Intent chooser = Intent.createChooser(i, null);

            startActivity(chooser);
        }

        @Override
        public void onCopyLink(String postUrl) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The label only describes the clip; the URL itself is the copied text.
            ClipData clip = ClipData.newPlainText("Post link",postUrl);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(MomentTextDetailActivity.this, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onArchive(Moment moment) {
            // Archives the moment: result 1 in the JSON reply shows the success toast, while any
            // other result, a parse failure or a network error shows the failure toast.
            RequestQueue queue = getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/archive_moment_script.php", response -> {
                Log.e("archive_tag", response);

                try {
                    JSONObject resObj = new JSONObject(response);
                    if (resObj.getInt("result") == 1) {
                        Toast.makeText(MomentTextDetailActivity.this, getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MomentTextDetailActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MomentTextDetailActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                }
            }, volleyError -> {
                Toast.makeText(MomentTextDetailActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getSessionKey());
                    params.put("post_id", moment.getPostId());
                    // A fresh time stamp is generated each time the body is built and is signed
                    // together with the user name and id; the same stamp is sent beside the
                    // signature.
                    String timeStamp = RequestSigner.generateTimeStamp();
                    String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                    params.put("user_id", session.getUserId());
                    params.put("signature", signature);
                    params.put("time_stamp", timeStamp);
                    return params;
                }
            };

            // Timeout is 24 × 60 × 60 × 1000 = 86,400,000 ms with 0 retries, so the request is
            // sent once and may wait up to a day; the other POSTs here that set a policy use the
            // same one.
            request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
            queue.add(request);
        }
    };

    @Override
    public void onReplyClicked(int replyPosition, int commentPosition) {
        // Enters reply-to-reply mode: the sticker panel hides and replyingToComment is cleared so
        // sendComment routes the next text to sendReplyToReply.
        stickerInputContainer.setVisibility(View.GONE);
        replyingToReply = true;
        replyingToComment = false;
        replyCommentPosition = commentPosition;
        this.replyPosition = replyPosition;
        replyingIndicator.setVisibility(View.VISIBLE);
        // Both indexes must be valid, in comments and in that comment's replies, or get throws.
        MomentCommentReply reply = comments.get(commentPosition).getCommentReplies().get(replyPosition);
        replyingTitle.setText(getString(R.string.replying) + " " + reply.getDisplayName());

        //Close button
        replyingClose.setOnClickListener(view -> {
            replyingToReply = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });

        //Open input method
        EditText commentInput = findViewById(R.id.comment_input);
        // Focus goes to the comment input first so the keyboard types into it.
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onExitConfirmed() {
        // deletePosition was set by onDeleteCommentClicked before the confirmation dialog opened.
        MomentComment comment = comments.get(deletePosition);

        // The shared progressBar shows until the response or error callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/delete_moment_comment_script.php", response -> {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("result") == 1) {
                    // Removal uses the comment captured when the request was made. A JSON
                    // parse failure shows the error message.
                    comments.remove(comment);
                    commentAdapter.notifyDataSetChanged();

                    //Show message comment deleted
                    Toast.makeText(MomentTextDetailActivity.this, getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                } else {
                    //Show error unable delete comment
                    Toast.makeText(MomentTextDetailActivity.this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MomentTextDetailActivity.this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);

            Toast.makeText(MomentTextDetailActivity.this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                params.put("comment_id", comment.getCommentId());

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    @Override
    public void onDeleteCommentClicked(int position) {
        // Only the index is stored here; the delete request is sent from onExitConfirmed, which
        // reads it.
        deletePosition = position;

        //Show confirmation
        String title = getString(R.string.delete_comment_title);
        String message = getString(R.string.delete_comment_message);

        Dialog dialog = new DeleteCommentDialog(this, title, message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onCommentReplyClicked(int position) {
        // Enters reply-to-comment mode for comments[position]; replyPosition is left as it is
        // because sendReplyToComment does not read it.
        stickerInputContainer.setVisibility(View.GONE);
        replyingToComment = true;
        replyingToReply = false;
        replyCommentPosition = position;
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingTitle.setText(getString(R.string.replying) + " " + comments.get(position).getDisplayName());

        //Close button
        replyingClose.setOnClickListener(view -> {
            replyingToComment = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });

        //Open input method
        EditText commentInput = findViewById(R.id.comment_input);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onDialogDismissed() {

    }


    /*** @@@@@@@@@@
     * Comment section methods
     * COMMENT SECTION METHODS
     *
     **** @@@@@@@@@@ */

    boolean replyingToComment = false; boolean replyingToReply = false;
    private int countMentionsAndHashtags(String text) {
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).equals("#"))
                total++;
            else if (String.valueOf(text.charAt(i)).equals("@")) {
                //@ syntax specific check
                if (i + 1 < text.length()) {
                    //If syntax match conditions
                    if (String.valueOf(text.charAt(i + 1)).matches("[a-zA-Z0-9._@]*"))
                        total++;
                }
            }
        }
        return total;
    }

    //Find the last index of '@'
    private int findLastAtIndex(String text) {
        // Returns the index of the last '@', or 0 when there is none, so no '@' and an '@' at
        // index 0 look the same to the caller.
        for (int i = text.length() - 1; i >= 0; i--) {
            if (String.valueOf(text.charAt(i)).equals("@"))
                return i;
        }
        return 0;
    }

    //Substring text from range
    private String substringRange(int start, int end, String text) {
        // Returns text from start to end with end inclusive, the same as text.substring(start, end
        // + 1); end must be below text.length().
        String value = "";
        for (int i = start; i < end + 1; i++) {
            value += String.valueOf(text.charAt(i));
        }
        return value;
    }

    /**
     * Returns the first tag start at or after index, using the same rules as
     * countMentionsAndHashtags, or 0 when none is left. In "see #tag #x", starting from 7 (the
     * previous tag's last character) it finds 9.
     */
    private int findNextTagStart(int index, String text) {
        for (int i = index; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).equals("#")) {
                //Found a tag
                return i;
            }
            else if (String.valueOf(text.charAt(i)).equals("@")) {
                //@ syntax specific check
                if (i + 1 < text.length()) {
                    //If mention syntax match conditions
                    if (String.valueOf(text.charAt(i + 1)).matches("[a-zA-Z0-9._@]*"))
                        return i;
                }
            }
        }
        return 0;
    }

    //Find tag end index
    private int findTagEnd(String text, int _index) {
        // Returns the index before the first space or newline at or after _index, or the last
        // index of text when neither follows. For "see #tag now" from 4 the space at 8 gives 7; in
        // "see #tag #x" from 9 nothing follows, so 10. The i != 0 tests keep a separator at index
        // 0 from giving -1.
        int endIndex = 0;
        for (int i = _index; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).equals(" ") && i != 0) {
                //End tag found by the next space
                endIndex = i - 1;
                return endIndex;
            }
            else if (String.valueOf(text.charAt(i)).equals("\n") && i != 0) {
                //End tag found by the next line
                endIndex = i - 1;
                return endIndex;
            }
            else if (i == text.length() - 1)
                //No further content
                endIndex = i;
        }

        //Add the last search
        if (endIndex < text.length() - 1)
            endIndex = text.length() - 1;

        return endIndex;
    }

    //Load purchased stickers from server and inflate it to the input
    private void loadPurchasedStickers() {
        // Shows the status area and hides the pager while the request runs; the first package that
        // arrives makes the pager visible and hides the status area.
        stickerStatusContainer.setVisibility(View.VISIBLE); stickerViewPager.setVisibility(View.GONE);
        // toggleStickerLoading flips the spinner, so this call shows it and the matching call in
        // each callback hides it.
        toggleStickerLoading();
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/get_purchased_sticker_script.php", response -> {
            toggleStickerLoading();

            try {
                JSONArray stickerArray = new JSONArray(response);
                if (stickerArray.length() > 0) {
                    for (int i = 0; i < stickerArray.length(); i++) {
                        JSONObject sticker = stickerArray.getJSONObject(i);
                        String packageId = sticker.getString("sticker_id");
                        String packageThumbnail = sticker.getString("sticker_thumbnail");

                        //Add sticker to array list and create tab
                        stickerIds.add(packageId);
                        stickerViewPager.setVisibility(View.VISIBLE); stickerStatusContainer.setVisibility(View.GONE);
                        // Each package becomes one tab whose custom view loads its thumbnail; ids
                        // and tabs are appended in the same order.
                        TabLayout.Tab tab = stickerTab.newTab().setCustomView(createStickerView("https://app.example/app/stickers/" + packageThumbnail));
                        stickerTab.addTab(tab);
                    }
                } else {
                    // An empty array shows the empty message instead of tabs.
                    toggleStickerEmpty();
                }
            } catch (JSONException e) {
                // On a parse failure the spinner is already hidden and no message is shown; the
                // tab wiring below still runs.
                e.printStackTrace();
            }
            // The adapter is told about the new ids, then tabs and pager are linked both ways, so
            // tapping a tab turns the page and a swipe selects the tab.
            runOnUiThread(() -> {
                stickerPagerAdapter.notifyDataSetChanged();
                stickerViewPager.setCurrentItem(0);
                stickerTab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(stickerViewPager));
                stickerViewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(stickerTab));
            });
        }, error -> {
            // On a network error the spinner is hidden and the empty message shown.
            toggleStickerLoading();
            toggleStickerEmpty();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());

                return params;
            }

        };
        // No retry policy is set on this request, so Volley's default applies.
        queue.add(request);
    }

    //Create sticker thumbnail
    private View createStickerView(String thumbnail) {
        // Builds an 80 × 80 pixel, center-cropped tab icon; Picasso fills it once the image loads,
        // so the view is returned empty.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(80, 80));
        Picasso.with(this).load(thumbnail).into(imageView);

        return imageView;
    }

    //Toggle sticker loading visibility
    private void toggleStickerLoading() {
        // Always hides the empty message, then flips the spinner; callers rely on calls coming in
        // pairs, first to show and then to hide.
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView empty = findViewById(R.id.sticker_empty);
        empty.setVisibility(View.GONE);

        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    //Toggle sticker empty visibility
    private void toggleStickerEmpty() {
        // Always hides the spinner, then flips the empty message; within one sticker load it is
        // reached at most once, in the empty or the error case.
        TextView empty = findViewById(R.id.sticker_empty);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        progressBar.setVisibility(View.GONE);

        if (empty.getVisibility() != View.VISIBLE)
            empty.setVisibility(View.VISIBLE);
        else
            empty.setVisibility(View.GONE);
    }

    private String extractMentionQuery(String query) {
        if (query.contains("@")) {
            String mention = "";
            for (int i = query.length() - 1; i >= 0; i--) {
                if (String.valueOf(query.charAt(i)).matches("[a-zA-Z0-9._@]*")) {
                    mention = String.valueOf(query.charAt(i)) + mention;
                    if (String.valueOf(query.charAt(i)).equals("@"))  {
                        if (i > 0) {
                            if (!String.valueOf(query.charAt(i - 1)).matches("[a-zA-Z0-9._@]*"))
                                return mention;
                            else
                                return "";
                        } else
                            return mention;

                    }
                } else
                    return "";
            }

            return mention;
        } else
            return "";
    }

    /**
     * Opens MomentLikeActivity for this post; like calls it when the owner taps their own liked
     * post that has likes.
     */
    private void openLikeList() {
        Intent intent = new Intent(this, MomentLikeActivity.class);
        intent.putExtra("post_id", postId);
        startActivity(intent);
    }

    /**
     * Does nothing when the viewer is the owner; otherwise opens the owner's profile with the name
     * and picture from the intent, with no transition animation.
     */
    private void openOwnerProfile() {
        if (!ownerId.equals(session.getUserId())) {
            Intent intent = new Intent(this, OtherProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("user_id", ownerId);
            intent.putExtra("display_name", ownerDisplayName);
            intent.putExtra("display_picture", ownerPicture);

            startActivity(intent);
            overridePendingTransition(0,0);
        }
    }

    private void replaceMentionText(String text, String mention) {
        //Find last '@' char index
        int index = findLastAtIndex(text);

        String textBefore = "";
        if (index > 0) {
            //Capture text before the mention query
            textBefore = text.substring(0, index);
        }

        //Set the new text result
        String result = textBefore + mention;

        //Replace the comment edittext
        commentInput.setText(result);
        commentInput.setSelection(result.length());

        //Hide suggestion
        mentionRecycler.setVisibility(View.GONE);
    }

    /**
     * text arrives already encoded by sendComment. Both reply flags and the indicator are cleared
     * first, so the next send is a plain comment whatever the server answers.
     */
    private void sendReplyToReply(String text) {
        progressBar.setVisibility(View.VISIBLE);

        replyingToComment = false;
        replyingToReply = false;
        replyingTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);

        // The comment and its reply list are captured before the request; on success the new reply
        // is appended to that captured list.
        MomentComment comment = comments.get(replyCommentPosition);
        ArrayList<MomentCommentReply> replies = comment.getCommentReplies();

        //Request to server
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/reply_comment_reply_text_script.php", response -> {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("result") == 1) {
                    // The local reply uses the session's profile, the decoded text, and the id,
                    // verified flag and picture frame from the response.
                    MomentCommentReply reply = new MomentCommentReply();
                    reply.setUserId(session.getUserId());
                    reply.setDisplayName(session.getDisplayName());
                    reply.setDisplayPicture(session.getDisplayPicture());
                    reply.setCommentReply(TextFormatter.decode(text));
                    reply.setCommentReplyId(object.getString("comment_reply_id"));
                    reply.setUserVerified(object.getInt("verified") == 1);
                    reply.setPictureFrame(object.getString("picture_frame"));

                    replies.add(reply);
                    comment.setCommentReplies(replies);

                    // Only the row at replyCommentPosition is redrawn, which relies on the comment
                    // still sitting at that index.
                    commentAdapter.notifyItemChanged(replyCommentPosition);
                    showCommentSent();
                } else {
                    showCommentError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCommentError();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_id", comment.getCommentId());
                params.put("comment_owner", comment.getUserId());
                params.put("comment_reply", text);

                // Unlike comment, this lookup runs when Volley asks for the body, so it reads
                // replyCommentPosition and replyPosition as they are at that moment.
                MomentCommentReply reply = comments.get(replyCommentPosition).getCommentReplies().get(replyPosition);
                params.put("reply_comment_owner", reply.getUserId());

                // post_picture is sent as an empty string for this text moment.
                params.put("post_id", postId); params.put("post_picture", "");
                params.put("key_owner", session.getUserId()); params.put("session_key", session.getSessionKey());

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Same flow as sendReplyToReply without the replied-to reply's owner; only replyingToComment
     * needs clearing because onCommentReplyClicked already cleared replyingToReply.
     */
    private void sendReplyToComment(String text) {
        progressBar.setVisibility(View.VISIBLE);

        replyingToComment = false;
        replyingTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);

        MomentComment comment = comments.get(replyCommentPosition);
        ArrayList<MomentCommentReply> replies = comment.getCommentReplies();

        //Request to server
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/reply_comment_text_script.php", response -> {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("result") == 1) {
                    MomentCommentReply reply = new MomentCommentReply();
                    reply.setUserId(session.getUserId());
                    reply.setDisplayName(session.getDisplayName());
                    reply.setDisplayPicture(session.getDisplayPicture());
                    reply.setCommentReply(TextFormatter.decode(text));
                    reply.setCommentReplyId(object.getString("comment_reply_id"));
                    reply.setUserVerified(object.getInt("verified") == 1);
                    reply.setPictureFrame(object.getString("picture_frame"));

                    replies.add(reply);
                    comment.setCommentReplies(replies);

                    commentAdapter.notifyItemChanged(replyCommentPosition);
                    showCommentSent();
                } else {
                    showCommentError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCommentError();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_id", comment.getCommentId());
                params.put("comment_owner", comment.getUserId());
                params.put("comment_reply", text);
                params.put("post_id", postId); params.put("post_picture", "");
                params.put("key_owner", session.getUserId()); params.put("session_key", session.getSessionKey());

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Keeps followings whose user name contains value, case-sensitively; an empty value keeps all
     * of them. The list shows only when at least one entry matches.
     */
    private void filterMentionSuggestions(String value) {
        filteredFollowings.clear();
        for (int i = 0; i < followings.size(); i++) {
            if (followings.get(i).getUserName().contains(value))
                filteredFollowings.add(followings.get(i));
        }
        //Update adapter
        mentionAdapter.notifyDataSetChanged();

        if (filteredFollowings.size() > 0)
            mentionRecycler.setVisibility(View.VISIBLE);
        else
            mentionRecycler.setVisibility(View.GONE);
    }

    /**
     * Wires the comment input, builds the comment list and starts the fetch; it needs commentInput
     * from bindViews and session and ownerId from readIntentExtras.
     */
    private void setupCommentSection() {
        ImageView pictureView = findViewById(R.id.comment_picture);
        // The viewer's own picture is loaded only when the session has a file name.
        if (session.getDisplayPicture().length() > 0) {
            Picasso.with(this).load("https://app.example/app/display_picture/" + session.getDisplayPicture()).placeholder(R.drawable.loading_image).into(pictureView);
        }

        //Watch text change
        ImageView sendButton = findViewById(R.id.send_comment_button);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text hides the sticker panel and shows send; an empty input, as after
                // sendComment clears it, hides send and the suggestions.
                if (s.toString().length() > 0) {
                    stickerInputContainer.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);

                    //Check if its a mention query
                    String query = extractMentionQuery(s.toString());
                    // A non-empty query such as "@jo" is stripped of '@' and used as the filter;
                    // anything else hides the suggestions.
                    if (query.length() > 0)
                        //Mention watcher
                        filterMentionSuggestions(query.replace("@", ""));
                    else
                        mentionRecycler.setVisibility(View.GONE);
                } else {
                    //Hide mention view
                    mentionRecycler.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        //Initialize comment recycler views
        commentRecycler = findViewById(R.id.recycler_view_comment);
        // Both lists are created here, before fetchComments fills them and before
        // setupScrollListener can page into them.
        comments = new ArrayList<>();
        pendingComments = new ArrayList<>();
        // The third argument is true when the viewer is the post owner.
        commentAdapter = new CommentAdapter(this, comments, session.getUserId().equals(ownerId));
        RecyclerView.LayoutManager commentLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) commentLayoutManager).setOrientation(RecyclerView.VERTICAL);
        commentRecycler.setLayoutManager(commentLayoutManager);
        commentRecycler.setItemAnimator(new DefaultItemAnimator());
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), commentRecycler, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MomentComment comment = comments.get(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        //Fetch comment
        fetchComments();
    }

    /**
     * Sets up the sticker button toggle and hides the panel whenever the comment input is touched.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupStickerInput() {
        ImageView stickerButton = findViewById(R.id.inputSticker);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        stickerButton.setOnClickListener(view -> {
            // The keyboard is hidden first, and the panel toggle runs 100 ms later on the main
            // thread.
            View _view = getCurrentFocus();
            if (_view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
            }

            new Handler().postDelayed(() -> {
                if (stickerInputContainer.getVisibility() == View.GONE) {
                    // Opening the panel cancels reply-to-comment mode and hides the indicator.
                    stickerInputContainer.setVisibility(View.VISIBLE);

                    replyingToComment = false;
                    replyingTitle.setText("");
                    replyingIndicator.setVisibility(View.GONE);
                } else
                    stickerInputContainer.setVisibility(View.GONE);
            }, 100);
        });

        commentInput.setOnTouchListener((v, event) -> {
            stickerInputContainer.setVisibility(View.GONE);

            // Returning false lets the EditText handle the touch as usual, so focus and cursor
            // placement still work.
            return false;
        });
    }

    private void showCommentSent() {
        Toast.makeText(this, getString(R.string.comment_sent), Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the following list from the local database; the suggestion list starts with every
     * entry.
     */
    private void setupMentionList() {
        followings = followingRepository.getFollowingList();
        filteredFollowings = new ArrayList<>();
        filteredFollowings.addAll(followings);

        //Initiate post recycler
        mentionAdapter = new MentionListAdapter(this, filteredFollowings);
        RecyclerView.LayoutManager friendLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) friendLayoutManager).setOrientation(RecyclerView.VERTICAL);
        mentionRecycler.setLayoutManager(friendLayoutManager);
        mentionRecycler.setItemAnimator(new DefaultItemAnimator());
        mentionRecycler.setAdapter(mentionAdapter);
    }

    /**
     * Posts an encoded text comment. On result 1 the comment is built locally from session data
     * and the response's id, verified flag and frame, and appended as the last row. fcm_id and
     * owner carry the owner's values from the intent.
     */
    private void sendTextComment(String text) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/moment_text_comment_script.php", response -> {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("result") == 1) {
                    MomentComment newComment = new MomentComment();
                    newComment.setCommentId(object.getString("comment_id"));
                    newComment.setUserId(session.getUserId());
                    newComment.setDisplayName(session.getDisplayName());
                    newComment.setDisplayPicture(session.getDisplayPicture());
                    newComment.setComment(TextFormatter.decode(text));
                    newComment.setUserVerified(object.getInt("verified") == 1);
                    newComment.setPictureFrame(object.getString("picture_frame"));

                    ImageView sendButton = findViewById(R.id.send_comment_button);
                    sendButton.setVisibility(View.GONE);

                    //Update adapter
                    comments.add(newComment);
                    commentAdapter.notifyItemInserted(comments.size() - 1);

                    //Show message comment sent
                    showCommentSent();
                } else {
                    showCommentError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCommentError();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());

                params.put("post_id", postId);

                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_message", text);
                params.put("fcm_id", ownerFcmId);
                params.put("owner", ownerId);
                params.put("post_picture",  "");

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Pages comments near the end of the scroll view: a batch loads once scrollY plus the view
     * height is within 100 px of mainBody's height. For a 2000 px body and a 1200 px view this
     * fires at scrollY 700.
     */
    private void setupScrollListener() {
        commentProgress = findViewById(R.id.commentProgress);


        final NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        final RelativeLayout mainBody = findViewById(R.id.mainBody);

        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            //Check if the view has reach the lowest scroll view
            Log.e("moment.detail", String.valueOf(v.getMeasuredHeight() + scrollY) + "/" + String.valueOf(mainBody.getHeight() - mainBody.getWidth()));
            if (scrollY + v.getMeasuredHeight() >= (mainBody.getHeight() - 100))
                loadMoreComments();
        });
    }

    /**
     * Looks up views used across the screen; must run after setContentView and before
     * populateMoment.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        displayNameView = findViewById(R.id.display_name);
        displayPicture = findViewById(R.id.display_picture);
        replyingIndicator = findViewById(R.id.replying_indicator);
        replyingTitle = findViewById(R.id.replying_indicator_title);
        replyingClose = findViewById(R.id.replying_indicator_close);
        profilePictureFrame = findViewById(R.id.profilePictureFrame);
        descriptionView = findViewById(R.id.description);
        likeIcon = findViewById(R.id.like_icon);
        progressBar = findViewById(R.id.progressBar);
        verifiedBadge = findViewById(R.id.verified_badge);
        timeStampView = findViewById(R.id.timeStamp);
        likeCountView = findViewById(R.id.likeCountDisplay);
        commentInput = findViewById(R.id.comment_input);
        mentionRecycler = findViewById(R.id.recyclerView);


        bookmarkIcon = findViewById(R.id.bookmark_icon);
        savePostDialog = findViewById(R.id.savePostDialog);
        savePostDialogOpen = findViewById(R.id.savePostDialogOpen);
    }

    /**
     * Uses a local SessionManager because the session field isn't set until readIntentExtras. The
     * dark style applies when that setting is on or the app-wide night mode is forced on, and
     * onCreate calls this before super.onCreate so the style reaches the inflated layout.
     */
    private void applyTheme() {
        //Obtain user theme settings
        SessionManager session = new SessionManager(this);
        if (session.isDarkThemeEnabled())
            //Dark theme enabled
            setTheme(R.style.AppThemeNoActionBarDark);
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppThemeNoActionBarDark);
        else
            setTheme(R.style.AppThemeNoActionBar);
    }

    /**
     * Fills the header from the intent fields, turns tags in the description into clickable spans,
     * sets the font and like label, then sets up the sticker input and comment section.
     */
    @SuppressLint("SetTextI18n")
    private void populateMoment() {
        //Display name
        displayNameView.setText(ownerDisplayName);

        //Profile picture
        if (ownerPicture.length() > 0)
            Picasso.with(this).load("https://app.example/app/compressed_display_picture/" + ownerPicture).placeholder(R.drawable.loading_image).into(displayPicture);
        else
            displayPicture.setImageResource(R.drawable.loading_image);

        //Open dp owner profile
        displayNameView.setOnClickListener(view -> {
            openOwnerProfile();
        });
        displayPicture.setOnClickListener(view -> {
            openOwnerProfile();
        });

        //Time stamp
        timeStampView.setText(timeStamp);

        //Post description
        if (countMentionsAndHashtags(description) > 0) {
            //Making the hashtag clickable
            SpannableString spannableString = new SpannableString(description);
            // end starts at 0, so the first search covers the whole text; each later pass searches
            // from the previous tag's last character. For "see #tag #x", pass one spans 4 to 7 and
            // pass two starts at 7 and spans 9 to 10.
            int begin = 0, end = 0;
            for (int i = 0; i < countMentionsAndHashtags(description); i++) {
                begin = findNextTagStart(end, description);
                end = findTagEnd(description, begin);

                String value = substringRange(begin, end, description);
                // end + 1 because setSpan's end is exclusive while findTagEnd's is inclusive.
                spannableString.setSpan(createTagSpan(value), begin, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            descriptionView.setText(spannableString);
            // LinkMovementMethod is what lets taps reach each ClickableSpan's onClick.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else
            descriptionView.setText(description);
        // Throws for a font_family outside 0 to 4.
        descriptionView.setTypeface(ResourcesCompat.getFont(this, fontFamilies[fontFamily]));

        //Like count
        if (likeCount > 1)
            likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_likes));
        else if (likeCount > 0)
            likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_like));
        else
            likeCountView.setVisibility(View.GONE);


        //Setup sticker input and comment display
        setupStickerInput();
        // Runs after setupStickerInput because the comment watcher hides stickerInputContainer,
        // which that method looks up.
        setupCommentSection();
    }


    /*** @@@@@@@@@@
     * OnCommentStickerSelected
     *
     **** @@@@@@@@@@ */
    @Override
    public void onStickerSelected(String commentSticker) {
        // Sends a sticker comment straight away: the panel closes and the shared progress bar
        // shows until the reply arrives.
        stickerInputContainer.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/moment_text_comment_sticker_script.php", response -> {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("result") == 1) {
                    MomentComment newComment = new MomentComment();
                    newComment.setCommentId(object.getString("comment_id"));
                    newComment.setUserId(session.getUserId());
                    newComment.setDisplayName(session.getDisplayName());
                    newComment.setDisplayPicture(session.getDisplayPicture());
                    // The local row shows the sticker placeholder string as its text together with
                    // the sticker id; the server receives that string encoded.
                    newComment.setComment(getString(R.string.sticker_coment_message));
                    newComment.setCommentSticker(commentSticker);
                    newComment.setCommentType(102);


                    //Update adapter
                    comments.add(newComment);
                    commentAdapter.notifyItemInserted(comments.size() - 1);

                    //Show message comment sent
                    showCommentSent();
                } else {
                    showCommentError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCommentError();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());

                params.put("post_id", postId);

                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_message", TextFormatter.encode(getString(R.string.sticker_coment_message)));
                params.put("comment_sticker", commentSticker);
                params.put("fcm_id", ownerFcmId);
                params.put("owner", ownerId);
                params.put("post_picture", "");

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
        queue.add(request);

    }

    /*** @@@@@@@@@@
     * Mention select
     * MENTION SELECT
     *
     **** @@@@@@@@@@ */
    @Override
    public void onUserSelected(String userName) {
        // Called with a picked user name; the partial mention becomes "@name " with a trailing
        // space so typing continues after it.
        EditText commentInput = findViewById(R.id.comment_input);
        String comment = commentInput.getText().toString();
        String result = "@" + userName + " ";
        replaceMentionText(comment, result);
    }


    /**
     * State is reread from SharedPreferences first, so a local liked = true lasts only until the
     * next tap or resume. Not liked: the icon fills, the count rises and MomentLikeService gets
     * the post details. Liked: the owner with likes gets the like list; anyone else with likes
     * unlikes, so 2 likes shows "1 like" and 1 hides the label. A liked post at 0 likes does
     * nothing.
     */
    @SuppressLint("SetTextI18n")
    public void like(View view) {
        SharedPreferences likePrefs = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        liked = Objects.requireNonNull(likePrefs.getString("moment_like_" + postId, "")).equals("liked");

        if (!liked) {
            //Switch icon
            likeIcon.setImageResource(R.drawable.like_fill);
            likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));

            // For a count of 0 or more, likeCount + 1 is at least 1, so "likes" appears from 2 up
            // and "like" for exactly 1.
            if (likeCount + 1 > 1)
                likeCountView.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_likes));
            else
                likeCountView.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_like));
            likeCount++;
            likeCountView.setVisibility(View.VISIBLE);

            //Request to server
            Intent likeService = new Intent(this, MomentLikeService.class);
            likeService.putExtra("post_id", postId); likeService.putExtra("post_owner", ownerId);
            likeService.putExtra("post_owner_fcm_id", ownerFcmId);
            likeService.putExtra("post_picture", "");
            likeService.putExtra("post_type", "TEXT");
            startService(likeService);

            //Update like status
            liked = true;
        } else {
            if (isOwnPost && likeCount > 0) {
                openLikeList();
            } else if (!isOwnPost && likeCount > 0) {
                if (liked) {
                    //Switch icon
                    likeIcon.setImageResource(R.drawable.like_outline);
                    likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));

                    //Change like count display
                    if (likeCount - 1 > 1)
                        likeCountView.setText(String.valueOf(likeCount - 1) + " " + getString(R.string.holder_likes));
                    else if (likeCount - 1 == 1)
                        likeCountView.setText(String.valueOf(likeCount - 1) + " " + getString(R.string.holder_like));
                    else
                        likeCountView.setVisibility(View.GONE);
                    likeCount--;

                    //Request to server
                    Intent unlikeService = new Intent(this, MomentUnlikeService.class);
                    unlikeService.putExtra("post_id", postId);
                    unlikeService.putExtra("post_type", "TEXT");
                    startService(unlikeService);

                    liked = false;
                }
            }
        }
    }

    /**
     * Opens the options dialog with a minimal Moment; momentOptionsListener handles whatever
     * action is chosen.
     */
    public void optionButton(View view) {
        Moment moment = new Moment();
        moment.setPostId(postId);
        moment.setUserId(ownerId);
        moment.setPostType(104);

        Dialog dialog = new MomentOptionsDialog(this, moment, momentOptionsListener);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Ignores an empty input and a single space; other whitespace, such as two spaces, is still
     * sent.
     */
    public void sendComment(View view) {
        EditText commentInput = findViewById(R.id.comment_input);
        String comment = commentInput.getText().toString();
        if (!comment.equals("") && !comment.equals(" ") && comment.length() > 0) {
            // Encoded once here; the send methods post this form and decode it only for the local
            // row.
            String encodedComment = TextFormatter.encode(comment);
            // Clearing fires the text watcher, which hides the send button and the suggestions.
            commentInput.setText("");

            //Hide input method
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

            // replyingToComment is checked first. The reply handlers set one flag and clear the
            // other, so at most one is true.
            if (replyingToComment)
                sendReplyToComment(encodedComment);
            else if (replyingToReply)
                sendReplyToReply(encodedComment);
            else
                sendTextComment(encodedComment);
        }
    }

    /**
     * Shared failure toast for every comment, sticker and reply send.
     */
    private void showCommentError() {
        Toast.makeText(this, getString(R.string.unable_to_send_comment), Toast.LENGTH_LONG).show();
    }

    /**
     * After a one-second delay, moves up to 10 comments from the tail of pendingComments into
     * comments, in reverse order. With 5 left (c0 to c4), nextAdd is 5 and index 0, so c4 down to
     * c0 are appended. Only the new range is announced to the adapter, and the spinner stays while
     * anything is pending.
     */
    private void loadMoreComments() {
        if (!isLoadingMore && pendingComments.size() > 0) {
            // Set before the delay and cleared after the batch, so scroll events in between start
            // no second batch.
            isLoadingMore = true;
            commentProgress.setVisibility(View.VISIBLE);
            //Load more is called

            //Set up handler to prevent loading too fast
            new Handler().postDelayed(() -> {
                int lastIndex = comments.size();
                int nextAdd = 10;
                // nextAdd is capped at what is left, so index never drops below 0.
                if (pendingComments.size() < nextAdd) {
                    nextAdd = pendingComments.size();
                }

                int index = pendingComments.size() - nextAdd;
                for (int i = pendingComments.size() - 1; i >= index; i--) {
                    comments.add(pendingComments.get(i));
                    pendingComments.remove(i);
                }

                //Update adapter
                commentAdapter.notifyItemRangeInserted(lastIndex, comments.size() - lastIndex);

                isLoadingMore = false;
                if (pendingComments.size() == 0)
                    //Hide loading
                    commentProgress.setVisibility(View.GONE);
            }, 1000);
        }
    }

    /**
     * Fetches all comments plus the owner's verified flag and picture frame. Parsed comments go to
     * pendingComments in server order, then up to 25 move from the tail into comments. With 30 (c0
     * to c29), index is 5, c29 down to c5 show and c0 to c4 wait for loadMoreComments.
     */
    private void fetchComments() {
        //Request to server
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/moments/get_moment_comment.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray commentArray = object.getJSONArray("moment_comment");

                //Verified indicator
                if (object.getString("owner_verified").equals("1")) {
                    verifiedBadge.setVisibility(View.VISIBLE);
                }
                else
                    verifiedBadge.setVisibility(View.GONE);

                //Picture frame
                String pictureFrame = object.getString("picture_frame");
                // An empty frame name leaves the frame view as the layout set it.
                if (pictureFrame.length() > 0) {
                    Picasso.with(this).load("https://app.example/app/display_picture_frame/" + pictureFrame).into(profilePictureFrame);
                }

                if (commentArray.length() > 0) {
                    FeedJsonMapper parser = new FeedJsonMapper(MomentTextDetailActivity.this);
                    for (int i = 0; i < commentArray.length(); i++) {
                        pendingComments.add(parser.parseMomentComment(commentArray.getJSONObject(i)));
                    }

                    // The spinner shows only when more than 25 arrived, since only then is
                    // anything left to page.
                    int sublistCount = pendingComments.size() <= 25 ? pendingComments.size() : 25;
                    if (pendingComments.size() > 25) {
                        commentProgress = findViewById(R.id.commentProgress);
                        commentProgress.setVisibility(View.VISIBLE);
                    }

                    int index = pendingComments.size() - sublistCount;
                    for (int i = pendingComments.size() - 1; i >= index; i --) {
                        comments.add(pendingComments.get(i));
                        pendingComments.remove(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is refreshed and the sticker tabs built whether or not parsing worked;
            // the error callback builds the tabs too, so the sticker area is set up after the
            // fetch either way.
            runOnUiThread(() -> commentAdapter.notifyDataSetChanged());
            setupStickerTabs();
        }, error -> {
            setupStickerTabs();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                params.put("post_owner", ownerId);

                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Builds the click handler for one tag. A '#' tag opens HastagActivity with the whole tag, '#'
     * included. An '@' tag has spaces and every '@' removed, is ignored when it equals the
     * viewer's own user name, and otherwise opens LoadProfileActivity by user name if it matches
     * the allowed characters.
     */
    private ClickableSpan createTagSpan(String value) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                //Hastag check
                if (String.valueOf(value.charAt(0)).equals("#")) {
                    //First value is #
                    Intent intent = new Intent(MomentTextDetailActivity.this, HastagActivity.class);
                    intent.putExtra("hastag", value);
                    startActivity(intent);
                }

                //Mention check
                else if (String.valueOf(value.charAt(0)).equals("@")) {
                    //Get mention name
                    String mention = value.replace(" ", "").replace("@", "");

                    //Check if the mention is the owner session name
                    if (mention.equals(session.getUserName()))
                        return;

                    //Check if the mention regex filter pass
                    if (mention.matches("[a-zA-Z0-9._@]*")) {
                        Intent intent = new Intent(MomentTextDetailActivity.this, LoadProfileActivity.class);
                        intent.putExtra("USER_NAME", mention);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super keeps the link color; only the underline is dropped.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        return span;
    }


    /**
     * Runs right after setContentView in onCreate and creates session and the database helper that
     * later steps use. Missing extras become null strings or the defaults 0 and false; user_id
     * must be present or the equals call throws.
     */
    private void readIntentExtras() {
        //Initialize
        this.session = new SessionManager(this);
        this.followingRepository = new ChatDatabaseHelper(this);

        //Intent extras
        Intent i = getIntent();
        ownerId = i.getStringExtra("user_id");
        ownerDisplayName = i.getStringExtra("display_name");
        ownerPicture = i.getStringExtra("display_picture");
        String pictureFrame = i.getStringExtra("picture_frame");
        ownerFcmId = i.getStringExtra("fcm_id");
        boolean isVerified = i.getBooleanExtra("is_verified", false);
        postId = i.getStringExtra("post_id");
        description = i.getStringExtra("description");
        timeStamp = i.getStringExtra("time_stamp");
        fontFamily = i.getIntExtra("font_family", 0);
        likeCount = i.getIntExtra("like_count", 0);

        isOwnPost = ownerId.equals(session.getUserId());

        //Check like
        SharedPreferences likePrefs = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        // liked starts from the stored value, so the first onResume finds no change.
        liked = Objects.requireNonNull(likePrefs.getString("moment_like_" + postId, "")).equals("liked");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Disables the transition animation for leaving this screen.
        overridePendingTransition(0,0);
    }

    private RequestQueue requestQueue;

    /**
     * Created on first use with the application context and reused by every request here;
     * onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued requests are no longer processed once the screen
        // is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme must precede super.onCreate and setContentView for the style to take effect.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_text_detail);

        //Initialize
        readIntentExtras();
        // Order matters: readIntentExtras creates the session, bindViews finds the views, and
        // populateMoment uses both and creates the comment lists the scroll listener pages into.
        bindViews();
        populateMoment();
        setupScrollListener();
        // Runs last; the mention filter reads followings only once the user types.
        setupMentionList();



        //Back
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * Reconciles the label with the stored like state. previousState is true when the screen last
     * held the post as unliked. Unliked to liked raises the count, so 3 becomes "4 likes". Liked
     * to unliked lowers it when it is above 0, and a count of 1 hides the label. The icon always
     * follows the stored state.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();

        //Check like
        boolean previousState = !liked;
        SharedPreferences likePrefs = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        liked = Objects.requireNonNull(likePrefs.getString("moment_like_" + postId, "")).equals("liked");
        if (liked) {
            if (previousState) {
                likeCount++;
                if (likeCount > 1)
                    likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_likes));
                else
                    likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_like));
                likeCountView.setVisibility(View.VISIBLE);
            }
            //Set like icon
            likeIcon.setImageResource(R.drawable.like_fill);
        } else {
            if (!previousState && likeCount > 0) {
                likeCount--;
                if (likeCount > 1)
                    likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_likes));
                else if (likeCount > 0)
                    likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_like));
                else
                    likeCountView.setVisibility(View.GONE);
            }
            likeIcon.setImageResource(R.drawable.like_outline);
        }
    }




    /*** @@@@@@@@@@
     * @LOAD STICKER
     * LOAD STICKER
     *
     **** @@@@@@@@@@ */

    //Load custom tabs
    private void setupStickerTabs() {
        // Builds the sticker area once the comment fetch ends. The panel height becomes half of
        // the screen height minus 100 px, so a 1920 px screen gives (1920 - 100) / 2 = 910; then
        // tabs and pager are prepared and purchased stickers loaded.
        TextView shop = findViewById(R.id.shop_button);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        int deviceHeight = point.y;
        View stickerContainer = findViewById(R.id.stickerInputContainer);
        ViewGroup.LayoutParams params = stickerContainer.getLayoutParams();
        params.height = (deviceHeight - 100) / 2;

        //Set up sticker tabs
        stickerTab = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerIds = new ArrayList<>();

        //Set up sticker view page
        stickerViewPager = findViewById(R.id.sticker_view_pager);
        // The adapter holds the stickerIds list that loadPurchasedStickers fills, so it must exist
        // before that call.
        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerViewPager.setAdapter(stickerPagerAdapter);

        //Load purchased stickers
        loadPurchasedStickers();

        //Open sticker shop
        shop.setOnClickListener(view -> {
            Intent intent = new Intent(this, SestycShopActivity.class);
            startActivity(intent);
        });
    }

}
