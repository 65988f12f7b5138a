/*
 * Handles the mute and delete choices from a chat room's long-press options dialog for the private
 * chat list fragment it wraps. Muting flips a stored flag in the fragment's mute store, copies
 * that state onto the listed room, shows a success toast and redraws that row. Deleting asks for
 * confirmation through a bottom sheet, whose listener carries the room and its position forward to
 * the server request.
 */
package app.chat;

import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.dialog4.ChatRoomOptionsDialog;
import app.dialogs.ConfirmationSheet;
import app.util.CustomToast;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

class ChatRoomOptionsHandler implements ChatRoomOptionsDialog.ChatRoomOptionsListener {
    final PrivateChatFragment fragment;

    ChatRoomOptionsHandler(PrivateChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds and shows the confirmation sheet. The listener gets this handler so it can reach the
     * fragment's context later. Any exception while building or showing the sheet is printed, and
     * then no sheet appears.
     */
    private void deleteChat(String userId, ChatRoom room, int position) {
        try {
            String title = fragment.getString(R.string.delete_chat_title_confirmation);
            String message = fragment.getString(R.string.delete_chat_message_confirmation);
            ConfirmationSheet.create(fragment.getContext(), message)
                    .setTitle(true, title)
                    .setPositiveText(fragment.getString(R.string.delete))
                    .setCancelText(fragment.getString(R.string.cancel))
                    .setCancelTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.primary_blue))
                    .setCancelBackground(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                    .setListener(new DeleteConfirmListener(this, userId, room, position))
                    .show(fragment.getParentFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMuteClicked(ChatRoom room, int position) {
        // Whether a setting is stored for this user id and chat type decides the direction. If one
        // exists, the room is muted now, so the flag is cleared; if none exists, the flag is set.
        if (fragment.muteManager.hasSetting(room.getUserId(), room.getChatType())) {
            fragment.muteManager.clearFlag(room.getUserId(), room.getChatType());
            // The position indexes the displayed list, so the mute state changes on the same
            // object the row shows.
            fragment.rooms.get(position).setMute(false);

            CustomToast.make(fragment.requireContext())
                    .setMessage(fragment.requireContext().getString(R.string.success_unmute_chat))
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        } else {
            fragment.muteManager.putFlag(room.getUserId(), room.getChatType());
            fragment.rooms.get(position).setMute(true);

            CustomToast.make(fragment.requireContext())
                    .setMessage(fragment.requireContext().getString(R.string.success_mute_chat))
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }
        // Redraws only the changed row, and the fragment has turned off change animations, so the
        // update appears without a crossfade.
        fragment.adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleteClicked(ChatRoom room, int position) {
        if (fragment.getContext() == null) return;
        // Only private chats enter the delete flow; other chat types go straight on to the
        // refresh.
        if (room.getChatType().equals("private_chat")) {
            final String targetId = room.getUserId();
            new Thread(() -> deleteChat(targetId, room, position)).start();
        }
        fragment.refresh();
    }
}
