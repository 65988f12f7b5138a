/*
 * Shows the options menu for a post in a bottom sheet, reusing one layout for two different sets
 * of actions. setupDialog binds the views, then either fills them at once with the owner's actions
 * or first asks the server whether the user follows the post's author, and then fills them with
 * actions for someone else's post, where the repost button depends on a second server call. Most
 * actions are handed to a PostActionListener, unfollow results go to a PostMenuListener, and every
 * click handler dismisses the sheet. All setters must be called before showDialog, because the
 * fields are read during setup.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.confirm.ReportPostDialog;
import app.intents.NftIntents;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.TokenCodec;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PostDetail.PostEditorActivity;
import com.daltetec.sestyc.Moments.RepostMomentActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Hidden together with personalContainer while the repost state is loading, and shown again
     * once that request resolves.
     */
    MaterialCardView optionSlider;
    /**
     * Of the rows, only buttonRow2 is hidden in code, when repost is not offered for another
     * user's post.
     */
    private LinearLayout personalContainer, buttonRow1, buttonRow2, buttonRow3, buttonRow4;
    private ImageView iconButton1, iconButton2, iconButton3, iconButton4;
    private TextView textButton1, textButton2, textButton3, textButton4;
    /**
     * The meaning of these entries depends on which option set is shown, e.g. textVertical1 is
     * share link for another user's post but download for the owner's post.
     */
    private TextView textVertical1, textVertical2, textVertical3, textVertical4, textVertical5;
    private ProgressBar progressBar;

    private String caption;
    private String postId;
    private String targetUserId;
    private String username;
    /**
     * Passed through to onShareMoment; an empty string hides the download entry, and it must not
     * be null because both option builders read its length.
     */
    private String mediaInfo;

    private PostActionListener actionListener;
    private PostMenuListener menuListener;

    private Context context;
    /**
     * isFollowing is set from the server before the other-user options are drawn and decides
     * whether the unfollow entry appears; showOwnOptions defaults to true, so the owner menu
     * appears unless setShowOwnOptions(false) is called.
     */
    private Boolean isFollowing = false, showOwnOptions = true;
    /**
     * Created in bindViews; supplies the current user's id for the unfollow request.
     */
    private UserPrefs session;


    public PostOptionsDialog() {
    }

    /**
     * Sends the unfollow request with the current user's id and targetUserId. A reply whose result
     * is 1 shows a success toast and calls onUnfollowSucceeded; any other result, or a network
     * error, shows a failure toast and calls onUnfollowFailed. A reply that is not valid JSON is
     * only printed, with no toast and no callback.
     */
    private void unfollowUser() {
        JsonRequestBuilder.create(context).setUrl("https://social.example/app/apis/android/user_action/unfollowing_script.php")
                .addParam("my_user_id", session.getUserId())
                .addParam("other_user_id", targetUserId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONObject unfollowing = new JSONObject(result);
                            int statusCode = unfollowing.getInt("result");
                            if (statusCode == 1) {
                                // Uses the constructor's context; onUnfollowClicked dismisses the
                                // sheet right after sending, so this reply arrives after dismissal
                                // has been requested.
                                CustomToast.make(PostOptionsDialog.this.context).setBackgroundColor(ContextCompat.getColor(PostOptionsDialog.this.context, R.color.custom_toast_background_success)).setTextColor(ContextCompat.getColor(PostOptionsDialog.this.context, R.color.custom_toast_font_success)).setMessage(PostOptionsDialog.this.context.getString(R.string.un_follow) + " " + username).show();
                                if (menuListener != null) menuListener.onUnfollowSucceeded();
                            } else {
                                CustomToast.make(PostOptionsDialog.this.context).setBackgroundColor(ContextCompat.getColor(PostOptionsDialog.this.context, R.color.custom_toast_background_failed)).setTextColor(ContextCompat.getColor(PostOptionsDialog.this.context, R.color.custom_toast_font_failed)).setMessage(PostOptionsDialog.this.context.getString(R.string.failed_to_un_follow) + " " + username).show();
                                if (menuListener != null) menuListener.onUnfollowFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast.make(PostOptionsDialog.this.context).setBackgroundColor(ContextCompat.getColor(PostOptionsDialog.this.context, R.color.custom_toast_background_failed)).setTextColor(ContextCompat.getColor(PostOptionsDialog.this.context, R.color.custom_toast_font_failed)).setMessage(PostOptionsDialog.this.context.getString(R.string.failed_to_un_follow) + " " + username).show();
                        if (menuListener != null) menuListener.onUnfollowFailed();
                    }
                }).send();
    }

    /**
     * Must run before either option builder, which reads these fields without null checks; the ids
     * come from the bs_menu_post layout inflated in setupDialog.
     */
    private void bindViews(View view) {
        session = new UserPrefs(this.requireContext());

        optionSlider = view.findViewById(R.id.postOptionSlider);

        personalContainer = view.findViewById(R.id.personal_container);

        buttonRow1 = view.findViewById(R.id.button_horizontal_1);
        buttonRow2 = view.findViewById(R.id.button_horizontal_2);
        buttonRow3 = view.findViewById(R.id.button_horizontal_3);
        buttonRow4 = view.findViewById(R.id.button_horizontal_4);

        iconButton1 = view.findViewById(R.id.image_button_horizontal_1);
        iconButton2 = view.findViewById(R.id.image_button_horizontal_2);
        iconButton3 = view.findViewById(R.id.image_button_horizontal_3);
        iconButton4 = view.findViewById(R.id.image_button_horizontal_4);

        textButton1 = view.findViewById(R.id.text_button_horizontal_1);
        textButton2 = view.findViewById(R.id.text_button_horizontal_2);
        textButton3 = view.findViewById(R.id.text_button_horizontal_3);
        textButton4 = view.findViewById(R.id.text_button_horizontal_4);

        textVertical1 = view.findViewById(R.id.text_vertical_1);
        textVertical2 = view.findViewById(R.id.text_vertical_2);
        textVertical3 = view.findViewById(R.id.text_vertical_3);
        textVertical4 = view.findViewById(R.id.text_vertical_4);
        textVertical5 = view.findViewById(R.id.text_vertical_5);

        progressBar = view.findViewById(R.id.menuPostOptionLoading);
    }

    /**
     * Fetches whether the current user follows targetUserId and only then builds the other-user
     * options, so the unfollow entry can be shown or hidden. If the reply cannot be parsed or the
     * request fails, a toast is shown and the options are never built, leaving the layout as
     * inflated.
     */
    private void loadFollowState() {
        JsonRequestBuilder.create(context).setUrl("https://social.example/app/apis/global/profile/is_following.php")
                .addParam("other_user_id", targetUserId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONObject isFollowing = new JSONObject(result);
                            // For example {"is_following":1} sets true; any other number sets
                            // false, and a missing key throws into the catch below before the
                            // options are built.
                            PostOptionsDialog.this.isFollowing = isFollowing.getInt("is_following") == 1;

                            showOtherUserOptions();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The toast has its own try because getString throws once the fragment
                            // is detached, and a late reply must not crash.
                            try {
                                CustomToast2.makeToast(context, PostOptionsDialog.this.getString(R.string.failed_to_un_follow) + " " + username, Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        try {
                            CustomToast2.makeToast(context, PostOptionsDialog.this.getString(R.string.failed_to_un_follow) + " " + username, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).send();
    }

    /**
     * Only postId is set here; every other field comes from the chained setters.
     */
    public static PostOptionsDialog newInstance(Context context, String postId) {
        return new PostOptionsDialog(context, postId);
    }

    /**
     * Send, share link, send from gallery and the owner's share link all forward the same five
     * values to onShareMoment, so the listener cannot tell which button was used.
     */
    private void onSendClicked(View v) {
        if (actionListener != null)
            actionListener.onShareMoment(postId, targetUserId, username, caption, mediaInfo);
        dismiss();
    }

    private void onShareLinkClicked(View v) {
        if (actionListener != null)
            actionListener.onShareMoment(postId, targetUserId, username, caption, mediaInfo);
        dismiss();
    }

    private void onDownloadClicked(View v) {
        if (actionListener != null) actionListener.onDownload(postId);
        dismiss();
    }

    /**
     * When an action listener is set, sends the unfollow request and closes the sheet without
     * waiting; the outcome arrives later through toasts and the menu listener.
     */
    private void onUnfollowClicked(View v) {
        if (actionListener != null) unfollowUser();
        dismiss();
    }

    private void onBlockClicked(View v) {
        // Blocking is left to the listener; without one the sheet just closes.
        if (actionListener != null) actionListener.onBlockUser(targetUserId, username);
        dismiss();
    }

    /**
     * Copies a share link built from postId passed through TokenCodec.encode and confirms with a
     * toast; when the fragment has no context, nothing is copied but the sheet still closes.
     */
    private void onCopyLinkClicked(View v) {
        if (getContext() != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Post link", "https://share.example/post/" + TokenCodec.encode(postId)));
            CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
        }
        dismiss();
    }

    /**
     * The report dialog is shown only if it has a window; this sheet closes either way.
     */
    private void onReportClicked(View v) {
        ReportPostDialog reportDialog = new ReportPostDialog(context, postId);
        if (reportDialog.getWindow() != null) reportDialog.show();
        dismiss();
    }

    /**
     * Builds the same link as onCopyLinkClicked, but without checking that the fragment still has
     * a context.
     */
    private void onCopyLinkAuthorClicked(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Post link", "https://share.example/post/" + TokenCodec.encode(postId)));
        CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * The editor is started from the fragment, while the intent is built with the stored context.
     */
    private void onEditPostClicked(View v) {
        startActivity(PostEditorActivity.createIntent(context, postId));
        dismiss();
    }

    private void onSendFromGalleryClicked(View v) {
        if (actionListener != null)
            actionListener.onShareMoment(postId, targetUserId, username, caption, mediaInfo);
        dismiss();
    }

    /**
     * Started from the stored context rather than from the fragment.
     */
    private void onCreateNftClicked(View v) {
        context.startActivity(NftIntents.createPostIntent(context, postId));
        dismiss();
    }

    private void onDownloadAuthorClicked(View v) {
        if (actionListener != null) actionListener.onDownload(postId);
        dismiss();
    }

    /**
     * Archive and delete are only forwarded; without a listener, the click does nothing but close
     * the sheet.
     */
    private void onArchiveClicked(View v) {
        if (actionListener != null) actionListener.onArchivePost(postId);
        dismiss();
    }

    private void onDeleteClicked(View v) {
        if (actionListener != null) actionListener.onDeletePost(postId);
        dismiss();
    }

    private void onShareLinkAuthorClicked(View v) {
        if (actionListener != null)
            actionListener.onShareMoment(postId, targetUserId, username, caption, mediaInfo);
        dismiss();
    }


    /**
     * Builds the menu for someone else's post. The entries that do not depend on the server are
     * set in this method, while a repost-state request runs with the progress bar shown and both
     * option areas hidden. Result 0 offers repost; result 2 shows the same button but opens the
     * already-reposted notice; any other result, a parse failure or a network error hides
     * buttonRow2. Every reply path shows the option areas again.
     */
    @SuppressLint("SetTextI18n")
    private void showOtherUserOptions() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            optionSlider.setVisibility(View.GONE);
            personalContainer.setVisibility(View.GONE);

            // repost process if the post is belong to other user
            JsonRequestBuilder.create(context).setUrl("https://social.example/app/apis/android/moments/repost_moment_init.php")
                    .addParam("post_id", postId)
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String result) {
                            try {
                                JSONObject repostState = new JSONObject(result);
                                int status = repostState.getInt("result");
                                // For example a reply of {"result":2} shows the same icon and
                                // label as 0 but routes the click to onAlreadyRepostedClicked
                                // instead of the repost screen.
                                if (status == 0) {
                                    progressBar.setVisibility(View.GONE);
                                    optionSlider.setVisibility(View.VISIBLE);
                                    personalContainer.setVisibility(View.VISIBLE);

                                    iconButton2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_repost));
                                    textButton2.setText(getString(R.string.repost));
                                    // The handler keeps the callback's context, which
                                    // onRepostClicked uses to start the repost screen.
                                    iconButton2.setOnClickListener(view -> onRepostClicked(context, view));

                                } else if (status == 2) {
                                    progressBar.setVisibility(View.GONE);
                                    optionSlider.setVisibility(View.VISIBLE);
                                    personalContainer.setVisibility(View.VISIBLE);

                                    iconButton2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_repost));
                                    textButton2.setText(getString(R.string.repost));
                                    iconButton2.setOnClickListener(view -> onAlreadyRepostedClicked(context, view));

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    optionSlider.setVisibility(View.VISIBLE);
                                    personalContainer.setVisibility(View.VISIBLE);

                                    buttonRow2.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                optionSlider.setVisibility(View.VISIBLE);
                                personalContainer.setVisibility(View.VISIBLE);

                                buttonRow2.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            optionSlider.setVisibility(View.VISIBLE);
                            personalContainer.setVisibility(View.VISIBLE);

                            buttonRow2.setVisibility(View.GONE);
                        }
                    })
                    .send();

            // These entries do not depend on the repost reply and are set right after the request
            // is handed off.
            iconButton1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_copy_link));
            iconButton3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_report));
            iconButton4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_send));

            textButton1.setText(getString(R.string.moment_option_copy_link));
            textButton3.setText(getString(R.string.other_profile_option_report));
            textButton4.setText(getString(R.string.send_from_gallery));

            textVertical1.setText(getString(R.string.menu_post_share_link));
            textVertical2.setText(getString(R.string.menu_post_download));
            textVertical2.setVisibility(mediaInfo.length() > 0 ? View.VISIBLE : View.GONE);
            textVertical3.setText(getString(R.string.menu_post_stop_following) + " @" + username);
            // isFollowing was set by loadFollowState just before this method ran; when the user is
            // not following, the unfollow entry is hidden.
            textVertical3.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
            textVertical4.setText(getString(R.string.other_profile_option_block) + " @" + username);
            textVertical4.setTextColor(ContextCompat.getColor(context, R.color.absoluteRed));
            textVertical5.setVisibility(View.GONE);

            iconButton1.setOnClickListener(this::onCopyLinkClicked);
            iconButton3.setOnClickListener(this::onReportClicked);
            iconButton4.setOnClickListener(this::onSendClicked);

            textVertical1.setOnClickListener(this::onShareLinkClicked);
            textVertical2.setOnClickListener(this::onDownloadClicked);
            textVertical3.setOnClickListener(this::onUnfollowClicked);
            textVertical4.setOnClickListener(this::onBlockClicked);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the repost screen without a transition animation, passing the post id as the post_id
     * extra, then closes this sheet.
     */
    private void onRepostClicked(Context context, View view) {
        Intent intent = new Intent(context, RepostMomentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
        dismiss();
    }

    private void onAlreadyRepostedClicked(Context context, View view) {
        // The notice is added to the same fragment manager that holds this sheet, and only then is
        // this sheet dismissed.
        AlreadyRepostDialog.create(context).showDialog(getParentFragmentManager());
        dismiss();
    }


    /**
     * Builds the owner's menu directly with no server call, so the progress bar is hidden at once.
     * The slots get different actions than in the other-user menu, e.g. textVertical1 becomes
     * download and textVertical2 share link. Any failure while binding dismisses the sheet.
     */
    private void showOwnPostOptions() {
        try {
            progressBar.setVisibility(View.GONE);
            optionSlider.setVisibility(View.VISIBLE);
            personalContainer.setVisibility(View.VISIBLE);

            iconButton1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_copy_link));
            iconButton2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_edit));
            iconButton3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_send));
            iconButton4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_create_nft));

            textButton1.setText(getString(R.string.moment_option_copy_link));
            textButton2.setText(getString(R.string.edit_text));
            textButton3.setText(getString(R.string.send_from_gallery));
            textButton4.setText(getString(R.string.create_nft_button));

            textVertical1.setText(getString(R.string.menu_post_download));
            textVertical2.setText(getString(R.string.menu_post_share_link));
            textVertical3.setText(getString(R.string.menu_post_archive));
            textVertical4.setText(getString(R.string.delete));
            textVertical5.setVisibility(View.GONE);

            // Download is offered only when mediaInfo is non-empty, e.g. "" hides it.
            textVertical1.setVisibility(mediaInfo.length() > 0 ? View.VISIBLE : View.GONE);
            textVertical4.setTextColor(ContextCompat.getColor(context, R.color.absoluteRed));

            iconButton1.setOnClickListener(this::onCopyLinkAuthorClicked);
            iconButton2.setOnClickListener(this::onEditPostClicked);
            iconButton3.setOnClickListener(this::onSendFromGalleryClicked);
            iconButton4.setOnClickListener(this::onCreateNftClicked);

            textVertical1.setOnClickListener(this::onDownloadAuthorClicked);
            textVertical2.setOnClickListener(this::onShareLinkAuthorClicked);
            textVertical3.setOnClickListener(this::onArchiveClicked);
            textVertical4.setOnClickListener(this::onDeleteClicked);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public PostOptionsDialog setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    /**
     * Inflates the menu layout, binds the views, then uses showOwnOptions to choose between the
     * owner menu and the follow-state lookup; e.g. setShowOwnOptions(false) leads to
     * loadFollowState and, on success, to showOtherUserOptions.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(@NonNull Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bs_menu_post, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        bindViews(contentView);
        if (showOwnOptions) showOwnPostOptions();
        else loadFollowState();
    }

    public PostOptionsDialog setShowOwnOptions(boolean showOwnOptions) {
        this.showOwnOptions = showOwnOptions;
        return this;
    }

    public PostOptionsDialog setActionListener(PostActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public PostOptionsDialog setMenuListener(PostMenuListener menuListener) {
        this.menuListener = menuListener;
        return this;
    }

    public PostOptionsDialog setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
        return this;
    }

    public PostOptionsDialog setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }

    public PostOptionsDialog setUsername(String username) {
        this.username = username;
        return this;
    }

    public void showDialog(FragmentManager fm) {
        this.show(fm, this.getTag());
    }

    /**
     * The stored context is used for requests, toasts, the clipboard and several activity starts,
     * separately from the fragment's own context.
     */
    public PostOptionsDialog(Context context, String postId) {
        this.context = context;
        this.postId = postId;
    }


    /**
     * Actions the sheet hands back to the host; linkedMedia receives the mediaInfo value.
     */
    public interface PostActionListener {
        void onShareMoment(String postId, String targetUserId, String username, String caption, String linkedMedia);

        void onDownload(String postId);

        void onBlockUser(String targetUserId, String username);

        void onDeletePost(String postId);

        void onArchivePost(String postId);
    }

    /**
     * Reports the outcome of the unfollow request, which this sheet sends itself.
     */
    public interface PostMenuListener {
        void onUnfollowSucceeded();

        void onUnfollowFailed();
    }
}
