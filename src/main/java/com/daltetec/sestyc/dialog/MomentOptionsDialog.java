package com.daltetec.sestyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.TokenCodec;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

/**
 * Options menu for one moment. The owner of the moment (the stored user id equals the moment's
 * user id) gets edit, archive and delete; everybody else gets report. Share, copy link and send
 * to chat are offered to both. Each option closes the menu and hands the choice to the listener;
 * the menu itself sends nothing.
 */
public class MomentOptionsDialog extends Dialog {

    final Moment moment;
    final MomentOptionsListener listener;
    /**
     * When true the owner's options stay hidden even on the user's own moment.
     */
    final boolean hideOwnerOptions;

    public MomentOptionsDialog(Context context, Moment moment, MomentOptionsListener listener) {
        this(context, moment, listener, false);
    }

    public MomentOptionsDialog(Context context, Moment moment, MomentOptionsListener listener, boolean hideOwnerOptions) {
        super(context);
        this.moment = moment;
        this.listener = listener;
        this.hideOwnerOptions = hideOwnerOptions;
    }

    /**
     * The context must implement MomentOptionsListener, or construction throws
     * ClassCastException.
     */
    public MomentOptionsDialog(Context context, Moment moment) {
        this(context, moment, (MomentOptionsListener) context);
    }

    /**
     * Public link of the moment: the post id encoded with TokenCodec, as the other share menus
     * build it.
     */
    private String momentLink() {
        return "https://share.example/post/" + TokenCodec.encode(moment.getPostId());
    }

    private boolean isOwnMoment() {
        String userId = getContext().getSharedPreferences("sestyc", Context.MODE_PRIVATE).getString("user_id", "");
        return moment.getUserId() != null && moment.getUserId().equals(userId);
    }

    private void onReportClick(View view) {
        dismiss();
        listener.onReport(moment);
    }

    private void onEditClick(View view) {
        dismiss();
        listener.onEdit(moment);
    }

    private void onArchiveClick(View view) {
        dismiss();
        listener.onArchive(moment);
    }

    private void onDeleteClick(View view) {
        dismiss();
        listener.onDelete(moment);
    }

    private void onShareClick(View view) {
        dismiss();
        listener.onShare(momentLink());
    }

    private void onCopyLinkClick(View view) {
        dismiss();
        listener.onCopyLink(momentLink());
    }

    private void onSendToChatClick(View view) {
        dismiss();
        listener.onSendToChat(moment);
    }

    private void onCancelClick(View view) {
        dismiss();
        listener.onCancel(moment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moment_options_dialog);

        LinearLayout ownerOptions = findViewById(R.id.owner_options);
        TextView reportOption = findViewById(R.id.option_report);
        TextView editOption = findViewById(R.id.option_edit);
        TextView archiveOption = findViewById(R.id.option_archive);
        TextView deleteOption = findViewById(R.id.option_delete);
        TextView shareOption = findViewById(R.id.option_share);
        TextView copyLinkOption = findViewById(R.id.option_copy_link);
        TextView sendToChatOption = findViewById(R.id.option_send_to_chat);
        TextView cancelOption = findViewById(R.id.option_cancel);

        if (!hideOwnerOptions && isOwnMoment()) {
            ownerOptions.setVisibility(View.VISIBLE);
            reportOption.setVisibility(View.GONE);
        } else {
            ownerOptions.setVisibility(View.GONE);
            reportOption.setVisibility(View.VISIBLE);
        }

        reportOption.setOnClickListener(this::onReportClick);
        editOption.setOnClickListener(this::onEditClick);
        archiveOption.setOnClickListener(this::onArchiveClick);
        deleteOption.setOnClickListener(this::onDeleteClick);
        shareOption.setOnClickListener(this::onShareClick);
        copyLinkOption.setOnClickListener(this::onCopyLinkClick);
        sendToChatOption.setOnClickListener(this::onSendToChatClick);
        cancelOption.setOnClickListener(this::onCancelClick);
    }

    public interface MomentOptionsListener {
        void onReport(Moment moment);

        /** The menu was closed with its cancel row. */
        default void onCancel(Moment moment) {
        }

        /** Owner only; a screen without a delete flow keeps the default. */
        default void onDelete(Moment moment) {
        }

        void onEdit(Moment moment);

        /** Receives the moment's public link as the text to share. */
        void onShare(String defaultSharingText);

        void onCopyLink(String url);

        void onArchive(Moment moment);

        void onSendToChat(Moment moment);
    }
}
