package com.daltetec.sestyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.TokenCodec;

import com.daltetec.sestyc.R;

/**
 * Options menu of the moment detail screens. The owner gets edit and archive, everybody else
 * report; a user tagged in the post can remove the tag; copy link is always offered, and sending
 * the post or sharing its link only where the screen allows it. Each option closes the menu and
 * hands the choice to the host context, which must implement PostOptionsListener; the menu itself
 * sends nothing.
 */
public class PostOptionsDialog extends Dialog {

    final boolean isOwnPost;
    final String postId;
    final boolean isUserTagged;
    final boolean canShare;
    final boolean canShareLink;
    final PostOptionsListener listener;

    public PostOptionsDialog(Context context, boolean isOwnPost, String postId, boolean isUserTagged,
                             boolean canShare, boolean canShareLink) {
        super(context);
        this.isOwnPost = isOwnPost;
        this.postId = postId;
        this.isUserTagged = isUserTagged;
        this.canShare = canShare;
        this.canShareLink = canShareLink;
        // The context must implement PostOptionsListener, or construction throws
        // ClassCastException.
        this.listener = (PostOptionsListener) context;
    }

    /**
     * Public link of the post: the post id encoded with TokenCodec, as the other share menus build
     * it.
     */
    private String postLink() {
        return "https://share.example/post/" + TokenCodec.encode(postId);
    }

    private void onShareClick(View view) {
        dismiss();
        listener.onShareClicked();
    }

    private void onShareLinkClick(View view) {
        dismiss();
        listener.onShareText(postLink());
    }

    private void onCopyLinkClick(View view) {
        dismiss();
        listener.onCopyLinkRequested(postLink());
    }

    private void onReportClick(View view) {
        dismiss();
        listener.onReportClicked();
    }

    private void onEditClick(View view) {
        dismiss();
        listener.onEditClicked();
    }

    private void onArchiveClick(View view) {
        dismiss();
        listener.onArchivePost(postId);
    }

    private void onDeleteTagClick(View view) {
        dismiss();
        listener.onDeleteTagRequested(postId);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_options_dialog);

        TextView shareOption = findViewById(R.id.option_share);
        TextView shareLinkOption = findViewById(R.id.option_share_link);
        TextView copyLinkOption = findViewById(R.id.option_copy_link);
        TextView reportOption = findViewById(R.id.option_report);
        TextView editOption = findViewById(R.id.option_edit);
        TextView archiveOption = findViewById(R.id.option_archive);
        TextView deleteTagOption = findViewById(R.id.option_delete_tag);
        TextView cancelOption = findViewById(R.id.option_cancel);

        shareOption.setVisibility(canShare ? View.VISIBLE : View.GONE);
        shareLinkOption.setVisibility(canShareLink ? View.VISIBLE : View.GONE);
        reportOption.setVisibility(isOwnPost ? View.GONE : View.VISIBLE);
        editOption.setVisibility(isOwnPost ? View.VISIBLE : View.GONE);
        archiveOption.setVisibility(isOwnPost ? View.VISIBLE : View.GONE);
        deleteTagOption.setVisibility(isUserTagged ? View.VISIBLE : View.GONE);

        shareOption.setOnClickListener(this::onShareClick);
        shareLinkOption.setOnClickListener(this::onShareLinkClick);
        copyLinkOption.setOnClickListener(this::onCopyLinkClick);
        reportOption.setOnClickListener(this::onReportClick);
        editOption.setOnClickListener(this::onEditClick);
        archiveOption.setOnClickListener(this::onArchiveClick);
        deleteTagOption.setOnClickListener(this::onDeleteTagClick);
        cancelOption.setOnClickListener(this::onCancelClick);
    }

    public interface PostOptionsListener {
        /** Send the post to chats inside the app. */
        void onShareClicked();

        void onReportClicked();

        void onEditClicked();

        /** Receives the post's public link. */
        void onCopyLinkRequested(String link);

        void onArchivePost(String postId);

        /** Remove the signed-in user's tag from the post. */
        void onDeleteTagRequested(String postId);

        /** Share the post's public link as text through another app. */
        void onShareText(String text);
    }
}
