/*
 * Shows a bottom sheet with four chat actions: clear, mute or unmute, report, and block or leave.
 * Callers configure it with the chaining setters and then call showDialog. setupDialog reads the
 * mute and group flags once while it builds the view, so changing them later does not affect an
 * open sheet. Group and private mode wire the same four listener methods and differ only in the
 * report and block labels. Every tap forwards to the listener and then dismisses the sheet, so the
 * listener must be set before any row is clicked.
 */
package app.chat.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ChatOptionsDialog extends BottomSheetDialogFragment {

    private Context context;
    private TextView cleanChatOption, muteChatOption, reportOption, blockOption;
    private ChatOptionsListener listener;
    /**
     * Defaults to true, so a caller that never calls setGroup gets the group labels, report and
     * leave group.
     */
    private Boolean isGroup = true;
    private Boolean muted = false;

    public ChatOptionsDialog() {}

    private void bindViews(View views) {
        cleanChatOption = (TextView) views.findViewById(R.id.optionCleanChat);
        muteChatOption = (TextView) views.findViewById(R.id.optionMuteChat);
        reportOption = (TextView) views.findViewById(R.id.optionReport);
        blockOption = (TextView) views.findViewById(R.id.optionBlock);

        // The row label names the action a tap performs: when muted is true it reads as unmute.
        if (muted) {
            muteChatOption.setText(R.string.unmute_chat);
        } else {
            muteChatOption.setText(R.string.mute_chat);
        }
    }

    public static ChatOptionsDialog newInstance(Context context) {
        return new ChatOptionsDialog(context);
    }

    @SuppressLint("SetTextI18n")
    private void setupGroupOptions() {
        blockOption.setText(getString(R.string.exit_from_group_title));
        reportOption.setText(getString(R.string.jalrerix_option_report));

        // The group and private handlers call the same listener methods, so only the labels set
        // above tell the two modes apart.
        cleanChatOption.setOnClickListener(this::clearChatFromGroup);
        muteChatOption.setOnClickListener(this::muteFromGroup);
        reportOption.setOnClickListener(this::reportFromGroup);
        blockOption.setOnClickListener(this::exitGroupClicked);
    }

    private void clearChatFromGroup(View view) {
        listener.onClearChat();
        dismiss();
    }

    private void muteFromGroup(View view) {
        // Passes the state as it was when the sheet opened, not the new one. With muted true the
        // tap means unmute, and the listener must flip the state itself.
        listener.onMuteToggled(muted);
        dismiss();
    }

    private void reportFromGroup(View view) {
        listener.onReport();
        dismiss();
    }

    private void exitGroupClicked(View view) {
        listener.onBlock();
        dismiss();
    }

    private void clearChatFromUser(View view) {
        listener.onClearChat();
        dismiss();
    }

    private void muteFromUser(View view) {
        listener.onMuteToggled(muted);
        dismiss();
    }

    private void reportFromUser(View view) {
        listener.onReport();
        dismiss();
    }

    private void blockUserClicked(View view) {
        listener.onBlock();
        dismiss();
    }


    @SuppressLint("SetTextI18n")
    private void setupUserOptions() {
        blockOption.setText(getString(R.string.block_user));
        reportOption.setText(getString(R.string.report_user));

        cleanChatOption.setOnClickListener(this::clearChatFromUser);
        muteChatOption.setOnClickListener(this::muteFromUser);
        reportOption.setOnClickListener(this::reportFromUser);
        blockOption.setOnClickListener(this::blockUserClicked);
    }

    public ChatOptionsDialog setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }


    public ChatOptionsDialog setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        return this;
    }

    public ChatOptionsDialog setListener(ChatOptionsListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    @SuppressLint ("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The layout is inflated without a parent and set as content. The sheet container around
        // it is then made transparent so the layout's own background shape shows.
        View views = View.inflate(getContext(), R.layout.bs_chatroom_option, null);
        dialog.setContentView(views);
        ((View) (views.getParent())).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Must run before the mode setup, which uses the row fields that bindViews fills in.
        bindViews(views);
        if (isGroup) {
            setupGroupOptions();
        } else {
            setupUserOptions();
        }
    }

    public ChatOptionsDialog(Context context) {
        this.context = context;
    }

    public interface ChatOptionsListener {
        /**
         * Receives the mute state from before the toggle, as the mute handlers pass it.
         */
        void onMuteToggled(Boolean muted);
        void onBlock();
        void onClearChat();
        void onReport();
    }
}
