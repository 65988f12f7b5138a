/*
 * Bottom sheet of actions about one chat member, configured through chained setters before
 * showSheet is called. setupDialog inflates the layout, binds four option rows and picks admin or
 * member wiring by isAdmin. Each click forwards chatId, plus userName or userPhoto where the
 * action needs them, to the OptionListener. The member wiring hides the kick and promote rows.
 */
package app.chat.options;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ChatOptionSheet extends BottomSheetDialogFragment {
    /**
     * Receives the chosen action; every method gets the id set through setChatId.
     */
    public interface OptionListener {
        void onBlock(String userId, String userName);
        void onOpenChat(String otherId, String otherName, String otherPhoto);
        void onKick(String userId, String userName);
        void onAddAdmin(String userId);
        void onRemoveAdmin(String userId);
    }

    private ChatOptionSheet.OptionListener listener;
    private String chatId;
    private String userName;
    private String userPhoto;
    /**
     * Compared with "admin" in bindAdminOptions, so it must be non-null whenever isAdmin is true.
     */
    private String role;
    /**
     * Defaults to true, so admin options appear unless setAdmin(false) is called.
     */
    private Boolean isAdmin = true;
    private Context context;

    private TextView chatOption;
    private TextView kickOption;
    private TextView promoteOption;
    private TextView blockOption;

    private void bindViews(View view) {
        chatOption = view.findViewById(R.id.optionChat);
        kickOption = view.findViewById(R.id.optionKick);
        promoteOption = view.findViewById(R.id.optionPromote);
        blockOption = view.findViewById(R.id.optionBlock);
    }

    @SuppressLint("SetTextI18n")
    private void bindMemberOptions() {
        kickOption.setVisibility(View.GONE);
        promoteOption.setVisibility(View.GONE);

        // Tunjuk ckn option
        chatOption.setText(getString(R.string.chat) + " " + userName);
        blockOption.setText(getString(R.string.other_profile_option_block) + " " + userName);

        // Handle klik ckn option
        chatOption.setOnClickListener(this::onOpenChatClicked);
        blockOption.setOnClickListener(this::onBlockClicked);
    }

    /**
     * A public no-argument constructor is what the fragment framework uses when it recreates the
     * sheet.
     */
    public ChatOptionSheet() {
    }

    public static ChatOptionSheet newInstance(Context context) {
        return new ChatOptionSheet(context);
    }

    /**
     * Opening a chat also closes the sheet.
     */
    private void onOpenChatClicked(View view) {
        listener.onOpenChat(chatId, userName, userPhoto);
        dismiss();
    }

    /**
     * Block from the member wiring leaves the sheet open, unlike the admin wiring's block.
     */
    private void onBlockClicked(View view) {
        listener.onBlock(chatId, userName);
    }

    /**
     * Admin grant and removal leave the sheet open.
     */
    private void onRemoveAdminClicked(View view) {
        listener.onRemoveAdmin(chatId);
    }

    private void onAddAdminClicked(View view) {
        listener.onAddAdmin(chatId);
    }

    private void onOpenChatAdminClicked(View view) {
        listener.onOpenChat(chatId, userName, userPhoto);
        dismiss();
    }

    private void onKickClicked(View view) {
        listener.onKick(chatId, userName);
        dismiss();
    }

    private void onBlockAdminClicked(View view) {
        listener.onBlock(chatId, userName);
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void bindAdminOptions() {
        // If member is admin
        if (role.equals("admin")) {
            promoteOption.setVisibility(View.VISIBLE);
            promoteOption.setText(getString(R.string.remove_admin) + " " + userName + " " + getString(R.string.from) + " " + getString(R.string.group_detail_admin));
            promoteOption.setOnClickListener(this::onRemoveAdminClicked);
        }
        // Else if member isn't an admin
        else {
            promoteOption.setVisibility(View.VISIBLE);
            promoteOption.setText(getString(R.string.add) + " " + userName + " " + getString(R.string.to) + " " + getString(R.string.group_detail_admin));
            promoteOption.setOnClickListener(this::onAddAdminClicked);
        }

        // Tunjuk ckn option
        chatOption.setText(getString(R.string.chat) + " " + userName);
        kickOption.setText(getString(R.string.kick_group) + " " + userName);
        blockOption.setText(getString(R.string.other_profile_option_block) + " " + userName);

        // Handle klik ckn option
        chatOption.setOnClickListener(this::onOpenChatAdminClicked);
        kickOption.setOnClickListener(this::onKickClicked);
        blockOption.setOnClickListener(this::onBlockAdminClicked);
    }

    /**
     * Setters return this so calls chain; they must run before setupDialog, which reads the fields
     * then.
     */
    public ChatOptionSheet setAdmin(boolean admin) {
        this.isAdmin = admin;
        return this;
    }

    public ChatOptionSheet setListener(ChatOptionSheet.OptionListener listener) {
        this.listener = listener;
        return this;
    }

    public ChatOptionSheet setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatOptionSheet setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public ChatOptionSheet setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
        return this;
    }

    public ChatOptionSheet setRole(String role) {
        this.role = role;
        return this;
    }

    /**
     * Adds the sheet to fm, after which setupDialog builds its content.
     */
    public void showSheet(FragmentManager fm) {
        show(fm, getTag());
    }

    /**
     * Inflates the content, clears the parent's background to transparent, binds the rows, then
     * wires admin or member options.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bs_chat_option, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(
                getResources().getColor(android.R.color.transparent));
        bindViews(contentView);

        if (isAdmin) {
            bindAdminOptions();
        } else {
            bindMemberOptions();
        }
    }

    /**
     * Keeps the given context; newInstance uses this constructor.
     */
    public ChatOptionSheet(Context context) {
        this.context = context;
    }
}
