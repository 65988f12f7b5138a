/*
 * Shows the comments of one post in a bottom sheet and keeps a single list, comments, in step with
 * both the server and the adapter that draws it. setupDialog inflates the layout, wires the input
 * controls to the listener and starts loadComments. After that, the scroll listener calls
 * loadMoreComments, which pages on from the id of the last real comment. A placeholder entry of
 * type 201 at the list end marks that more pages may follow; it is removed and re-added around
 * each page. The public methods send text, sticker, GIF and reply comments, and like, unlike or
 * delete comments and replies by their positions in comments.
 */
package app.comment.sheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.MomentCommentAdapter;
import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.DateFormatter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Moments.MomentCommentReply;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that lists the comments of one JalrerixContent and sends comment, reply, like and
 * delete requests for it. Comments load in pages as the list scrolls. Picking an input type is
 * passed to the listener, and the public methods let callers act on an item by its position in
 * comments.
 */
public class JalrerixCommentSheet extends BottomSheetDialogFragment {

    /**
     * Receives the input type code for the tapped control: 101 for text, 102 for GIF and 103 for
     * sticker. sendSticker and sendGif send the comment types the comment list reads (102 sticker, 103 GIF).
     */
    public interface OnInputTypeListener {
        void onInputTypeSelected(int inputType);
    }

    /**
     * Set only by the three-argument constructor; when it is null, setupDialog dismisses the sheet
     * before wiring anything.
     */
    private Context context;
    /**
     * Supplies the signed-in user's id, name and picture, both for the post-owner check passed to
     * the adapter and for comments and replies built locally after a successful send.
     */
    private UserPrefs userSession;
    /**
     * Receives the code 101, 102 or 103 from the three input click handlers.
     */
    private OnInputTypeListener listener;
    private JalrerixContent jalrerixContent;
    private LinearLayout loadingContainer, blankContainer, mainContainer;
    private RecyclerView commentRecyclerView;
    private MomentCommentAdapter commentAdapter;
    /**
     * Backing list handed to commentAdapter, so every change here must be followed by an adapter
     * notification. Positions passed to the public methods index into this list, and its last
     * entry may be the type 201 loading placeholder.
     */
    private final ArrayList<MomentComment> comments = new ArrayList<>();
    private ProgressBar progressBar;

    /**
     * Cleared once a page comes back empty. After that, loadMoreComments returns at once and
     * addLoadingItem adds nothing, so paging stops for the life of the sheet.
     */
    private boolean hasMoreComments = true;
    /**
     * True while a page request is in flight, so that the many scroll callbacks send only one
     * request at a time. It is cleared on both success and error.
     */
    private boolean isLoadingMore = false;

    /** The comment sheet shown by this fragment manager's screen, or an empty one when none is. */
    public static JalrerixCommentSheet shownIn(androidx.fragment.app.FragmentManager fragmentManager) {
        for (androidx.fragment.app.Fragment f : fragmentManager.getFragments())
            if (f instanceof JalrerixCommentSheet) return (JalrerixCommentSheet) f;
        return new JalrerixCommentSheet();
    }

    /**
     * Leaves context, jalrerixContent and listener null, which setupDialog treats as a reason to
     * dismiss.
     */
    public JalrerixCommentSheet() {}
    /**
     * Keeps the host context, the post whose comments are shown and the input listener.
     * userSession is built here, so it exists only when this constructor was used.
     */
    public JalrerixCommentSheet(Context context, JalrerixContent jalrerixContent, OnInputTypeListener listener) {
        this.context = context;
        this.userSession = new UserPrefs(context);
        this.jalrerixContent = jalrerixContent;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the sheet's view when the dialog is set up. The layout is inflated and set first;
     * then, with no context, the sheet dismisses itself before any code that reads
     * jalrerixContent, listener or userSession runs.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.jalrerix_comment_bottom_sheet, null);
        dialog.setContentView(contentView);

        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (context == null) {
            dismiss();
            return;
        }

        ImageView closeButton = contentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {
            onCloseClick(view);
        });

        TextView inputText = contentView.findViewById(R.id.inputText);
        inputText.setOnClickListener(view -> {
            onTextInputClick(view);
        });

        // The sticker icon reports code 103 and the GIF icon code 102 to the listener, through
        // onStickerInputClick and onGifInputClick.
        ImageView inputSticker = contentView.findViewById(R.id.inputSticker),
                inputGif = contentView.findViewById(R.id.inputGif);

        inputSticker.setOnClickListener(view -> {
            onStickerInputClick(view);
        });

        inputGif.setOnClickListener(view -> {
            onGifInputClick(view);
        });

        // Kept in fields because the load, send and delete callbacks toggle these views long after
        // setup returns.
        loadingContainer = contentView.findViewById(R.id.loadingContainer);
        blankContainer = contentView.findViewById(R.id.blankContainer);
        mainContainer = contentView.findViewById(R.id.mainContainer);
        commentRecyclerView = contentView.findViewById(R.id.commentRecyclerView);
        progressBar = contentView.findViewById(R.id.progressBar);

        // The boolean argument tells the adapter whether the signed-in user owns the post, by
        // comparing user ids. The adapter's click callbacks are left empty here, so interaction
        // reaches this sheet only through its public methods.
        commentAdapter = new MomentCommentAdapter(context, comments,
                userSession.getUserId().equals(jalrerixContent.getUserId()), new MomentCommentAdapter.CommentInteractionListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onReplyItemClick(View view, MomentCommentReply momentCommentReply, int position, int momentCommentPosition) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(layoutManager);
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commentRecyclerView.setAdapter(commentAdapter);
        // onScrolled runs on each scroll step, so the call below repeats many times; the guard at
        // the top of loadMoreComments keeps this to one request at a time and none after the last
        // page.
        commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // totalCount includes the placeholder entry. With 20 entries, a load is asked for
                // once the last visible position reaches 17, since 17 >= 20 - 3.
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalCount = comments.size();

                // Trigger load when user is 3 items away from bottom
                if (lastVisiblePosition >= totalCount - 3) {
                    loadMoreComments();
                }
            }
        });

        // Asks for the first page only; later pages come from the scroll listener above.
        loadComments();

    }

    /**
     * Shows only the loading panel, then requests the first page for the post and its owner. On a
     * reply, it appends each parsed comment followed by the placeholder, then chooses the blank or
     * main panel from the list size.
     */
    private void loadComments() {
        try {
            loadingContainer.setVisibility(View.VISIBLE);
            blankContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);

            JsonRequestBuilder.with(context)
                    .setUrl("https://app.example/app/apis/android/moments/get_moment_comment_init.php")
                    .addParam("post_id", jalrerixContent.getPostId())
                    .addParam("post_owner", jalrerixContent.getUserId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            loadingContainer.setVisibility(View.GONE);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray momentCommentArray = jsonObject.getJSONArray("moment_comment");
                                // An empty first page clears hasMoreComments, so the scroll
                                // listener never asks for another page.
                                if (momentCommentArray.length() > 0) {
                                    FeedJsonMapper jsonMapper = new FeedJsonMapper(context);
                                    for (int i = 0; i < momentCommentArray.length(); i++) {
                                        comments.add(jsonMapper.parseMomentComment(momentCommentArray.getJSONObject(i)));
                                    }
                                    // Appended after the parsed comments, so the placeholder sits
                                    // at the list end while hasMoreComments holds.
                                    addLoadingItem();
                                } else {
                                    hasMoreComments = false;
                                    removeLoadingItem();
                                }
                            } catch (JSONException e) {
                                // A malformed reply keeps whatever entries were already added and
                                // still falls through to the panel choice below.
                                e.printStackTrace();
                            }

                            // Only the non-empty case notifies the adapter; with an empty list,
                            // the blank panel is shown and the list stays hidden.
                            if (comments.size() > 0) {
                                blankContainer.setVisibility(View.GONE);
                                mainContainer.setVisibility(View.VISIBLE);
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                blankContainer.setVisibility(View.VISIBLE);
                                mainContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loadingContainer.setVisibility(View.GONE);
                            blankContainer.setVisibility(View.VISIBLE);
                            mainContainer.setVisibility(View.GONE);
                        }
                    })
                    .send();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * Requests the page after the last real comment. Both the post id and its owner are sent, as
     * in loadComments. It returns without a request while one is running or after a page came back
     * empty.
     */
    private void loadMoreComments() {
        try {
            if (isLoadingMore || !hasMoreComments) return;

            isLoadingMore = true;

            JsonRequestBuilder.with(context)
                    .setUrl("https://app.example/app/apis/android/moments/get_moment_comment_extension.php")
                    .addParam("post_id", jalrerixContent.getPostId())
                    .addParam("post_owner", jalrerixContent.getUserId())
                    .addParam("last_comment_id", getLastCommentId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // The old placeholder comes off before new entries are appended, so
                            // the page lands where the placeholder was and a fresh placeholder
                            // goes after it.
                            removeLoadingItem();
                            isLoadingMore = false;
                            // Taken after the placeholder is removed, so it marks where the new
                            // entries start.
                            int oldSize = comments.size();
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONArray momentCommentArray = object.getJSONArray("moment_comment");
                                if (momentCommentArray.length() > 0) {
                                    FeedJsonMapper jsonMapper = new FeedJsonMapper(context);
                                    for (int i = 0; i < momentCommentArray.length(); i++) {
                                        comments.add(jsonMapper.parseMomentComment(momentCommentArray.getJSONObject(i)));
                                    }
                                    addLoadingItem();
                                    // newCount counts the new placeholder too. With 10 entries
                                    // left after removal and a page of 5, the list grows to 16, so
                                    // 6 items are reported inserted from position 10.
                                    int newCount = comments.size() - oldSize;
                                    commentAdapter.notifyItemRangeInserted(oldSize, newCount);
                                } else {
                                    // An empty page ends paging: hasMoreComments stays false for
                                    // the rest of the sheet's life.
                                    hasMoreComments = false;
                                    removeLoadingItem();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // Clearing the flag lets a later scroll retry. The same page is asked
                            // for again, because the last comment id has not changed.
                            isLoadingMore = false;
                            removeLoadingItem();
                        }
                    })
                    .send();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * Walks back from the end, skipping any type 201 placeholder, and returns the id of the last
     * real comment. It returns an empty string when the list holds no real comment.
     */
    private String getLastCommentId() {
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getCommentType() != 201) {
                return comments.get(i).getCommentId();
            }
        }

        return "";
    }

    /**
     * Appends a blank MomentComment of type 201, which getLastCommentId and removeLoadingItem
     * recognise as the placeholder. It does not notify the adapter; callers do that.
     */
    private void addLoadingItem() {
        if (hasMoreComments) {
            MomentComment loadingItem = new MomentComment();
            loadingItem.setCommentType(201);
            comments.add(loadingItem);
        }
    }

    /**
     * Removes each type 201 entry, scanning from the end so that a removal never shifts an index
     * still to be checked. The adapter is told about each removed position.
     */
    private void removeLoadingItem() {
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getCommentType() == 201) {
                comments.remove(i);
                commentAdapter.notifyItemRemoved(i);
            }
        }
    }


    private void onCloseClick(View view) {
        dismiss();

    }

    /**
     * Only forwards the code; sending happens when the caller later calls sendText, sendSticker or
     * sendGif.
     */
    private void onTextInputClick(View view) {
        listener.onInputTypeSelected(101);
    }

    private void onStickerInputClick(View view) {
        listener.onInputTypeSelected(103);
    }

    private void onGifInputClick(View view) {
        listener.onInputTypeSelected(102);
    }

    /**
     * Posts a new comment with its type code, showing the progress bar until the reply. Result 1
     * builds the comment locally from the response; any other result, a parse error or a network
     * error shows the same failure toast and leaves the list unchanged.
     */
    private void sendComment(String comment, int commentType) {
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/send_moment_comment_script.php")
                .addParam("post_id", jalrerixContent.getPostId())
                .addParam("comment", comment)
                .addParam("comment_type", String.valueOf(commentType))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                appendCommentFromJson(comment, commentType, jsonObject);
                            } else {
                                CustomToast2.makeToast(context, context.getString(R.string.unable_to_send_comment), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, context.getString(R.string.unable_to_send_comment), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(context, context.getString(R.string.unable_to_send_comment), Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }

    /**
     * Reads the comment and its reply list at call time, and names that comment's author as the
     * replied user. On result 1, it adds a reply built from the signed-in user and the response
     * fields, then redraws that one row.
     */
    private void sendReply(String reply, int commentPosition) {
        progressBar.setVisibility(View.VISIBLE);
        MomentComment momentComment = comments.get(commentPosition);
        ArrayList<MomentCommentReply> replies = momentComment.getCommentReplies();
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/send_moment_comment_reply_script.php")
                .addParam("comment_id", momentComment.getCommentId())
                .addParam("comment", reply)
                .addParam("replied_user_id", momentComment.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                MomentCommentReply momentCommentReply = new MomentCommentReply();
                                momentCommentReply.setUserId(userSession.getUserId());
                                momentCommentReply.setDisplayName(userSession.getDisplayName());
                                momentCommentReply.setDisplayPicture(userSession.getDisplayPicture());
                                // The reply is sent as given and stored decoded with Base64Utils,
                                // so callers pass it in encoded form.
                                momentCommentReply.setCommentReply(Base64Utils.decodeBase64Safe(reply));
                                momentCommentReply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                                momentCommentReply.setUserVerified(jsonObject.getInt("verified") == 1);
                                momentCommentReply.setPictureFrame(jsonObject.getString("picture_frame"));
                                // The server's time_stamp is passed as both arguments to
                                // formatTimeStamp.
                                momentCommentReply.setTimeStamp(formatTimeStamp(jsonObject.getString("time_stamp"),
                                        jsonObject.getString("time_stamp")));

                                // replies is the list read before the request was sent; the new
                                // reply is added to it and the list is set back on the same
                                // comment.
                                replies.add(momentCommentReply);
                                momentComment.setCommentReplies(replies);
                                commentAdapter.notifyItemChanged(commentPosition);
                            } else {
                                CustomToast2.makeToast(context, context.getString(R.string.unable_to_send_comment), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, context.getString(R.string.unable_to_send_comment), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(context, context.getString(R.string.unable_to_send_comment), Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }

    /**
     * Builds the new comment from the signed-in user's profile plus the server's id, frame,
     * verified flag and time. A text comment (101) stores its decoded message in the comment field
     * with an empty sticker field. Any other type stores the message unchanged in the sticker
     * field with an empty comment field.
     */
    private void appendCommentFromJson(String message, int commentType, JSONObject jsonObject) throws JSONException {
        MomentComment momentComment = new MomentComment();
        momentComment.setCommentId(jsonObject.getString("comment_id"));
        momentComment.setUserId(userSession.getUserId());
        momentComment.setDisplayName(userSession.getDisplayName());
        momentComment.setDisplayPicture(userSession.getDisplayPicture());
        momentComment.setPictureFrame(jsonObject.getString("picture_frame"));
        momentComment.setUserVerified(jsonObject.getInt("verified") == 1);
        String decodedMessage = commentType == 101 ?
                Base64Utils.decodeBase64Safe(message) : "";
        momentComment.setComment(decodedMessage);
        momentComment.setCommentSticker(commentType == 101 ? "" : message);
        momentComment.setCommentType(commentType);
        momentComment.setTimeStamp(formatTimeStamp(jsonObject.getString("time_stamp"),
                jsonObject.getString("time_stamp")));
        // Comments come newest first, so the new one goes on top; the list shows even when the first page was empty.
        comments.add(0, momentComment);
        commentAdapter.notifyDataSetChanged();
        commentRecyclerView.scrollToPosition(0);
        blankContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Formats with DateFormatter, turns an empty result into "-" and drops one leading space, so "
     * x" becomes "x". Only the first character is checked.
     */
    private String formatTimeStamp(String elapsedTimeInMinute, String timeStamp) {
        DateFormatter dateFormatter = new DateFormatter(context);
        String newTimeStamp = dateFormatter.formatElapsedTime(elapsedTimeInMinute, timeStamp);

        if (newTimeStamp.length() == 0) {
            return "-";
        }

        String charAt0 = String.valueOf(newTimeStamp.charAt(0));
        if (charAt0.equals(" ")) {
            return newTimeStamp.substring(1);
        }

        return newTimeStamp;
    }

    /**
     * 101, 102 and 103 are the comment types of text, sticker and GIF, as the comment list reads them.
     */
    public void sendText(String message) {
        sendComment(message, 101);
    }

    /**
     * The message goes to the server unchanged and, on success, is kept in the sticker field of
     * the new comment.
     */
    public void sendSticker(String message) {
        sendComment(message, 102);
    }

    /**
     * Like sendSticker, except for the type code; appendCommentFromJson stores both types the same
     * way.
     */
    public void sendGif(String message) {
        sendComment(message, 103);
    }

    /**
     * Returns without a request when canLike is false. Otherwise it marks the comment liked before
     * the request, without redrawing it. A reply other than result 1, an unreadable reply or a
     * network error sets liked back to false, lowers the like count by one and redraws that row.
     * The callbacks look the comment up by the same position when the reply arrives.
     */
    public void likeComment(int commentPosition) {
        if (!comments.get(commentPosition).canLike()) return;
        comments.get(commentPosition).setLiked(true);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/like_moment_comment_script.php")
                .addParam("comment_id", comments.get(commentPosition).getCommentId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result != 1) {
                                // Fragment.getString is used here, while the error callbacks use
                                // the callback's context.
                                CustomToast2.makeToast(context, getString(R.string.failed_to_like_comment), Toast.LENGTH_LONG).show();
                                comments.get(commentPosition).setLiked(false);
                                comments.get(commentPosition).setLikeCount(comments.get(commentPosition).getLikeCount() - 1);
                                commentAdapter.notifyItemChanged(commentPosition);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, getString(R.string.failed_to_like_comment), Toast.LENGTH_LONG).show();
                            comments.get(commentPosition).setLiked(false);
                            comments.get(commentPosition).setLikeCount(comments.get(commentPosition).getLikeCount() - 1);
                            commentAdapter.notifyItemChanged(commentPosition);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(context, context.getString(R.string.failed_to_like_comment), Toast.LENGTH_LONG).show();
                        comments.get(commentPosition).setLiked(false);
                        comments.get(commentPosition).setLikeCount(comments.get(commentPosition).getLikeCount() - 1);
                        commentAdapter.notifyItemChanged(commentPosition);
                    }
                }).send();
    }

    /**
     * Mirror of likeComment. It marks the comment unliked first, and on any failure sets liked
     * back to true, raises the like count by one and redraws the row.
     */
    public void unlikeComment(int commentPosition) {
        if (!comments.get(commentPosition).canLike()) return;
        comments.get(commentPosition).setLiked(false);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/unlike_moment_comment_script.php")
                .addParam("comment_id", comments.get(commentPosition).getCommentId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result != 1) {
                                CustomToast2.makeToast(context, context.getString(R.string.failed_to_unlike_comment), Toast.LENGTH_LONG).show();
                                comments.get(commentPosition).setLiked(true);
                                comments.get(commentPosition).setLikeCount(comments.get(commentPosition).getLikeCount() + 1);
                                commentAdapter.notifyItemChanged(commentPosition);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, context.getString(R.string.failed_to_unlike_comment), Toast.LENGTH_LONG).show();
                            comments.get(commentPosition).setLiked(true);
                            comments.get(commentPosition).setLikeCount(comments.get(commentPosition).getLikeCount() + 1);
                            commentAdapter.notifyItemChanged(commentPosition);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(context, context.getString(R.string.failed_to_unlike_comment), Toast.LENGTH_LONG).show();
                        comments.get(commentPosition).setLiked(true);
                        comments.get(commentPosition).setLikeCount(comments.get(commentPosition).getLikeCount() + 1);
                        commentAdapter.notifyItemChanged(commentPosition);
                    }
                }).send();
    }

    /**
     * Shows the progress bar and asks the server to delete the comment, reading its id at call
     * time. The entry at commentPosition is removed only after result 1, followed by a full
     * redraw.
     */
    public void deleteComment(int commentPosition) {
        MomentComment momentComment = comments.get(commentPosition);
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/delete_moment_comment_script.php")
                .addParam("post_id", jalrerixContent.getPostId())
                .addParam("comment_id", momentComment.getCommentId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                comments.remove(commentPosition);
                                commentAdapter.notifyDataSetChanged();
                                CustomToast2.makeToast(context, getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                            } else {
                                CustomToast2.makeToast(context, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IllegalStateException e) {
                            // IllegalStateException is caught as well, because Fragment.getString
                            // throws it when the fragment is no longer attached.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(context, context.getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * Forwards to sendReply, the same as replyToComment.
     */
    public void replyToCommentFromSheet(String reply, int commentPosition) {
        sendReply(reply, commentPosition);
    }

    /**
     * A position at or past the list end gives an empty string instead of an exception.
     */
    public String getCommentDisplayName(int commentPosition) {
        if (commentPosition < comments.size()) {
            return comments.get(commentPosition).getDisplayName();
        } else {
            return "";
        }
    }

    /**
     * Reads the reply id at call time, then removes the reply from its comment's list after result
     * 1 and redraws only that comment's row.
     */
    public void deleteReply(int replyPosition, int momentCommentPosition) {
        String commentReplyId = comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getCommentReplyId();
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/delete_moment_comment_reply_script.php")
                .addParam("post_id", jalrerixContent.getPostId())
                .addParam("comment_reply_id", commentReplyId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                comments.get(momentCommentPosition).getCommentReplies().remove(replyPosition);
                                commentAdapter.notifyItemChanged(momentCommentPosition);
                                CustomToast2.makeToast(context, getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                            } else {
                                CustomToast2.makeToast(context, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(context, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * The comment index is checked first, so the reply list is read only for a comment that
     * exists; a failed check on either index gives an empty string.
     */
    public String getReplyDisplayName(int replyPosition, int momentCommentPosition) {
        if (momentCommentPosition < comments.size() && replyPosition < comments.get(momentCommentPosition).getCommentReplies().size()) {
            return comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getDisplayName();
        } else {
            return "";
        }
    }

    /**
     * Forwards to sendReply, the same as replyToCommentFromSheet.
     */
    public void replyToComment(String reply, int commentPosition) {
        sendReply(reply, commentPosition);
    }

    /**
     * Works like likeComment, but for one reply: isLikeAllowed gates it, and each rollback lowers
     * the reply's like count and redraws the parent comment's row.
     */
    public void likeReply(int replyPosition, int momentCommentPosition) {
        if (!comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).isLikeAllowed()) return;
        comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(true);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/like_moment_comment_reply_script.php")
                .addParam("comment_reply_id", comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getCommentReplyId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result != 1) {
                                CustomToast2.makeToast(context, context.getString(R.string.failed_to_like_comment), Toast.LENGTH_LONG).show();
                                comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(false);
                                comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLikeCount(comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getLikeCount() - 1);
                                commentAdapter.notifyItemChanged(momentCommentPosition);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, context.getString(R.string.failed_to_like_comment), Toast.LENGTH_LONG).show();
                            comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(false);
                            comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLikeCount(comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getLikeCount() - 1);
                            commentAdapter.notifyItemChanged(momentCommentPosition);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(context, context.getString(R.string.failed_to_like_comment), Toast.LENGTH_LONG).show();
                        comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(false);
                        comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLikeCount(comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getLikeCount() - 1);
                        commentAdapter.notifyItemChanged(momentCommentPosition);
                    }
                }).send();
    }

    /**
     * Works like unlikeComment, but for one reply: any failure sets liked back to true, raises the
     * reply's like count by one and redraws the parent comment's row.
     */
    public void unlikeReply(int replyPosition, int momentCommentPosition) {
        if (!comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).isLikeAllowed()) return;
        comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(false);
        JsonRequestBuilder.with(context)
                .setUrl("https://app.example/app/apis/android/moments/unlike_moment_comment_reply_script.php")
                .addParam("comment_reply_id", comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getCommentReplyId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result != 1) {
                                CustomToast2.makeToast(context, context.getString(R.string.failed_to_unlike_comment), Toast.LENGTH_LONG).show();
                                comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(true);
                                comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLikeCount(comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getLikeCount() + 1);
                                commentAdapter.notifyItemChanged(momentCommentPosition);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, context.getString(R.string.failed_to_unlike_comment), Toast.LENGTH_LONG).show();
                            comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(true);
                            comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLikeCount(comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getLikeCount() + 1);
                            commentAdapter.notifyItemChanged(momentCommentPosition);
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(context, context.getString(R.string.failed_to_unlike_comment), Toast.LENGTH_LONG).show();
                        comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLiked(true);
                        comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).setLikeCount(comments.get(momentCommentPosition).getCommentReplies().get(replyPosition).getLikeCount() + 1);
                        commentAdapter.notifyItemChanged(momentCommentPosition);
                    }
                }).send();
    }
}
